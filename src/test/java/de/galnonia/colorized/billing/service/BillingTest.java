/*
 * Tests the purchase path from the preferences screen through the arithmetic challenge to
 * BillingService and the Market, plus the restore on start-up and the handling of Market
 * broadcasts. unbound clears the service's static binder and request queues before each test, and
 * marketSupportsBilling resets the MarketStandIn switch after it. answerChallenge drives the
 * preferences and challenge activities by hand and passes the challenge's result back itself.
 * nextServiceStart and deliverToService take the host's part of starting the service from what the
 * broadcast receiver asked for.
 */
package de.galnonia.colorized.billing.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.MarketStandIn;

import de.galnonia.colorized.R;
import de.galnonia.colorized.StartupActivityTest;
import de.galnonia.colorized.billing.BillingDispatcher;
import de.galnonia.colorized.billing.ChallengeBeforePurchaseActivity;
import de.galnonia.colorized.billing.HashUtil;
import de.galnonia.colorized.billing.PurchaseStore;
import de.galnonia.colorized.billing.ResponseCode;
import de.galnonia.colorized.preferences.ColorizePreferencesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
    private Application app;
    private ColorizePreferencesActivity preferences;

    @Before
    public void unbound()
    {
        app = RuntimeEnvironment.getApplication();
        // These fields are static, so without this a binder or queued request from an earlier test
        // could carry over.
        BillingService.marketService = null;
        BillingService.pendingRequests.clear();
        BillingService.sentRequests.clear();
    }

    @After
    public void marketSupportsBilling()
    {
        // A test that switches billing off would otherwise leave it off for the next.
        MarketStandIn.setBillingSupported(true);
    }

    /**
     * Opens the preferences, taps the purchase entry and answers the challenge: a null answer
     * cancels it, RIGHT solves it.
     */
    private void answerChallenge(final String answer)
    {
        preferences = Robolectric.buildActivity(ColorizePreferencesActivity.class).setup().get();
        // customPref is the purchase entry; its click listener is called directly instead of
        // through the list.
        final Preference purchase = preferences.findPreference("customPref");
        purchase.getOnPreferenceClickListener().onPreferenceClick(purchase);
        // The challenge is started for a result; this intent is reused below to feed that result
        // back.
        final Intent challengeIntent = shadowOf(preferences).getNextStartedActivityForResult().intent;
        final ChallengeBeforePurchaseActivity challenge =
                Robolectric.buildActivity(ChallengeBeforePurchaseActivity.class, challengeIntent).setup().get();
        ((EditText) challenge.findViewById(R.id.challengeResponseEditText)).setText(answer == RIGHT ? solve(challenge) : answer);
        // A null answer presses Cancel, anything else presses OK.
        challenge.findViewById(answer == null ? R.id.challengeCancelButton : R.id.challengeOkButton).performClick();
        // Robolectric does not route the challenge's result to the preferences screen, so the test
        // hands it over.
        shadowOf(preferences).receiveResult(challengeIntent, shadowOf(challenge).getResultCode(), shadowOf(challenge).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * A new String object, so the reference check in answerChallenge cannot match an interned
     * literal "right".
     */
    private static final String RIGHT = new String("right");

    /** Works out the question, e.g. "7 * 9 + 13 =", with spaces around the answer. */
    private static String solve(final ChallengeBeforePurchaseActivity challenge)
    {
        // Splitting "7 * 9 + 13 =" on spaces gives 7, *, 9, +, 13, =; indexes 0, 2 and 4 hold the
        // numbers and 3 the sign.
        final String[] q = ((TextView) challenge.findViewById(R.id.challengeQuestionTextView)).getText().toString().split(" ");
        final int product = Integer.parseInt(q[0]) * Integer.parseInt(q[2]);
        final int addend = Integer.parseInt(q[4]);
        // For that example 7 * 9 = 63, plus 13 gives " 76 "; the test then needs the padded answer
        // to be accepted.
        return " " + ("+".equals(q[3]) ? product + addend : product - addend) + " ";
    }

    @Test
    public void rightAnswerSendsPurchaseThatTheMarketLeavesUnpaid()
    {
        answerChallenge(RIGHT);
        final Preference purchase = preferences.findPreference("customPref");
        // After a solved challenge the entry is disabled and says the purchase takes time, the
        // Market is bound and no error dialog shows.
        assertFalse(purchase.isEnabled());
        assertEquals(preferences.getString(R.string.purchase_takes_time), purchase.getSummary());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertNotNull(BillingService.marketService);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // MarketStandIn gives a purchase request no purchase, so nothing may be stored as bought.
        assertFalse(PurchaseStore.isProductPurchased(app, "all_outlines"));
    }

    @Test
    public void wrongEmptyAndCancelledAnswersSendNothing()
    {
        answerChallenge("1");
        assertEquals(app.getString(R.string.wrong), ShadowToast.getTextOfLatestToast());
        // Clears the toast so the null check below covers only the empty and cancelled answers.
        ShadowToast.reset();
        answerChallenge("");
        answerChallenge(null);
        // Neither an empty answer nor a cancel shows a toast, and none of the three answers binds
        // the service.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(preferences.findPreference("customPref").isEnabled());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void unsupportedBillingShowsDialog()
    {
        MarketStandIn.setBillingSupported(false);
        answerChallenge(RIGHT);
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Billing reported unavailable must end in a dialog with this message.
        assertEquals(app.getString(R.string.billing_not_supported), shadowOf(dialog).getMessage());
    }

    /** The next start of the BillingService that the receiver asked for; binds are skipped. */
    private static Intent nextServiceStart()
    {
        Intent started;
        // Entries without a component, such as the Market bind intent that sets only a package,
        // are passed over.
        do
        {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        while (started != null && started.getComponent() == null);
        // Null once the queue holds nothing more.
        return started;
    }

    /** The host's part: starts the service with what the receiver handed on. */
    private static void deliverToService()
    {
        Intent started;
        while ((started = nextServiceStart()) != null)
        {
            // Every forwarded start must target BillingService.
            assertEquals(BillingService.class.getName(), started.getComponent().getClassName());
            // No flags and start id 1; the looper runs after each start so anything the service
            // posts is handled before the next entry is taken.
            Robolectric.buildService(BillingService.class, started).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void firstStartRestoresAndTheMarketsAnswerRecordsTheRestore() throws Exception
    {
        assertEquals(0L, PurchaseStore.getLastRestoreTime(app));
        final long before = System.currentTimeMillis();
        // A first start with no restore stored must ask the Market to restore; its RESPONSE_CODE
        // broadcast then makes the receiver request a service start with that action.
        StartupActivityTest.startAccepted();
        final Intent answer = nextServiceStart();
        assertEquals("com.android.vending.billing.RESPONSE_CODE", answer.getAction());
        // The restore time is stored only once the service handles that answer.
        Robolectric.buildService(BillingService.class, answer).create().startCommand(0, 1);
        assertTrue(PurchaseStore.getLastRestoreTime(app) >= before);
    }

    @Test
    public void restoreWithinFiveDaysOnlyAfterAnUpdate() throws Exception
    {
        // Records a successful restore now, so the next start lies inside the five-day window.
        BillingDispatcher.handleRestoreResponse(app, ResponseCode.RESULT_OK);
        // The last assertion shows the current version is 10, so a stored 10 means no update and
        // the start must not bind the Market.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastAppVersion", 10).commit();
        StartupActivityTest.startAccepted();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

        // A stored 9 counts as an update, so the restore runs despite the recent one and the
        // stored version is raised to 10.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastAppVersion", 9).commit();
        StartupActivityTest.startAccepted();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(app).getInt("lastAppVersion", -1));
    }

    @Test
    public void notificationAsksForInformationAndRefundRemovesKnownProducts() throws Exception
    {
        // An IN_APP_NOTIFY broadcast must make the receiver ask for GET_PURCHASE_INFORMATION with
        // the same notification id.
        app.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY")
                .setPackage(app.getPackageName()).putExtra("notification_id", "n1"));
        ShadowLooper.idleMainLooper();
        final Intent information = nextServiceStart();
        assertEquals("de.example.colorized.billing.GET_PURCHASE_INFORMATION", information.getAction());
        assertEquals("n1", information.getStringExtra("notification_id"));

        // The product must be known first so the refund has something to remove.
        PurchaseStore.storeProductIds(app, Collections.singleton("house.zlk"));
        assertTrue(PurchaseStore.isKnownProduct("house.zlk"));
        // purchaseState 2 marks a refund in the Market's purchase data.
        final String refund = "{\"nonce\":" + HashUtil.generateNonce() + ",\"orders\":[{\"purchaseState\":2,"
                + "\"productId\":\"house.zlk\",\"purchaseTime\":1,\"orderId\":\"o1\",\"notificationId\":\"n1\"}]}";
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .setPackage(app.getPackageName()).putExtra("inapp_signed_data", refund));
        ShadowLooper.idleMainLooper();
        // The receiver only asks for a service start; the test runs the service with that intent.
        deliverToService();
        // The removal may not be done when the service returns, so this polls up to 100 times 20
        // ms, 2 s in all.
        for (int i = 0; i < 100 && PurchaseStore.isKnownProduct("house.zlk"); i++) Thread.sleep(20);
        assertFalse(PurchaseStore.isKnownProduct("house.zlk"));
        // The product must be gone both from the in-memory set and from the stored list.
        assertFalse(PurchaseStore.loadProductIds(app).contains("house.zlk"));
    }
}
