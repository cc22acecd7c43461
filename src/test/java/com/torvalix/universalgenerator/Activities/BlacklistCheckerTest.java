/*
 * Drives BlacklistChecker under Robolectric against a local form server that knows only LISTED,
 * and reads results through the Ui helpers and the history table through ImeiHistoryDbHelper.
 * start builds a fresh activity and server for each test, and stop shuts the server down.
 * AsyncTasks run inline, so every lookup has finished before the next line asserts on cards,
 * snackbars or saved rows.
 */
package com.torvalix.universalgenerator.Activities;

import static com.torvalix.universalgenerator.Ui.click;
import static com.torvalix.universalgenerator.Ui.field;
import static com.torvalix.universalgenerator.Ui.idle;
import static com.torvalix.universalgenerator.Ui.snackbar;
import static com.torvalix.universalgenerator.Ui.text;
import static com.torvalix.universalgenerator.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.torvalix.universalgenerator.PhoneImeiCache.AppSettings;
import com.torvalix.universalgenerator.R;
import com.torvalix.universalgenerator.history.ImeiHistoryDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Collections;

import pe.gob.osiptel.sigem.FormServer;

@RunWith(RobolectricTestRunner.class)
public class BlacklistCheckerTest {
    /**
     * Both IMEIs pass the Luhn check: the first 14 digits of LISTED give check digit 8 and those
     * of UNLISTED give 9, so only the lookup decides the verdict.
     */
    private static final String LISTED = "490154203237518";
    private static final String UNLISTED = "356938035643809";
    /**
     * Positions in the verifier spinner that check selects.
     */
    private static final int GSMA = 0;
    private static final int OSIPTEL = 5;
    private FormServer server;
    private BlacklistChecker activity;

    @Before
    public void start() throws Exception {
        // The ad flag is static and a purchase test sets it, so it is reset before each test.
        AppSettings.setPaused(false);
        // The server answers LISTED with the report kind PERDIDO and knows no other IMEI.
        server = new FormServer(Collections.singletonMap(LISTED, "PERDIDO"));
        System.setProperty("osiptel.url", server.getUrl());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setupActivity runs the activity through to resumed and visible, so its views are laid
        // out before findViewHolderForAdapterPosition is called.
        activity = Robolectric.setupActivity(BlacklistChecker.class);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void check(String imei, int verifier) {
        type(activity, R.id.imei_edit_txt, imei);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(verifier);
        click(activity, R.id.check_imei);
    }

    private View card(int position) {
        RecyclerView list = activity.findViewById(R.id.imei_check_rv);
        // A position with no bound holder returns null and so causes a NullPointerException here;
        // position 0 is the newest card.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String cardText(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static int statusColor(View card) {
        return ((TextView) card.findViewById(R.id.status)).getCurrentTextColor();
    }

    /** The history table's rows, newest first, as "imei abbrv reported status". */
    private String history() {
        StringBuilder rows = new StringBuilder();
        // _id rises with each insert, so sorting by it in descending order lists the latest check
        // first; reported comes back as 0 or 1.
        try (Cursor cursor = new ImeiHistoryDbHelper(activity).getReadableDatabase()
                .rawQuery("SELECT imeicol, abbrv, reported, status FROM imei ORDER BY _id DESC", null)) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append(' ')
                        .append(cursor.getInt(2)).append(' ').append(cursor.getString(3)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    public void checksShowAResultCardOnTopAndSaveIt() {
        check(UNLISTED, GSMA);
        assertEquals("Not reported", cardText(card(0), R.id.status));
        assertEquals(0xFF00AC00, statusColor(card(0)));
        // The second check lands at position 0, above the first.
        check(LISTED, GSMA);
        View card = card(0);
        assertEquals(LISTED, cardText(card, R.id.imei_txt_view));
        assertEquals("GSMA", cardText(card, R.id.title));
        assertEquals("GSM Association", cardText(card, R.id.description));
        assertEquals("https://www.gsma.com", cardText(card, R.id.urlLink));
        // The date and time come from the clock, so they are matched by pattern: two words, a
        // two-digit day, a comma and a four-digit year; then hour:minutes followed by AM or PM.
        assertTrue(cardText(card, R.id.date_of_check).matches("\\w+ \\w+ \\d\\d, \\d{4}"));
        assertTrue(cardText(card, R.id.time_of_check).matches("\\d+:\\d\\d [AP]M"));
        assertEquals("Reported", cardText(card, R.id.status));
        assertEquals(0xFFED0C0F, statusColor(card));
        // Both checks are saved, newest first, with reported stored as 1 or 0.
        assertEquals(LISTED + " GSMA 1 Reported;" + UNLISTED + " GSMA 0 Not reported;", history());
        // The button must be enabled again once the lookup is over.
        assertTrue(activity.findViewById(R.id.check_imei).isEnabled());
    }

    @Test
    public void osiptelJudgesByTheKindOfReport() {
        check(LISTED, OSIPTEL);
        assertEquals("OSIPTEL", cardText(card(0), R.id.title));
        assertEquals("Reported", cardText(card(0), R.id.status));
        assertEquals(0xFFED0C0F, statusColor(card(0)));
        check(UNLISTED, OSIPTEL);
        assertEquals("Not reported", cardText(card(0), R.id.status));
        assertEquals(UNLISTED + " OSIPTEL 0 Not reported;" + LISTED + " OSIPTEL 1 Reported;", history());
    }

    @Test
    public void wrongInputAndFailedLookupsShowTheirErrors() {
        TextInputLayout input = activity.findViewById(R.id.input_layout);
        // Fourteen digits fail the length rule before any lookup starts.
        check("49015420323751", GSMA);
        assertEquals("Enter the 15 digits of the IMEI", input.getError());
        // The last digit, 9, differs from the computed 8, so the check-digit error is shown.
        check("490154203237519", GSMA);
        assertEquals("The check digit is not correct", input.getError());

        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the check stops and shows the connection snackbar.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        check(LISTED, GSMA);
        assertEquals("Could not connect. Check your connection and try again.", snackbar(activity));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is back but the server is stopped, so the lookup itself fails and gives the
        // same message.
        server.stop();
        type(activity, R.id.imei_edit_txt, "");
        check(LISTED, GSMA);
        assertEquals("Could not connect. Check your connection and try again.", snackbar(activity));
        assertTrue(activity.findViewById(R.id.check_imei).isEnabled());
        // Neither rejected input nor failed lookups write rows to the history.
        assertEquals("", history());
    }

    @Test
    public void aCardIsSharedAndDeleted() {
        check(LISTED, GSMA);
        card(0).findViewById(R.id.share_result).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with a heading, a blank line, the verifier abbreviation and URL,
        // and then the status; the date varies, so only the start is compared.
        assertTrue(shared, shared.startsWith("IMEI Blacklist Check\n\nGSMA - https://www.gsma.com\nReported\nDate of Check : "));

        View delete = card(0).findViewById(R.id.delete_result);
        delete.performClick();
        // The second click on the same holder must neither throw nor remove another item, and the
        // list must end up empty.
        delete.performClick(); // again while the card is being removed
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.imei_check_rv)).getAdapter().getItemCount());
    }

