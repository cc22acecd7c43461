/*
 * Shows the saved IMEI checks from the local "imei" table, newest first, and lets the user share
 * or delete one entry or clear them all. onCreate reads every row through ImeiCursor into a list,
 * and HistoryAdapter keeps that list. The database handle that queryImeis opens is kept in a field
 * and used later by both delete paths. Buttons in each ReportViewHolder call back into the adapter
 * with the row's current position. After each delete the code updates the list, the table and the
 * empty-state text by hand.
 */
package com.torvalix.universalgenerator.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvalix.universalgenerator.ImeiDetail;
import com.torvalix.universalgenerator.R;
import com.torvalix.universalgenerator.history.ImeiHistoryDbHelper;

import java.util.ArrayList;
import java.util.List;

public class IMEIHistoryActivity extends AppCompatActivity {

    /**
     * The menu handler also reads this field to decide whether there is anything to clear.
     */
    private HistoryAdapter adapter;
    private View frameLayout;
    /**
     * Each queryImeis call sets this field; the clear-all dialog and onDeleteClicked write through
     * it.
     */
    private SQLiteDatabase database;
    /**
     * Shown when there are no rows: after an empty load, after clear-all and after the last single
     * delete. setItems hides it again.
     */
    private TextView emptyView;

    /**
     * Queries the imei table with the given selection, or every row when the selection is null. It
     * fetches all columns sorted by _id descending, so the latest check comes first. The caller
     * owns the returned cursor and must close it.
     */
    private ImeiCursor queryImeis(String whereSection, String[] whereArgs) {

        //Create and / or open a database that will be used for reading and writing.
        database = new ImeiHistoryDbHelper(this).getReadableDatabase();

        // The database handle stays open in the field after the cursor is closed, until onDestroy,
        // and both delete paths use it, so the history must be loaded before any delete runs.
        Cursor cursor = database.query("imei", null, whereSection, whereArgs, null, null, " _id DESC ");

        return new ImeiCursor(cursor);
    }

    private void showToast(String aString) {
        Toast.makeText(this, aString, Toast.LENGTH_SHORT).show();
    }

    private void shareText(String text) {
        Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                .setSubject(getString(R.string.check_imei))
                .setText(text)
                .getIntent()
                .setType("text/plain");

        startActivity(shareIntent);
    }

