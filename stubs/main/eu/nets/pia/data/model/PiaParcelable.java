/*
 * Stand-in part of the PiA SDK (see eu.nets.pia.PiaSDK): lets its models go into a Bundle or an
 * Intent, written as one serialized value.
 */
package eu.nets.pia.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

abstract class PiaParcelable implements Parcelable, Serializable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
