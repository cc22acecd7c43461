/*
 * Robolectric tests of the main screen: its two fragment tabs and menu, the IMEI analyser, input
 * checks, keeping the last result across a new activity, clearing, reading the phone's IMEI behind
 * a permission, the remove-ads purchases and the rate button. The analyser is driven by typing
 * into editTextTab3 and clicking analyze. Its result is read from ImeiFragment's adapter list as
 * name=value rows and from the message view's text and colour. A fresh activity is built before
 * each test, after the static paused flag is reset, because the purchase test turns that flag on.
 */
package com.torvalix.universalgenerator.Activities;

import static com.torvalix.universalgenerator.Ui.click;
import static com.torvalix.universalgenerator.Ui.field;
import static com.torvalix.universalgenerator.Ui.snackbar;
import static com.torvalix.universalgenerator.Ui.text;
import static com.torvalix.universalgenerator.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.torvalix.universalgenerator.Codelab.FriendlyEats;
import com.torvalix.universalgenerator.Forum.ForumActivity;
import com.torvalix.universalgenerator.ImeiGenerator;
import com.torvalix.universalgenerator.ImeiParts;
import com.torvalix.universalgenerator.NamedValue;
import com.torvalix.universalgenerator.PhoneImeiCache.AppSettings;
import com.torvalix.universalgenerator.PrefsStore;
import com.torvalix.universalgenerator.R;
import com.torvalix.universalgenerator.ads.AdsFragment;
import com.torvalix.universalgenerator.ads.ImeiFragment;
import com.torvalix.universalgenerator.baseFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected message colours: GREEN when the IMEI is complete or its check digit is right, RED
     * when the typed check digit is wrong.
     */
    private static final int GREEN = 0xFF00AC00;
    private static final int RED = 0xFFED0C0F;
    private MainActivity activity;

    @Before
    public void start() {
        AppSettings.setPaused(false);
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private void analyse(String input) {
        // Sets the text only; click() then idles the main looper, so the results are ready when
        // analyse returns.
        type(activity, R.id.editTextTab3, input);
        click(activity, R.id.analyze);
    }

    /** The analyser's rows as "name=value". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerViewTab3);
        // Reads the adapter's backing list directly, so rows that are not laid out still count.
        for (NamedValue row : ((ImeiFragment.Adapter) list.getAdapter()).getMList()) {
            rows.add(row.getName() + "=" + row.getValue());
        }
        return rows;
    }

    private int messageColor() {
        return ((TextView) activity.findViewById(R.id.message)).getCurrentTextColor();
    }

    @Test
    public void startsWithBothTabsAndItsMenuOpensEachScreen() {
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof ImeiFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof AdsFragment);
        int[] items = {R.id.action_blacklist, R.id.action_forum, R.id.action_friendly_eats};
        Class<?>[] screens = {BlacklistChecker.class, ForumActivity.class, FriendlyEats.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void analysesFourteenDigitsIntoItsParts() {
        analyse("49015420323751");
        // From 49015420323751, the first six digits make the type allocation code, split as 49 and
        // 0154; digits seven and eight are the final assembly code, and the last six are the
        // serial number. The first row carries the message as its name, with a null value.
        assertEquals(Arrays.asList("Full IMEI : 490154203237518=null", "Type allocation code=490154",
                "Reporting body identifier=49", "Mobile equipment type=0154", "Final assembly code=20",
                "Serial number=323751", "Check digit=missing", "Luhn digit=8"), rows());
        assertEquals("Full IMEI : 490154203237518", text(activity, R.id.message));
        assertEquals(GREEN, messageColor());

        RecyclerView list = activity.findViewById(R.id.recyclerViewTab3);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        // Binding a value row into a holder last used for the message row must leave the number
        // view visible, so each bind has to set that visibility again rather than keep the earlier
        // one.
        list.getAdapter().bindViewHolder(row, 1); // the message's row, recycled for a value
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.number).getVisibility());
    }

    @Test
    public void judgesTheTypedCheckDigit() {
        analyse("490154203237518");
        assertEquals("The check digit is correct", text(activity, R.id.message));
        assertEquals(GREEN, messageColor());

        analyse("490154203237519");
        assertEquals("The check digit is not correct\nFull IMEI : 490154203237518", text(activity, R.id.message));
        assertEquals(RED, messageColor());
        // Row 6 keeps the wrong digit that was typed, while the message offers the corrected IMEI.
        assertEquals("Check digit=9", rows().get(6));
    }

    @Test
    public void luhnDigitOfKnownImeis() {
        // Luhn for 49015420323751: doubling every second digit (9, 1, 4, 0, 2, 7, 1) and summing
        // the digits gives 30, and the other digits give 22, for a total of 52, so the check digit
        // is 8.
        assertEquals("490154203237518", new ImeiGenerator().appendCheckDigit("49015420323751"));
        assertEquals("356938035643809", new ImeiGenerator().appendCheckDigit("35693803564380"));
        // This form replaces the last digit with the computed one and returns that digit as a
        // second element. The first fourteen digits sum to 60 under Luhn, so the final 5 becomes
        // 0.
        assertEquals(Arrays.asList("353918057463180", "0"), Arrays.asList(new baseFunctions().imeiWithCheckDigit("353918057463185")));
    }

    @Test
    public void rejectsShortLongAndNonNumericInput() {
        type(activity, R.id.editTextTab3, "4901542032375");
        // performClick is used without idle, so the error, the shake animation and the vibration
        // are read before queued main-looper work runs.
        activity.findViewById(R.id.analyze).performClick();
        TextInputLayout layout = activity.findViewById(R.id.editTextTextInputLayoutTab4);
        assertEquals("Enter 14 or 15 digits of the IMEI", layout.getError());
        assertNotNull(activity.findViewById(R.id.editTextTab3).getAnimation());
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        analyse("4901542032375189");
        assertEquals("Enter 14 or 15 digits of the IMEI", layout.getError());
        assertTrue(rows().isEmpty());

        analyse("49015420323751x");
        assertTrue(rows().isEmpty());
        // Rejected input is not saved, so the stored field value stays null.
        assertNull(new PrefsStore(activity).getString("tab3_edit_text_key"));
    }

    @Test
    public void showsTheLastResultAgainWhenCreatedAnew() {
        analyse("490154203237519");
        List<String> rows = rows();

        // A second activity built from scratch must show the input and the rows saved by the
        // first.
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("490154203237519", text(activity, R.id.editTextTab3));
        assertEquals(rows, rows());
    }

    @Test
    public void clearEmptiesTheFieldTheRowsAndBothStores() {
        analyse("490154203237518");
        click(activity, R.id.clear);
        assertEquals("", text(activity, R.id.editTextTab3));
        assertTrue(rows().isEmpty());
        assertNull(new PrefsStore(activity).getString("tab3_edit_text_key"));
        // Clear removes both the saved input and the saved ImeiParts object.
        assertNull(new PrefsStore(activity).getObject("object_key", ImeiParts.class));
    }

    @Test
    public void myImeiAsksForThePermissionThenReadsThePhone() {
        ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
        phone.setReadPhoneStatePermission(false);
        // Without the permission, reading the IMEI throws; the activity asks for the permission
        // with its request code and shows the exception in a snackbar.
        click(activity, R.id.myIMEI);
        assertEquals(MainActivity.PermissionKeys.getPhoneStateRequestCode(), shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(snackbar(activity).startsWith("java.lang.SecurityException"));

        // Both the app's granted permissions and the shadow telephony manager's own check must be
        // set before the IMEI can be read.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        phone.setReadPhoneStatePermission(true);
        phone.setImei("356938035643809");
        click(activity, R.id.myIMEI);
        assertEquals("356938035643809", text(activity, R.id.editTextTab3));
    }

    @Test
    public void removeAdsStartsAPurchaseOfEachProductThatStaysUnpaid() throws Exception {
        click(activity, R.id.removeAdsOneMonth);
        click(activity, R.id.removeAdsPermanent);
        List<String> logged = new ArrayList<>();
        // Each started purchase is logged under the BillingManager tag; both end unpaid, so the
        // paused flag stays off.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingManager")) logged.add(item.msg);
        assertEquals(Arrays.asList("purchase of remove_ads_one_month (subs): not paid",
                "purchase of remove_ads_permanent (inapp): not paid"), logged);
        assertFalse(AppSettings.isPaused());

        // The private billingManager field is fetched by reflection, and reporting a purchase
        // whose JSON names remove_ads_permanent must turn the paused flag on.
        io.a.a.a.a_2 billing = field(activity, "billingManager");
        billing.reportPurchase(Collections.singletonList(new Purchase("{\"productId\":\"remove_ads_permanent\"}")));
        assertTrue(AppSettings.isPaused());
    }

    @Test
    public void rateOpensTheStorePage() {
        click(activity, R.id.rateApp);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store page is the same app_url resource that the history screen shares.
        assertEquals(activity.getString(R.string.app_url), intent.getDataString());
    }
}
