/*
 * Lets the user enter a 15-digit IMEI, or read the device's own, and checks its length, digits and
 * check digit. A background task then posts the IMEI to the OSIPTEL SIGEM web form and returns the
 * result label, which is read with jsoup. handleLookupResult turns that HTML into an ImeiDetail
 * labeled after the verifier picked in the spinner. It puts the report at the top of the
 * RecyclerView through ReportAdapter and writes it to the imei history table. The fields imei and
 * selectedItem carry the input from onCheckClicked to the task and to handleLookupResult, so they
 * must be set before the task runs. Interstitial, rewarded and banner ads appear around clicks
 * until removeAds pauses them.
 */
package com.torvalix.universalgenerator.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.torvalix.universalgenerator.ImeiDetail;
import com.torvalix.universalgenerator.ImeiGenerator;
import com.torvalix.universalgenerator.PhoneImeiCache.AppSettings;
import com.torvalix.universalgenerator.PrefsStore;
import com.torvalix.universalgenerator.R;
import com.torvalix.universalgenerator.history.ImeiHistoryDbHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class BlacklistChecker extends AppCompatActivity implements View.OnClickListener, io.a.a.a.a_2.a_3 {
    /**
     * Created in onCreate with doOnce as one of its arguments; the same doOnce key is passed to it
     * in removeAds and in the interstitial's onAdLoaded check.
     */
    private com.a.a.a_2 crypto;
    private SQLiteDatabase database;
    private ConstraintLayout constraintLayout;
    private ProgressBar progressBar;
    private ImeiGenerator imeiGenerator;
    private Button checkButton;
    private Button imeiButton;
    private Button clearButton;
    private TextInputEditText imeiEditText;
    private TextInputLayout textInputLayout;
    private RecyclerView recyclerView;
    private Spinner spinner;
    private ReportAdapter reportAdapter;
    /**
     * Set by onCheckClicked from the text field and read by the background lookup and by
     * handleLookupResult. The check button is disabled while the task runs, so the saved report
     * holds the IMEI that was submitted.
     */
    private String imei;
    /**
     * Spinner position captured at check time. Positions 0 to 5 follow the items array built in
     * onCreate, and 5 makes handleLookupResult use the OSIPTEL markers.
     */
    private int selectedItem = 0;
    private String blacklistKey = "blacklist_check";
    private AdView adView;
    private InterstitialAd interstitial;
    /**
     * True until the first loaded interstitial is shown automatically. It is saved and restored
     * with the instance state under the doOnce key, so a recreated activity does not show it
     * again.
     */
    private boolean showInterstitial = true;
    /**
     * Used both as a key passed to crypto and as the Bundle key for showInterstitial.
     */
    private String doOnce = "do.once.key";

    private PrefsStore permissionStatus;
    private io.a.a.a.a_2 billingManager;
    private final String TAG = "BlacklistChecker";
    @Override
    public void a(List<Purchase> list) {
        removeAds(list.size());
    }

    @Override
    public void b(List<Purchase> list) {
        removeAds(list.size());
    }



    /**
     * Holds this session's reports, newest first, and acts as the listener for each row's share
     * and delete buttons. Its list starts empty for every new activity and is not loaded from the
     * history table.
     */
    private class ReportAdapter extends RecyclerView.Adapter implements ReportViewHolder.ReportActionListener {
        private List<ImeiDetail> mResults = new ArrayList<>();

        @Override
        public int getItemCount() {
            return mResults.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ReportViewHolder) holder, position);
        }

        public ReportViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.imei_report_layout, parent, false);
            // The row is inflated without being attached, because RecyclerView attaches rows
            // itself.
            return new ReportViewHolder(view, this);
        }

        @SuppressLint("ResourceType")
        public void bindViewHolder(ReportViewHolder holder, int position) {
            ImeiDetail detail = mResults.get(position);
            holder.bind(detail);
            // The logo is picked by comparing the verifier abbreviation with the same string
            // resources handleLookupResult uses, so all six spinner choices have a matching
            // branch.
            String abbreviation = detail.getVerifierAbbrv();
            if (abbreviation.equals(getString(R.string.enacom))) {
                holder.logoView.setImageDrawable(ResourcesCompat.
                        getDrawable(getResources(), R.drawable.enacom, null));
            }
            else if (abbreviation.equals(getString(R.string.anatel))) {
                holder.logoView.setImageDrawable(ResourcesCompat.
                        getDrawable(getResources(), R.drawable.anatel, null));
            }
            else if (abbreviation.equals(getString(R.string.gsma))) {
                holder.logoView.setImageDrawable(ResourcesCompat.
                        getDrawable(getResources(), R.drawable.gsma, null));
            }
            else if (abbreviation.equals(getString(R.string.arcotel))) {
                holder.logoView.setImageDrawable(ResourcesCompat.
                        getDrawable(getResources(), R.drawable.arcotel, null));
            }
            else if (abbreviation.equals(getString(R.string.ift))) {
                holder.logoView.setImageDrawable(ResourcesCompat.
                        getDrawable(getResources(), R.drawable.ift, null));
            }
            else if (abbreviation.equals(getString(R.string.osiptel))) {
                holder.logoView.setImageDrawable(ResourcesCompat.
                        getDrawable(getResources(), R.drawable.osiptel, null));
            }
        }

        /**
         * New reports go to index 0 so the latest check is on top; handleLookupResult then scrolls
         * to position 0 to bring it into view.
         */
        public void addReport(ImeiDetail detail) {
            if (mResults != null) {
                mResults.add(0, detail);
            }
            notifyItemInserted(0);
        }

        @Override
        public void share(int position) {
            // The shared text joins the verifier, its url, the status and the date and time of the
            // check, and ends with the app's url string.
            ImeiDetail detail = mResults.get(position);
            String content = getString(R.string.check_imei) + "\n\n" + detail.getVerifierAbbrv()
                    + " - " + detail.getVerifierUrl() + "\n" + detail.getStatus() +
                    "\nDate of Check : " + detail.getDate() + "\n" + detail.getTime()
                    + "\n\n" + getString(R.string.app_url);
            shareResult(content);
        }


        @Override
        public void delete(int position) {
            // Only the in-memory list changes; the row written by saveToHistory stays in the
            // database.
            mResults.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Finds the row views once and forwards button clicks by adapter position, so the listener
     * acts on the row's current position rather than the one it was bound at.
     */
    private static class ReportViewHolder extends RecyclerView.ViewHolder {
        private ImageView logoView;
        private ImageButton shareButton;
        private ImageButton deleteButton;
        private TextView imeiText;
        private TextView titleText;
        private TextView descriptionText;
        private TextView dateText;
        private TextView timeText;
        private TextView statusText;
        private TextView urlText;

        public interface ReportActionListener {
            void share(int position);

            void delete(int position);

        }

        public ReportViewHolder(View view, ReportActionListener listener) {
            super(view);
            logoView = (ImageView) view.findViewById(R.id.imageView);
            shareButton = (ImageButton) view.findViewById(R.id.share_result);
            deleteButton = (ImageButton) view.findViewById(R.id.delete_result);
            imeiText = (TextView) view.findViewById(R.id.imei_txt_view);
            descriptionText = (TextView) view.findViewById(R.id.description);
            dateText = (TextView) view.findViewById(R.id.date_of_check);
            timeText = (TextView) view.findViewById(R.id.time_of_check);
            statusText = (TextView) view.findViewById(R.id.status);
            titleText = (TextView) view.findViewById(R.id.title);
            urlText = (TextView) view.findViewById(R.id.urlLink);



            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION while the row is being removed or is not
                    // yet laid out; skipping then avoids a get or remove at index -1 in
                    // ReportAdapter.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) listener.share(getAdapterPosition());
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) listener.delete(getAdapterPosition());
                }
            });
        }

        public void bind(ImeiDetail detail) {
            Log.d("IMEICheckHolder", "Detail = " + detail.toString());
            imeiText.setText(detail.getImei());
            descriptionText.setText(detail.getVerifierDesc());
            dateText.setText(detail.getDate());
            titleText.setText(detail.getVerifierAbbrv());
            timeText.setText(detail.getTime());
            statusText.setText(detail.getStatus());
            statusText.setTextColor(detail.getColor());
            urlText.setText(detail.getVerifierUrl());
        }
    }

    /**
     * Clears the input error as soon as the text changes, so a message set by onCheckClicked or
     * showInvalidImei disappears on the next edit. It is attached in onResume and detached in
     * onPause.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            textInputLayout.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private RewardedVideoAd rewardedVideoAd;

    /**
     * Pauses ads through AppSettings so that maybeShowAd stops showing interstitials and rewarded
     * ads. It then hides and destroys the banner and passes doOnce and true to crypto.a.
     */
    private void removeAds(int idx) {

        AppSettings.setPaused(true);

        adView.setVisibility(View.GONE);
        adView.destroy();

        crypto.a(doOnce, Boolean.valueOf(true));

        showSnackbar("Thank You For Purchase. Ads have been eliminated!");

    }

    /**
     * Every snackbar's OK button calls maybeShowAd before dismissing, so acknowledging a message
     * can bring up an ad.
     */
    private void showSnackbar(String message) {
        final Snackbar snackbar = Snackbar.make(constraintLayout, message, Snackbar.LENGTH_LONG);
        snackbar.setAction(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maybeShowAd();
                snackbar.dismiss();
            }
        });
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * Prefers a loaded interstitial. Otherwise it starts loading one for next time and falls back
     * to the rewarded ad, loading that too if it is not ready. Example: on a first click with
     * neither ad ready, both loads start and nothing is shown.
     */
    private void maybeShowAd() {
        if (!AppSettings.isPaused()) {

            if (interstitial.isLoaded()) {

                interstitial.show();

            } else {

                loadInterstitial();

                if(rewardedVideoAd.isLoaded()){

                    rewardedVideoAd.show();

                } else {

                    loadRewardedAd();

                }
            }
        }
    }

    private void loadRewardedAd(){

        // The rewarded ad unit comes from AppSettings on each load, while the interstitial's unit
        // is set once in onCreate.
        rewardedVideoAd.loadAd(AppSettings.getRewardedAdId(), new AdRequest.Builder().build());

    }


    private void loadInterstitial() {

        interstitial.loadAd(new AdRequest.Builder().build());

    }

    private void shareResult(String content) {
        startActivity(ShareCompat.IntentBuilder.from(this).setSubject(getString(R.string.check_imei))
                .setText(content).getIntent().setType("text/plain"));
    }


    /**
     * Runs the lookup off the main thread. The check button stays disabled from onPreExecute until
     * onPostExecute, which keeps a second task from starting while imei is in use.
     */
    private class ImeiCheckTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            checkButton.setEnabled(false);
        }

        @Override
        protected String doInBackground(Void... params) {

            // Any exception becomes null, which handleLookupResult reports as a connection error.
            // That includes a NullPointerException from a missing page element or from createUrl
            // returning null.
            try {
                OsiptelLookup osiptelLookup = new OsiptelLookup();

                return osiptelLookup.lookupImei(imei);
            } catch (Exception exc) {

                return null;
            }


        }

        /**
         * Scrapes the form in two round trips through one reused connection field: a GET that
         * reads the hidden form state, then a POST that sends it back with the IMEI and reads the
         * result label.
         */
        private class OsiptelLookup {
            private HttpURLConnection con;

            private URL createUrl(String urlString) {
                try {
                    return new URL(urlString);
                } catch (MalformedURLException mue) {
                    return null;
                }
            }

            public String lookupImei(String imei) {
                String response = null;
                // The target can be replaced through the osiptel.url system property; otherwise
                // the default SIGEM page is used.
                String url = System.getProperty("osiptel.url", "http://www2.osiptel.gob.pe/SIGEM/default.aspx");
                String viewState = null;
                String eventValidation = null;
                String viewStateGenerator = null;

                // Fetch the form page first to read its hidden state fields
                try {
                    con = (HttpURLConnection) createUrl(url).openConnection();

                    // Only the connect time is limited; no read timeout is set here.
                    con.setConnectTimeout(3000); //set timeout to 3 seconds


                    org.jsoup.nodes.Document page = Jsoup.parse(con.getInputStream(), //input stream
                            null, //input encoding -- auto
                            url); //page url
                    // The three hidden fields are read from the GET page and sent back in the POST
                    // body. They are URL-encoded because they go into an
                    // application/x-www-form-urlencoded body. A missing field makes getElementById
                    // return null, and the exception that follows ends in doInBackground's catch.
                    viewState = URLEncoder.encode(page.getElementById("__VIEWSTATE").val(), "UTF-8");
                    viewStateGenerator = URLEncoder.encode(page.getElementById("__VIEWSTATEGENERATOR").val(), "UTF-8");
                    eventValidation = URLEncoder.encode(page.getElementById("__EVENTVALIDATION").val(), "UTF-8");


                } catch (IOException e) {
                    // A failed GET ends the lookup with null before any POST is made.
                    return null;
                } finally{
                    con.disconnect();
                }



                try{
                    // Example: for IMEI 490154203237518 the body ends in &txtIMEI=490154203237518,
                    // after the three encoded state values.
                    String parameters = "__EVENTTARGET=lkbtnBuscar&__EVENTARGUMENT=&__VIEWSTATE=" + viewState +
                            "&__VIEWSTATEGENERATOR=" + viewStateGenerator + "&__EVENTVALIDATION=" + eventValidation +
                            "&txtIMEI=" +imei;

                    // A new connection is opened because the first one was disconnected in the
                    // finally block above.
                    con = (HttpURLConnection) createUrl(url).openConnection();

                    con.setConnectTimeout(3000); //set timeout to 3 seconds

                    con.setDoOutput(true);
                    con.setRequestMethod("POST");

                    // The declared length is the byte count in the platform charset. The
                    // PrintWriter below also writes in that charset, so the declared and sent
                    // lengths agree.
                    con.setFixedLengthStreamingMode(parameters.getBytes().length);

                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    con.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/55.0.2883.87 Safari/537.36");

                    PrintWriter out = new PrintWriter(con.getOutputStream());
                    out.print(parameters);

                    // Closing the writer flushes the body; the response stream is read only after
                    // that.
                    out.close();

                    org.jsoup.nodes.Document page = Jsoup.parse(con.getInputStream(), //input stream
                            null, //input encoding -- auto
                            url); //page url

                    // The whole lblResultado element, tags included, becomes the result string,
                    // and handleLookupResult searches it for marker texts. If the POST throws an
                    // IOException, response stays null.
                    Element responseValue = page.getElementById("lblResultado"); //get desired element
                    response = responseValue.toString();

                }catch (IOException ioe){
                }finally {
                    con.disconnect();
                }

                return response;
            }

        }

        @Override
        protected void onPostExecute(String message) {
            // handleLookupResult runs here on the main thread because it touches views.
            progressBar.setVisibility(View.GONE);
            handleLookupResult(message);


            checkButton.setEnabled(true);
        }
    }

    /**
     * Opens a fresh writable database for each report and closes it after one insert into the imei
     * table. Each row gets a random UUID, and reported is stored as 1 or 0.
     */
    private void saveToHistory(ImeiDetail detail) {
        database = new ImeiHistoryDbHelper(BlacklistChecker.this).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uuid", UUID.randomUUID().toString());
        values.put("imeicol", detail.getImei());
        values.put("abbrv", detail.getVerifierAbbrv());
        values.put("desc", detail.getVerifierDesc());
        values.put("url", detail.getVerifierUrl());
        values.put("time", detail.getTime());
        values.put("date", detail.getDate());
        values.put("reported", detail.isReported() ? 1 : 0);
        values.put("status", detail.getStatus());

        database.insert("imei", null, values);
        database.close();
    }

    /**
     * Validation runs in order: exactly 15 characters, parsable as a long, then the check digit.
     * Fifteen digits are at most 999999999999999, far below Long.MAX_VALUE, so an all-digit entry
     * never overflows the parse.
     */
    public void onCheckClicked() {
        imei = imeiEditText.getText().toString();

        if (imei.length() == 15) {
            try{
                Long.parseLong(imei);
            } catch(Exception e){
                Crashlytics.logException(e);
                textInputLayout.setError(getString(R.string.enter_imei_15_digits));
                return;
            }


            // Captured here rather than in handleLookupResult, so the report is labeled with the
            // verifier chosen when the check began.
            selectedItem = spinner.getSelectedItemPosition();

            // The first 14 characters are passed to ImeiGenerator.appendCheckDigit, and the result
            // must equal the whole input, so a wrong last digit is caught before any network call.
            // Example: for 490154203237518 the string 49015420323751 is passed, and the result
            // must be 490154203237518.
            String imeiTest = imeiGenerator.appendCheckDigit(imei.substring(0, 14));
            if (imei.equals(imeiTest)) {
                // isOnline shows the connection snackbar itself when offline, so no else branch is
                // needed here.
                if (isOnline()) {
                    new ImeiCheckTask().execute();
                }
            } else {
                textInputLayout.setError(getString(R.string.checkdigit_not_correct));
                vibrate();
            }
        } else {
            // Any length other than 15, including an empty field, goes to showInvalidImei.
            showInvalidImei();
        }
    }

    @Override
    public void onClick(View v) {

        // Runs before every button action, so an ad may appear on any click.
        maybeShowAd();

        int id = v.getId();

        switch (id) {
            case R.id.check_imei: {
                onCheckClicked();
                break;
            }
            case R.id.clear: {
                clearInput();
                break;
            }
            case R.id.my_imei: {
                try{
                    // requestPermissions does not wait for the user's answer, so without the
                    // permission the read below can throw SecurityException. That exception is
                    // caught and shown in a snackbar.
                    requestPhonePermission();
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager == null) {
                        return;
                    }
                    // getDeviceId serves releases before Android O; getImei is used from API 26
                    // on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        imeiEditText.setText(telephonyManager.getDeviceId());
                    } else {
                        imeiEditText.setText(telephonyManager.getImei());
                    }
                } catch (SecurityException exc){
                    Snackbar.make(v, exc.toString(), Snackbar.LENGTH_LONG).show();
                }

                break;
            }
        }
    }

    public void clearInput() {
        imeiEditText.setText("");
    }




    /**
     * A missing active network, or one that is not connected, counts as offline and shows the
     * connection-error snackbar.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            showSnackbar(getString(R.string.connection_error));
            return false;
        }
        return true;
    }

    /**
     * A handler method for invalid IMEI number
     */
    private void showInvalidImei() {
        // Shakes the field, sets the 15-digit error and vibrates; the error stays until
        // textWatcher clears it on the next edit.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
        imeiEditText.startAnimation(animation);

        textInputLayout.setError(getString(R.string.enter_imei_15_digits));
        vibrate();
    }

    /**
     * Handler for the lookup result
     */
    @SuppressLint("SimpleDateFormat")
    private void handleLookupResult(String result) {
        // A null result stands for any failure in the task, from no connection to a missing page
        // element. It only shows the connection-error snackbar, and no report is added.
        if (result == null) {
            showSnackbar(getString(R.string.connection_error));
            return;
        }

        // Add result to adapters dataset
        Date date = new Date();
        String abbreviation = "";
        String description = "";
        String url = "";
        boolean reported;
        String statusMessage;

        ImeiDetail imeiDetail = new ImeiDetail();
        imeiDetail.setImei(imei);
        // Date and time use the default locale; the time pattern gives strings such as 3:07 PM.
        imeiDetail.setDate(new SimpleDateFormat("EEEE MMMM dd, yyyy").format(date));
        imeiDetail.setTime(new SimpleDateFormat("h:mm a").format(date));

        // Positions 0 to 4 decide reported from a single marker text in the returned HTML and
        // differ only in the verifier labels; position 5 uses the OSIPTEL branch below.
        if (selectedItem != 5) {
            reported = (result.contains("Si se encuentra"));

            String statusReported = getString(R.string.it_is_reported);
            String statusNotReported = getString(R.string.not_reported);
            statusMessage = reported ? statusReported : statusNotReported;

            if (selectedItem == 0) {
                abbreviation = getString(R.string.gsma);
                description = getString(R.string.gsma_desc);
                url = getString(R.string.gsma_url);
            } else if (selectedItem == 1) {
                abbreviation = getString(R.string.enacom);
                description = getString(R.string.enacom_desc);
                url = getString(R.string.enacom_url);
            } else if (selectedItem == 2) {
                abbreviation = getString(R.string.anatel);
                description = getString(R.string.anatel_desc);
                url = getString(R.string.anatel_url);
            } else if (selectedItem == 3) {
                abbreviation = getString(R.string.arcotel);
                description = getString(R.string.arcotel_desc);
                url = getString(R.string.arcotel_url);
            } else if (selectedItem == 4) {
                abbreviation = getString(R.string.ift);
                description = getString(R.string.ift_desc);
                url = getString(R.string.ift_url);
            }

        } else {
            reported = false;
            String statusReported = getString(R.string.it_is_reported);
            String statusNotReported = getString(R.string.not_reported);
            statusMessage = statusNotReported;
            abbreviation = getString(R.string.osiptel);
            description = getString(R.string.osiptel_desc);
            url = getString(R.string.osiptel_url);
            // Each check can only switch the status to reported, so any one of the four markers
            // marks the IMEI reported, whatever the order of the checks. reported is then derived
            // from the final status text.
            statusMessage = (result.contains("ROBADO")) ? statusReported : statusMessage;
            statusMessage = (result.contains("BLOQUEADO")) ? statusReported : statusMessage;
            statusMessage = (result.contains("PERDIDO")) ? statusReported : statusMessage;
            statusMessage = (result.contains("RECUPERADO")) ? statusReported : statusMessage;
            reported = statusMessage.equals(statusReported);

        }

        imeiDetail.setVerifierAbbrv(abbreviation);
        imeiDetail.setVerifierDesc(description);
        imeiDetail.setVerifierUrl(url);
        imeiDetail.setReported(reported);
        imeiDetail.setStatus(statusMessage);

        // Adds the report at the top and scrolls there, then writes the same detail to the history
        // table.
        reportAdapter.addReport(imeiDetail);
        recyclerView.scrollToPosition(0);
        progressBar.setVisibility(View.GONE);

        saveToHistory(imeiDetail);

        vibrate();
    }

    /**
     * A utility method that causes the device to vibrate.
     */
    private void vibrate() {
        // Gives one 100 ms pulse; on API 26 and up its amplitude is 10 on VibrationEffect's 1 to
        // 255 scale.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, 10));
        } else {
            // deprecated in API 26
            vibrator.vibrate(100);
        }
    }

    /**
     * Builds the UI, then sets up the interstitial, banner and rewarded ads, and creates the
     * billing object last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //Preferences
        crypto = new com.a.a.a_2(this, "CryptoFileName", doOnce, true);
        Log.d("MainActivity", "CryptoPrefs is " + crypto.a(doOnce, false));

        setContentView(R.layout.activity_check_imei);
        constraintLayout = (ConstraintLayout) findViewById(R.id.constraint_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinner = (Spinner) findViewById(R.id.spinner);
        // These indexes must stay in step with the selectedItem branches in handleLookupResult,
        // from 0 for GSMA to 5 for OSIPTEL.
        String[] items = new String[6];
        items[0] = getString(R.string.gsma);
        items[1] = getString(R.string.enacom);
        items[2] = getString(R.string.anatel);
        items[3] = getString(R.string.arcotel);
        items[4] = getString(R.string.ift);
        items[5] = getString(R.string.osiptel);

        spinner.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, items));

        imeiGenerator = new ImeiGenerator();
        reportAdapter = new ReportAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.imei_check_rv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imeiEditText = (TextInputEditText) findViewById(R.id.imei_edit_txt);
        imeiButton = (Button) findViewById(R.id.my_imei);
        textInputLayout = (TextInputLayout) findViewById(R.id.input_layout);

        clearButton = (Button) findViewById(R.id.clear);
        checkButton = (Button) findViewById(R.id.check_imei);
        adView = (AdView) findViewById(R.id.adView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(reportAdapter);
        imeiButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);



        // Prepare the Interstitial Ad
        interstitial = new InterstitialAd(BlacklistChecker.this);
        // Insert the Ad Unit ID
        interstitial.setAdUnitId(AppSettings.getInterstitialAdId());

        // The first loaded interstitial is shown automatically once, while showInterstitial is
        // still true and crypto.a(doOnce, false) returns false. Closing any interstitial starts
        // loading the next one.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if ((showInterstitial) && (!crypto.a(doOnce, false))){

                    interstitial.show();
                    showInterstitial = false;
                }

            }

            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });

        // Load the first interstitial
        loadInterstitial();




        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The banner is still requested but stays hidden while ads are paused.
        if (AppSettings.isPaused()) {
            adView.setVisibility(View.INVISIBLE);
        }

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        loadRewardedAd();

        permissionStatus = new PrefsStore(this);
        billingManager = new io.a.a.a.a_2(this, this);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.check_imei_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingManager.a();
        adView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_history) {
            Intent intent = new Intent(BlacklistChecker.this, IMEIHistoryActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The watcher is removed here and added again in onResume, so it is attached once per
        // visible period and never twice.
        imeiEditText.removeTextChangedListener(textWatcher);
        adView.pause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag saved in onSaveInstanceState so the automatic interstitial is not
        // repeated after recreation.
        showInterstitial = savedInstanceState.getBoolean(doOnce);

    }

    @Override
    protected void onResume() {
        super.onResume();
        imeiEditText.addTextChangedListener(textWatcher);
        adView.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(doOnce, showInterstitial);



    }

    /**
     * Asks for READ_PHONE_STATE when it is missing. If the system wants a rationale, it simply
     * requests again. If the permission was requested before and no rationale is wanted, as after
     * a permanent denial, a dialog offers the app settings instead. Otherwise this is the first
     * request.
     */
    void requestPhonePermission() {

        int read_phone_state = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);

        if (read_phone_state != PackageManager.PERMISSION_GRANTED) {

            // Phone permission has not been granted yet.

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {

                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.READ_PHONE_STATE},
                        MainActivity.PermissionKeys.getPhoneStateRequestCode());

            } else if (permissionStatus.getBoolean(MainActivity.PermissionKeys.getRequestedKey())) {

                // User has denied permission
                // Now he has to go to settings to grant permission

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs Phone permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        openAppSettings(MainActivity.PermissionKeys.getSettingsRequestCode(), "Go to Permissions to Grant \"Phone\"");
                    }
                });

                builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

            } else {

                // App has not denied permission
                // So ask for Permission
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.READ_PHONE_STATE},
                        MainActivity.PermissionKeys.getPhoneStateRequestCode());

            }

            // Stored after every branch, so the next call can tell a previous request from a first
            // one.
            permissionStatus.putBoolean(MainActivity.PermissionKeys.getRequestedKey(), true);

        }
    }



    /**
     * Opens this app's details page in system settings with the given request code and shows a
     * snackbar telling the user what to enable.
     */
    private void openAppSettings(int permissionCode, String message){
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        settingsIntent.setData(uri);
        startActivityForResult(settingsIntent, permissionCode);
        showSnackbar(message);
    }

}
