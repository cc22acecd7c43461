/*
 * Robolectric tests of the IMEI history screen. Each test writes rows straight into the helper's
 * "imei" table, shaped as BlacklistChecker saves them, then starts the activity and checks the
 * list rows, the empty view, the share intent, single deletes and the confirmed delete-all. The
 * list is read when the activity is set up, so rows must be saved before open(), and a test that
 * saves more rows later calls open() again. The adapter count and the table count are read
 * separately, so each delete is checked in both places.
 */
package com.torvalix.universalgenerator.Activities;

import static com.torvalix.universalgenerator.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalix.universalgenerator.R;
import com.torvalix.universalgenerator.history.ImeiHistoryDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IMEIHistoryActivityTest {
    private final ImeiHistoryDbHelper db = new ImeiHistoryDbHelper(RuntimeEnvironment.getApplication());
    private IMEIHistoryActivity activity;

    /** Saves a check as BlacklistChecker.saveToHistory does. */
    private void save(String uuid, String abbrv, int reported, String status) {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        // The IMEI is fourteen fixed digits with the uuid's length as the last digit: "first"
        // gives 490154203237515 and "second" gives 490154203237516, which is how the tests tell
        // rows apart.
        values.put("imeicol", "49015420323751" + uuid.length());
        values.put("abbrv", abbrv);
        values.put("desc", abbrv + " description");
        values.put("url", "https://" + abbrv);
        values.put("time", "9:15 AM");
        values.put("date", "Monday December 14, 2026");
        values.put("reported", reported);
        values.put("status", status);
        db.getWritableDatabase().insert("imei", null, values);
    }

    private void open() {
        // setupActivity takes the activity through create, start and resume before it returns.
        activity = Robolectric.setupActivity(IMEIHistoryActivity.class);
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.imei_history_rv);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only
        // on-screen positions can be asked for.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int listed() {
        return ((RecyclerView) activity.findViewById(R.id.imei_history_rv)).getAdapter().getItemCount();
    }

    private long saved() {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "imei");
    }

    private boolean emptyViewShown() {
        return activity.findViewById(R.id.txt_view).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsTheSavedChecksNewestFirst() {
        save("first", "GSMA", 0, "Not reported");
        save("second", "OSIPTEL", 1, "Reported");
        open();
        // "second" was saved last, so finding its values in row 0 shows that the list puts the
        // newest check first.
        View row = row(0);
        assertEquals("490154203237516", text(row, R.id.imei_txt_view));
        assertEquals("OSIPTEL", text(row, R.id.title));
        assertEquals("OSIPTEL description", text(row, R.id.description));
        assertEquals("https://OSIPTEL", text(row, R.id.urlLink));
        assertEquals("Monday December 14, 2026", text(row, R.id.date_of_check));
        assertEquals("9:15 AM", text(row, R.id.time_of_check));
        assertEquals("Reported", text(row, R.id.status));
        // A reported check's status is drawn in the colour that MainActivityTest calls RED.
        assertEquals(0xFFED0C0F, ((TextView) row.findViewById(R.id.status)).getCurrentTextColor());
        assertNotNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());
        assertEquals(2, listed());
        assertFalse(emptyViewShown());
    }

    @Test
    public void readsReportedOnlyFromAStoredOne() {
        // The flag is 2 while the status text says Reported; the green expected below shows that
        // the colour follows only a flag of exactly 1, not the text.
        save("odd", "GSMA", 2, "Reported");
        open();
        assertEquals(0xFF00AC00, ((TextView) row(0).findViewById(R.id.status)).getCurrentTextColor());
    }

    @Test
    public void showsTheEmptyViewWithoutChecks() {
        open();
        assertEquals(0, listed());
        assertTrue(emptyViewShown());
    }

    @Test
    public void sharesAnEntry() {
        save("first", "GSMA", 0, "Not reported");
        open();
        row(0).findViewById(R.id.share_result).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text joins the row's fields, with date and time separated by a comma and no space,
        // and ends with the app_url string resource.
        assertEquals("IMEI Tools\n\nGSMA\nhttps://GSMA\n\n490154203237515\nNot reported\nMonday December 14, 2026,9:15 AM\n\n"
                + activity.getString(R.string.app_url), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deletesOneEntryFromTheTableAndTheList() {
        save("first", "GSMA", 0, "Not reported");
        save("second", "IFT", 1, "Reported");
        open();
        row(0).findViewById(R.id.delete_result).performClick();
        // Drains the main looper so that any work posted by the delete has run before the counts
        // are read.
        idle();
        assertEquals(1, saved());
        assertEquals(1, listed());
        // The newest row, IFT, was the one deleted, so the GSMA row moves up to position 0.
        assertEquals("GSMA", text(row(0), R.id.title));
        assertFalse(emptyViewShown());

        // Removing the last row switches the empty view on.
        row(0).findViewById(R.id.delete_result).performClick();
        assertEquals(0, saved());
        assertEquals(0, listed());
        assertTrue(emptyViewShown());
    }

    @Test
    public void deletesAllAfterAskingAndCountsThem() {
        open();
        shadowOf(activity).clickMenuItem(R.id.delete_all);
        assertEquals("History is empty", ShadowToast.getTextOfLatestToast());
        // With nothing saved, the menu item only shows a toast and opens no confirmation dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());

        save("first", "GSMA", 0, "Not reported");
        save("second", "IFT", 1, "Reported");
        // Reopened so that the activity loads the two rows just saved.
        open();
        shadowOf(activity).clickMenuItem(R.id.delete_all);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // button2 is the dialog's negative button, so both rows must survive.
        dialog.findViewById(android.R.id.button2).performClick();
        idle();
        assertEquals(2, saved());
        assertEquals(2, listed());

        shadowOf(activity).clickMenuItem(R.id.delete_all);
        // button1 is the positive button, and the toast then reports how many rows were removed.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals(0, saved());
        assertEquals(0, listed());
        assertEquals("Cleared 2", ShadowToast.getTextOfLatestToast());
        assertTrue(emptyViewShown());
    }

    @Test
    public void upGoesBackToTheChecker() {
        open();
        // The true return means the activity handled the home item.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        // The platform brings up the parent that the manifest names.
        assertEquals(BlacklistChecker.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