    /**
     * Turns each row into an ImeiDetail, keeping cursor order (newest first). On an empty cursor,
     * moveToFirst leaves it after the last row, so the loop never runs and an empty list is
     * returned. The finally block closes the cursor even if readReport throws.
     */
    private List<ImeiDetail> loadHistory() {

        List<ImeiDetail> retList = new ArrayList<>();

        ImeiCursor cursor = queryImeis(null, null);

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                retList.add(cursor.readReport());

                cursor.moveToNext();
            }
        }
        finally {
            cursor.close();
        }

        return retList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_imei_history);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        frameLayout = findViewById(R.id.frame_layout);

        adapter = new HistoryAdapter();

        RecyclerView historyRV = (RecyclerView) findViewById(R.id.imei_history_rv);

        historyRV.setLayoutManager(new LinearLayoutManager(this));

        historyRV.setAdapter(adapter);

        emptyView = (TextView) findViewById(R.id.txt_view);

        // With no rows, the empty text is shown and the adapter keeps its initial empty list.
        // Otherwise setItems hands it the loaded list.
        List<ImeiDetail> history = loadHistory();
        if (history.size() < 1) emptyView.setVisibility(View.VISIBLE);
        else {
            emptyView.setVisibility(View.GONE);
            adapter.setItems(history);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle opened during onCreate's load.
        database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.imei_history_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The confirmation dialog is built up front but shown only if the adapter holds at least
        // one item. Otherwise the user gets a short "empty" toast instead.
        if (id == R.id.delete_all) {

            final AlertDialog alertDialog =
                    new AlertDialog.Builder(IMEIHistoryActivity.this)
                            .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The in-memory list is cleared before the table. The where
                                    // clause "1" matches every row, and passing a clause instead
                                    // of null makes delete return the count of removed rows. The
                                    // toast appends that count, e.g. "3" after three rows.
                                    adapter.items.clear();
                                    adapter.notifyDataSetChanged();
                                    int numClear = database.delete("imei", "1", null);
                                    showToast(getString(R.string.cleared) + " " + numClear);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            })
                            .create();
            alertDialog.setTitle(getString(R.string.clear_all) + "?");

            // This checks the in-memory list, not the table.
            if (adapter.items.size() < 1) {
                showToast(getString(R.string.empty));
            }
            else alertDialog.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over an in-memory list of ImeiDetail. It passes itself to each ReportViewHolder it
     * creates, so it also handles their share and delete buttons. Being an inner class, it reaches
     * the activity's database, emptyView and resources directly.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<ReportViewHolder>
            implements ReportViewHolder.ReportActionListener {

        private List<ImeiDetail> items = new ArrayList<>();

        /**
         * A null argument is ignored and the current list stays. Otherwise the given list itself
         * becomes the backing list, not a copy, so later removes and clears change that same list.
         */
        private void setItems(List<ImeiDetail> imeiChecks) {
            if (imeiChecks == null) return;

            emptyView.setVisibility(View.GONE);

            items = imeiChecks;

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView attaches the row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.imei_report_layout, parent, false);

            return new ReportViewHolder(view, this);
        }

        @Override
        public void onBindViewHolder(ReportViewHolder holder, int position) {
            Drawable logo;

            final ImeiDetail detail = items.get(position);

            holder.bind(detail);

            // The logo is picked by the verifier's abbreviation; unknown verifiers show none.
            String abbrv = detail.getVerifierAbbrv();
            // String.equals is case-sensitive, so a stored abbreviation matches only if it equals
            // the resource text exactly. Anything else falls through to a null logo.
            if (abbrv.equals(getString(R.string.enacom)))
                logo = ResourcesCompat.getDrawable(getResources(), R.drawable.enacom, null);
            else if (abbrv.equals(getString(R.string.anatel)))
                logo = ResourcesCompat.getDrawable(getResources(), R.drawable.anatel, null);
            else if (abbrv.equals(getString(R.string.gsma)))
                logo = ResourcesCompat.getDrawable(getResources(), R.drawable.gsma, null);
            else if (abbrv.equals(getString(R.string.arcotel)))
                logo = ResourcesCompat.getDrawable(getResources(), R.drawable.arcotel, null);
            else if (abbrv.equals(getString(R.string.ift)))
                logo = ResourcesCompat.getDrawable(getResources(), R.drawable.ift, null);
            else if (abbrv.equals(getString(R.string.osiptel)))
                logo = ResourcesCompat.getDrawable(getResources(), R.drawable.osiptel, null);
            else logo = null;

            // The drawable is set on every bind, even when null, so a logo left from a recycled
            // row is cleared.
            holder.logoView.setImageDrawable(logo);
        }

        @Override
        public void onShareClicked(int position) {
            ImeiDetail detail = items.get(position);

            // Order of the shared text: app name, blank line, verifier abbreviation and URL, blank
            // line, IMEI, status, date and time joined by a comma, blank line, app URL.
            String shareTxt =
                    getString(R.string.app_name) + "\n\n"
                        + detail.getVerifierAbbrv() + "\n"
                        + detail.getVerifierUrl() + "\n\n"
                        + detail.getImei() + "\n"
                        + detail.getStatus() + "\n"
                        + detail.getDate() + "," + detail.getTime()+ "\n\n"
                        + getString(R.string.app_url);

            shareText(shareTxt);
        }

        @Override
        public void onDeleteClicked(int position) {
            // The id is the uuid column value read by readReport, so the delete matches on uuid,
            // not on _id.
            String id = String.valueOf(items.get(position).getId());
            String[] whereArgs = {id};

            int result = database.delete("imei", "uuid=?", whereArgs);

            // notifyItemRemoved runs only when a table row matched. The list entry at this
            // position is removed either way, and if it was the last one the empty text is shown.
            if (result > 0) notifyItemRemoved(position);

            items.remove(position);

            if (items.size() == 0) emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the views of one report row. Because the class is static, it reaches the adapter only
     * through the listener passed to its constructor.
     */
    private static class ReportViewHolder extends RecyclerView.ViewHolder {

        private ImageView logoView;
        private TextView titleText, urlText;
        private TextView imeiText, descriptionText, dateText, timeText, statusText;
        private ImageButton shareButton, deleteButton;

        public ReportViewHolder(View itemView, final ReportActionListener listener) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.imageView);
            shareButton = (ImageButton) itemView.findViewById(R.id.share_result);
            deleteButton = (ImageButton) itemView.findViewById(R.id.delete_result);
            imeiText = (TextView) itemView.findViewById(R.id.imei_txt_view);
            descriptionText = (TextView) itemView.findViewById(R.id.description);
            dateText = (TextView) itemView.findViewById(R.id.date_of_check);
            timeText = (TextView) itemView.findViewById(R.id.time_of_check);
            statusText = (TextView) itemView.findViewById(R.id.status);
            titleText = (TextView) itemView.findViewById(R.id.title);
            urlText = (TextView) itemView.findViewById(R.id.urlLink);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the row is being removed or is
                    // not yet laid out. Clicks in that window are ignored rather than passing -1
                    // on to the adapter.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) listener.onShareClicked(getAdapterPosition());
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (getAdapterPosition() != RecyclerView.NO_POSITION) listener.onDeleteClicked(getAdapterPosition());
               }
            });

        }

        /**
         * Fills every text field from the detail and tints the status text with the detail's
         * colour; onBindViewHolder sets the logo. Each bind also logs the detail's toString under
         * the tag IMEICheckHolder.
         */
        public void bind(ImeiDetail aDetail) {

            Log.d("IMEICheckHolder", "Detail = " + aDetail.toString());

            imeiText.setText(aDetail.getImei());
            descriptionText.setText(aDetail.getVerifierDesc());
            dateText.setText(aDetail.getDate());
            titleText.setText(aDetail.getVerifierAbbrv());
            timeText.setText(aDetail.getTime());
            statusText.setText(aDetail.getStatus());
            statusText.setTextColor(aDetail.getColor());
            urlText.setText(aDetail.getVerifierUrl());
        }

        /**
         * Both callbacks receive the holder's adapter position at click time, already checked
         * against NO_POSITION.
         */
        public interface ReportActionListener {

            void onShareClicked(int position);

            void onDeleteClicked(int position);
        }

    }

    /**
     * Wraps a cursor over the imei table so each row can be turned into an ImeiDetail.
     */
    public class ImeiCursor extends CursorWrapper {


        ImeiCursor(Cursor cursor) {
            super(cursor);
        }

        /**
         * Reads only the current row, so the caller must position the cursor first. Columns are
         * looked up by name on every call. reported is stored as an integer, and only the value 1
         * becomes true, so both 0 and 2 give false.
         */
        ImeiDetail readReport() {

            String uuid = getString(getColumnIndex("uuid"));
            String theImei = getString(getColumnIndex("imeicol"));
            String abbrv = getString(getColumnIndex("abbrv"));
            String description = getString(getColumnIndex("desc"));
            String  url = getString(getColumnIndex("url"));
            String time = getString(getColumnIndex("time"));
            String date = getString(getColumnIndex("date"));
            int reported = getInt(getColumnIndex("reported"));
            String status = getString(getColumnIndex("status"));

            ImeiDetail detail = new ImeiDetail();
            detail.setId(uuid);
            detail.setImei(theImei);
            detail.setVerifierAbbrv(abbrv);
            detail.setVerifierDesc(description);
            detail.setVerifierUrl(url);
            detail.setTime(time);
            detail.setDate(date);
            detail.setReported(reported == 1);
            detail.setStatus(status);

            return detail;
        }
    }
}