    @Test
    public void myImeiAsksForThePermissionThenOffersTheSettingsThenReadsThePhone() {
        ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
        // The phone shadow now refuses IMEI reads, so the first tap both requests the permission
        // and shows the SecurityException text.
        phone.setReadPhoneStatePermission(false);
        click(activity, R.id.my_imei);
        assertEquals(MainActivity.PermissionKeys.getPhoneStateRequestCode(), shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(snackbar(activity).startsWith("java.lang.SecurityException"));
        shadowOf(activity).getNextStartedActivityForResult(); // the permission request, denied

        // Once the permission has been requested, the second tap offers the settings screen in a
        // dialog instead of asking again.
        click(activity, R.id.my_imei);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // button1 is the positive button; idle lets the work posted by the click start the
        // settings activity.
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings screen is aimed at this app through a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        assertEquals(MainActivity.PermissionKeys.getSettingsRequestCode(), settings.requestCode);

        // Both the application permission and the shadow flag must be set before the IMEI can be
        // read.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        phone.setReadPhoneStatePermission(true);
        phone.setImei(UNLISTED);
        click(activity, R.id.my_imei);
        assertEquals(UNLISTED, text(activity, R.id.imei_edit_txt));
        click(activity, R.id.clear);
        assertEquals("", text(activity, R.id.imei_edit_txt));
    }

    @Test
    public void historyMenuOpensTheHistory() {
        shadowOf(activity).clickMenuItem(R.id.action_history);
        assertEquals(IMEIHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReportedPurchaseRemovesTheAds() throws Exception {
        // The activity's private billingManager, fetched by name through Ui.field.
        io.a.a.a.a_2 billing = field(activity, "billingManager");
        // The purchase JSON holds only the productId remove_ads_permanent; idle then drains the
        // main looper before the assertions run.
        billing.reportPurchase(Collections.singletonList(new Purchase("{\"productId\":\"remove_ads_permanent\"}")));
        idle();
        // The ad view is hidden, the thank-you snackbar is shown and the static ad flag is set;
        // MainActivity's removeAds sets the same flag and shows the same message.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals("Thank You For Purchase. Ads have been eliminated!", snackbar(activity));
        assertTrue(AppSettings.isPaused());
    }
}
