/*
 * Connects a React Native JS layer to the Nets PiA payment SDK. JS first calls the exported build
 * methods, which store merchant, order and token card info in fields. It then calls start or
 * startPayPalProcess, which packs whatever is stored into a Bundle and launches the SDK. When the
 * SDK needs a registered transaction, the handler emits a "NetsStart" event and blocks on
 * threadSynchronizator until JS calls buildTransactionInfo or setRegisterApiError. The SDK's
 * activity result reaches onActivityResult, which emits a "PiaSDKResult" event with a status and
 * then clears the stored inputs.
 */
package com.dorsavik.netssdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import eu.nets.pia.PiaSDK;
import eu.nets.pia.RegisterPaymentHandler;
import eu.nets.pia.data.model.MerchantInfo;
import eu.nets.pia.data.model.OrderInfo;
import eu.nets.pia.data.model.PiaResult;
import eu.nets.pia.data.model.SchemeType;
import eu.nets.pia.data.model.TokenCardInfo;
import eu.nets.pia.data.model.TransactionInfo;

import java.util.Locale;

import javax.annotation.Nullable;

public class NetsSdkModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private static final String TAG = "SDKModule NETS";

    private final ReactApplicationContext reactContext;

    /**
     * Set by buildMerchantInfo and nulled by clearCache after each SDK result. start adds it to
     * the bundle only when it is non-null, and the same holds for orderInfo and tokenCardInfo.
     */
    private MerchantInfo merchantInfo;

    private OrderInfo orderInfo;

    private TokenCardInfo tokenCardInfo;

    /**
     * Written by JS through buildTransactionInfo and read by getTransactionInfo under
     * threadSynchronizator. clearCache leaves it alone, so unless resetTransactionInfo runs first,
     * the next payment gets this value back without waiting.
     */
    private TransactionInfo transactionInfo;

    // Set when the module is started to add a new payment method
    private boolean isAddPaymentMethod = false;

    /**
     * Tells the waiting register handler that JS could not register the payment. It stays true
     * until resetTransactionInfo, so every later wait returns null at once.
     */
    private boolean registerApiError = false;

    /**
     * Lock and wait/notify monitor shared by the JS-called setters and getTransactionInfo,
     * guarding transactionInfo and registerApiError.
     */
    private final Object threadSynchronizator = new Object();

    public NetsSdkModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;

        // Without this registration onActivityResult never receives the SDK activity's result.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results of the app's other activities are not the SDK's, and leave the cache alone.
        if (requestCode != PiaSDK.PAYMENT_REQUEST) {
            return;
        }
        WritableMap paramsForStatusOfTransaction = null;

        // A cancelled SDK screen sends JS only {status: "cancel"}.
        if (resultCode == Activity.RESULT_CANCELED) {

            paramsForStatusOfTransaction = Arguments.createMap();
            paramsForStatusOfTransaction.putString("status", "cancel");

            sendEvent(getReactApplicationContext(), "PiaSDKResult", paramsForStatusOfTransaction);

        } else if (resultCode == Activity.RESULT_OK) {

            // A RESULT_OK with no intent data, or any other result code, emits no event, but the
            // cache is still cleared below.
            if (data != null) {
                PiaResult piaResult = data.getParcelableExtra("BUNDLE_COMPLETE_RESULT");

                if (piaResult != null && piaResult.isSuccess()) {
                    // The same successful result is reported as "success-with-card" when the flow
                    // was started to add a card, and as "success" otherwise.
                    if (isAddPaymentMethod) {
                        paramsForStatusOfTransaction = Arguments.createMap();
                        paramsForStatusOfTransaction.putString("status", "success-with-card");

                        sendEvent(getReactApplicationContext(), "PiaSDKResult", paramsForStatusOfTransaction);
                    } else {
                        paramsForStatusOfTransaction = Arguments.createMap();
                        paramsForStatusOfTransaction.putString("status", "success");

                        sendEvent(getReactApplicationContext(), "PiaSDKResult", paramsForStatusOfTransaction);

                    }
                } else {

                    // Defaults used when piaResult is missing or carries no error: JS then gets
                    // status "error" with errorStatus "UNKNOWN" and an empty message.
                    String errorMsg = "";
                    String statusCode = "UNKNOWN";
                    if (piaResult != null && piaResult.getError() != null) {
                        errorMsg = piaResult.getError().getMessage(getReactApplicationContext().getApplicationContext());
                        statusCode = piaResult.getError().getCode().getStatusCode();
                    }

                    paramsForStatusOfTransaction = Arguments.createMap();
                    paramsForStatusOfTransaction.putString("status", "error");
                    paramsForStatusOfTransaction.putString("errorStatus", statusCode);
                    paramsForStatusOfTransaction.putString("message", errorMsg);

                    sendEvent(getReactApplicationContext(), "PiaSDKResult", paramsForStatusOfTransaction);
                }

            }

        }
        //Reset cache
        clearCache();
    }

    /**
     * The one- and two-argument overloads are Java-only and leave isAddPaymentMethod as it was.
     */
    public void buildMerchantInfo(String merchantId) {
        merchantInfo = new MerchantInfo(merchantId);
    }

    public void buildMerchantInfo(String merchantId, boolean isTestMode) {
        merchantInfo = new MerchantInfo(merchantId, isTestMode);
    }

    /**
     * This is the only overload that sets isAddPaymentMethod. The other overloads leave the
     * previous value in place until clearCache resets it. It is also the only one exported, as
     * the bridge indexes exported methods by name and refuses a second one.
     */
    @ReactMethod
    public void buildMerchantInfo(String merchantId, boolean isTestMode, boolean isCvcRequired, boolean isAddPaymentMethod) {
        this.isAddPaymentMethod = isAddPaymentMethod;
        merchantInfo = new MerchantInfo(merchantId, isTestMode, isCvcRequired);
    }

    @ReactMethod
    public void buildOrderInfo(double amount, String currencyCode) {
        orderInfo = new OrderInfo(amount, currencyCode);
    }

    @ReactMethod
    public void buildTokenCardInfo(String tokenId, String schemeId, String expiryDate, boolean cvcRequired, boolean systemAuthRequired) {
        // The scheme name from JS is turned into a SchemeType before the card info is built.
        tokenCardInfo = new TokenCardInfo(tokenId, mapToSchemeIdFromPaymentResponse(schemeId), expiryDate, cvcRequired, systemAuthRequired);
    }

    @ReactMethod
    public void setRegisterApiError() {
        synchronized (threadSynchronizator) {
            registerApiError = true;
            // Wakes a thread blocked in getTransactionInfo, which then sees the error flag and
            // returns null.
            threadSynchronizator.notify();
        }
    }

    @ReactMethod
    public void buildTransactionInfo(String transactionId, String redirectOK, String redirectCancel) {
        synchronized (threadSynchronizator) {
            // A null id from JS leaves transactionInfo null. A waiter woken by the notify goes
            // back to waiting unless registerApiError is already set.
            if (transactionId == null) {
                transactionInfo = null;
            } else {
                transactionInfo = new TransactionInfo(transactionId, redirectOK, redirectCancel);
            }
            threadSynchronizator.notify();
        }
    }

    @ReactMethod
    public void resetTransactionInfo() {
        // Clears both wait conditions so the next register request blocks until JS answers again.
        synchronized (threadSynchronizator) {
            transactionInfo = null;
            registerApiError = false;
            threadSynchronizator.notify();
        }
    }

    private SchemeType mapToSchemeIdFromPaymentResponse(String schemeIdFromPaymentsApi) {
        // Trimming and lower-casing with Locale.ROOT makes " VISA " match "visa" whatever the
        // device locale is. A null argument throws NullPointerException here.
        schemeIdFromPaymentsApi = schemeIdFromPaymentsApi.trim().toLowerCase(Locale.ROOT);
        if (schemeIdFromPaymentsApi.equals("visa")) {
            return SchemeType.VISA;
        } else if (schemeIdFromPaymentsApi.equals("mastercard")) {
            return SchemeType.MASTER_CARD;
        } else if (schemeIdFromPaymentsApi.equals("dankort")) {
            return SchemeType.DANKORT;
        } else if (schemeIdFromPaymentsApi.equals("dinersclubinternational")) {
            return SchemeType.DINERS_CLUB_INTERNATIONAL;
        } else if (schemeIdFromPaymentsApi.equals("amex") || schemeIdFromPaymentsApi.equals("americanexpress")) {
            return SchemeType.AMEX;
        } else {
            // Any name not listed above maps to OTHER instead of failing.
            return SchemeType.OTHER;
        }
    }

    @ReactMethod
    public void start() {
        //Get all params from cache
        Bundle bundle = new Bundle();

        if (merchantInfo != null) {
            bundle.putParcelable("BUNDLE_MERCHANT_INFO", merchantInfo);
        }

        if (orderInfo != null) {
            bundle.putParcelable("BUNDLE_ORDER_INFO", orderInfo);
        }

        if (tokenCardInfo != null) {
            bundle.putParcelable("BUNDLE_TOKEN_CARD_INFO", tokenCardInfo);
        }

        // The SDK calls this handler when it needs a registered transaction. saveCard is forwarded
        // to JS, and the TransactionInfo returned, or null, goes back to the SDK.
        PiaSDK.getInstance().start(this.getCurrentActivity(), bundle, new RegisterPaymentHandler() {
            @Override
            public TransactionInfo doRegisterPaymentRequest(final boolean saveCard) {
                WritableMap data = Arguments.createMap();
                data.putBoolean("saveCard", saveCard);

                sendEvent(getReactApplicationContext(), "NetsStart", data);

                try {
                    // Blocks the handler's thread until JS calls buildTransactionInfo or
                    // setRegisterApiError.
                    return NetsSdkModule.this.getTransactionInfo();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reached only if the wait is interrupted, and the SDK then gets null.
                return null;
            }
        });

    }

    /**
     * Same flow as start, but the token card info is never added to the bundle.
     */
    @ReactMethod
    public void startPayPalProcess() {
        //get all params from cache
        Bundle bundle = new Bundle();

        if (merchantInfo != null) {
            bundle.putParcelable("BUNDLE_MERCHANT_INFO", merchantInfo);
        }

        if (orderInfo != null) {
            bundle.putParcelable("BUNDLE_ORDER_INFO", orderInfo);
        }

        PiaSDK.getInstance().startPayPalProcess(this.getCurrentActivity(), bundle, new RegisterPaymentHandler() {
            @Override
            public TransactionInfo doRegisterPaymentRequest(final boolean saveCard) {
                WritableMap data = Arguments.createMap();
                data.putBoolean("saveCard", saveCard);

                sendEvent(getReactApplicationContext(), "NetsStart", data);

                try {
                    return NetsSdkModule.this.getTransactionInfo();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });

    }

    /**
     * Clears only the per-payment inputs. transactionInfo and registerApiError are reset
     * separately by resetTransactionInfo.
     */
    private void clearCache() {
        merchantInfo = null;
        orderInfo = null;
        tokenCardInfo = null;
        isAddPaymentMethod = false;
    }

    // Blocks until JS supplies transaction info or reports a register API error
    private TransactionInfo getTransactionInfo() throws InterruptedException {
        synchronized (threadSynchronizator) {
            // The loop rechecks both conditions after each wake-up. This covers spurious wake-ups
            // and a notify from buildTransactionInfo with a null id.
            while (transactionInfo == null && !registerApiError) {
                threadSynchronizator.wait();
            }

            // The error flag wins even if a transaction was also supplied.
            if (registerApiError) {
                return null;
            }

            if (transactionInfo != null) {
                System.out.println("onTransactionInfo:" + transactionInfo.getTransactionId() + " " + transactionInfo.getRedirectUrl() + " " + transactionInfo.getCancelRedirectUrl());
            }
            return transactionInfo;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public String getName() {
        // JS looks the module up under this name.
        return "NetsSdk";
    }

    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap result) {
        if (reactContext != null) {
            // Events go out through RCTDeviceEventEmitter, and JS subscribes to them by eventName.
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, result);
        } else {
            Log.d(TAG, "Missing reactContext - cannot send event!");
        }
    }
}
