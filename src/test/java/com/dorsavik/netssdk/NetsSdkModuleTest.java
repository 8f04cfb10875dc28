/*
 * Robolectric tests that drive the Nets payment module as React Native would. JsSide provides the
 * ReactApplicationContext and collects what JS would receive: events, promise outcomes and
 * callback values, each read with take by name. HostActivity is the resumed activity that launches
 * the SDK's PiaActivity and passes its result back. A test builds merchant, order, token or
 * transaction info, starts a flow, acts on the SDK screen, then checks the map sent as
 * PiaSDKResult. An empty js.names() at the end shows that no event was sent beyond those taken.
 */
package com.dorsavik.netssdk;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.JSInstance;
import com.facebook.react.bridge.ModuleHolder;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import eu.nets.pia.PiaActivity;
import eu.nets.pia.PiaSDK;
import eu.nets.pia.data.model.SchemeType;
import eu.nets.pia.data.model.TokenCardInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import reacthost.HostActivity;
import reacthost.JsSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetsSdkModuleTest {
    private final JsSide js = new JsSide();
    private ReactApplicationContext context;
    private HostActivity host;
    private NetsSdkModule nets;

    @Before
    public void setUp() {
        context = js.context(RuntimeEnvironment.getApplication());
        host = HostActivity.resume(context);
        // NetsSdkPackage is expected to build the Nets module first, hence get(0). Every test gets
        // a new context, host and module.
        nets = (NetsSdkModule) new NetsSdkPackage().createNativeModules(context).get(0);
    }

    /** Opens the SDK's screen, its user pays (marked paid when the test says), and JS hears NetsStart. */
    private PiaActivity pay(boolean saveCard, boolean paid) {
        // Every payment in these tests uses the same order of 99.5 NOK. start then has the host
        // launch the SDK screen, which openStarted hands back.
        nets.buildOrderInfo(99.5, "NOK");
        nets.start();
        PiaActivity screen = host.openStarted(PiaActivity.class);
        if (paid) {
            // Must run before pay for the later result to be a success. Without it the result
            // reports NOT_PAID.
            screen.markPaidForTest();
        }
        screen.pay(saveCard);
        // The saveCard flag passed to pay must come back unchanged in the event's saveCard field.
        assertEquals(saveCard, ((ReadableMap) js.take("NetsStart")).getBoolean("saveCard"));
        return screen;
    }

    /**
     * Hands the screen's result to the host, which routes it to the module, and returns the
     * PiaSDKResult map this produces.
     */
    private ReadableMap result(PiaActivity screen) {
        host.receiveResult(screen);
        return (ReadableMap) js.take("PiaSDKResult");
    }

    @Test
    public void cardPaymentReportsUnpaidPaidAndCancel() {
        nets.buildMerchantInfo("merchant", true, true, false);
        PiaActivity screen = pay(true, false);
        // Transaction info arrives only after pay. The result is read afterwards, and the screen
        // then holds that info, so tx-1 is its transaction id.
        nets.buildTransactionInfo("tx-1", "ok", "cancel");
        ReadableMap unpaid = result(screen);
        assertEquals("tx-1", screen.getTransactionInfo().getTransactionId());
        // An unpaid screen yields status error with errorStatus NOT_PAID and a fixed message.
        assertEquals("error", unpaid.getString("status"));
        assertEquals("NOT_PAID", unpaid.getString("errorStatus"));
        assertEquals("The payment was not made", unpaid.getString("message"));

        // Clears tx-1 before the next payment. The tests do this between every pair of payments.
        nets.resetTransactionInfo();
        nets.buildMerchantInfo("merchant", false, true, false);
        // Paid without saving a card gives plain success.
        screen = pay(false, true);
        nets.buildTransactionInfo("tx-2", "ok", "cancel");
        assertEquals("success", result(screen).getString("status"));

        nets.buildMerchantInfo("merchant", true, true, false);
        // A result carrying a different request code (PAYMENT_REQUEST + 1) must be ignored. The
        // only result taken after it is the cancel of the next screen, and names() is empty at the
        // end.
        context.onActivityResult(host, PiaSDK.PAYMENT_REQUEST + 1, Activity.RESULT_CANCELED, null);
        nets.start();
        screen = host.openStarted(PiaActivity.class);
        // The merchant info built just before start travels in the BUNDLE_MERCHANT_INFO extra.
        assertTrue(screen.getIntent().hasExtra("BUNDLE_MERCHANT_INFO"));
        // Finishing the screen without paying maps to status cancel.
        screen.finish();
        assertEquals("cancel", result(screen).getString("status"));
        assertTrue(js.names().isEmpty());
    }

    /** The bridge registers the module's exported methods by name, as JS calls them. */
    @Test
    public void theBridgeRegistersEachExportedMethod() throws ReflectiveOperationException {
        // Creates React Native's internal JavaModuleWrapper through reflection, because its
        // getMethodDescriptors is how the bridge lists a module's exported methods. The JSInstance
        // is passed as null because no call is made.
        Constructor<?> wrapper = Class.forName("com.facebook.react.bridge.JavaModuleWrapper")
                .getConstructor(JSInstance.class, ModuleHolder.class);
        wrapper.setAccessible(true);
        Method descriptors = wrapper.getDeclaringClass().getMethod("getMethodDescriptors");
        descriptors.setAccessible(true);
        // Eight is the exported method count, so adding or removing a @ReactMethod on
        // NetsSdkModule breaks this assertion.
        assertEquals(8, ((List<?>) descriptors.invoke(wrapper.newInstance(null, new ModuleHolder(nets)))).size());
    }

    @Test
    public void addingACardSucceedsWithCardOnceOnly() {
        // Last merchant flag true, a saved card and a paid screen give success-with-card.
        nets.buildMerchantInfo("merchant", true, true, true);
        PiaActivity screen = pay(true, true);
        nets.buildTransactionInfo("tx-1", "ok", "cancel");
        assertEquals("success-with-card", result(screen).getString("status"));

        nets.resetTransactionInfo();
        // The next payment, with that flag false and no card saved, gives plain success, so
        // success-with-card does not carry over.
        nets.buildMerchantInfo("merchant", true, true, false);
        screen = pay(false, true);
        nets.buildTransactionInfo("tx-2", "ok", "cancel");
        assertEquals("success", result(screen).getString("status"));
    }

    @Test
    public void savedCardSchemesMapTrimmedAndCaseBlind() {
        // Names match after trimming and ignoring case. For example, " VISA " gives VISA, and
        // americanexpress is a second spelling of AMEX. A name not listed, such as discover, falls
        // to OTHER.
        String[] names = {" VISA ", "MasterCard", "dankort", "dinersclubinternational", "amex", "americanexpress", "discover"};
        SchemeType[] types = {SchemeType.VISA, SchemeType.MASTER_CARD, SchemeType.DANKORT,
                SchemeType.DINERS_CLUB_INTERNATIONAL, SchemeType.AMEX, SchemeType.AMEX, SchemeType.OTHER};
        for (int i = 0; i < names.length; i++) {
            // Each round replaces the token card info and starts again. The started intent carries
            // it as a TokenCardInfo parcel, and names[i] labels a failing round.
            nets.buildTokenCardInfo("token", names[i], "12/30", true, false);
            nets.start();
            Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
            assertEquals(names[i], types[i], ((TokenCardInfo) started.getParcelableExtra("BUNDLE_TOKEN_CARD_INFO")).getSchemeType());
        }
    }

    @Test
    public void payPalNeverCarriesTheToken() {
        nets.buildMerchantInfo("merchant", false, true, false);
        nets.buildOrderInfo(10, "EUR");
        // Token card info set before a PayPal start must still stay out of the intent, while
        // merchant and order info go in.
        nets.buildTokenCardInfo("token", "visa", "12/30", true, false);
        nets.startPayPalProcess();
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertTrue(started.hasExtra("BUNDLE_MERCHANT_INFO"));
        assertTrue(started.hasExtra("BUNDLE_ORDER_INFO"));
        assertFalse(started.hasExtra("BUNDLE_TOKEN_CARD_INFO"));
    }

    @Test
    public void registerErrorGivesNullUntilResetThenTheNextPaymentWaits() throws InterruptedException {
        PiaActivity screen = pay(false, false);
        // Makes payment registration fail. The result then has REGISTRATION_FAILED and the screen
        // never gets transaction info.
        nets.setRegisterApiError();
        ReadableMap failed = result(screen);
        assertNull(screen.getTransactionInfo());
        assertEquals("REGISTRATION_FAILED", failed.getString("errorStatus"));

        nets.resetTransactionInfo();
        screen = pay(false, false);
        // Transaction info with all-null fields does not let the screen finish: 200 ms later it is
        // still open and waiting. Real info then finishes it, with NOT_PAID because the screen was
        // not marked paid.
        nets.buildTransactionInfo(null, null, null);
        Thread.sleep(200);
        assertFalse(screen.isFinishing());
        nets.buildTransactionInfo("tx-3", "ok", "cancel");
        assertEquals("NOT_PAID", result(screen).getString("errorStatus"));

        // A PAYMENT_REQUEST result with RESULT_OK but an intent with no extras gives errorStatus
        // UNKNOWN and an empty message.
        context.onActivityResult(host, PiaSDK.PAYMENT_REQUEST, Activity.RESULT_OK, new Intent());
        ReadableMap unknown = (ReadableMap) js.take("PiaSDKResult");
        assertEquals("UNKNOWN", unknown.getString("errorStatus"));
        assertEquals("", unknown.getString("message"));
    }
}
