/*
 * Hosts a two-tab pager (IMEI analyser first, ad removal second) above one shared message line,
 * and answers the callbacks of both fragments. ImeiFragment reports analysis, clearing and bad
 * input here, and setMessageColor writes its verdict into messageView. AdsFragment's purchase
 * buttons go to the billing object built in onCreate, and its rating button goes to a view intent.
 * Both list callbacks of that billing object end in removeAds, which sets the process-wide
 * AppSettings flag and confirms with a snackbar anchored on messageView. onCreate must run before
 * any callback, because it sets both messageView and billingManager.
 */
package com.torvalix.universalgenerator.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.torvalix.universalgenerator.Codelab.FriendlyEats;
import com.torvalix.universalgenerator.Forum.ForumActivity;
import com.torvalix.universalgenerator.PhoneImeiCache.AppSettings;
import com.torvalix.universalgenerator.R;
import com.torvalix.universalgenerator.ads.AdsFragment;
import com.torvalix.universalgenerator.ads.ImeiFragment;

import java.util.List;

/**
 * The start screen: the IMEI analyser and the ads tab, and a menu to the blacklist checker, the
 * forum and FriendlyEats.
 */
public class MainActivity extends AppCompatActivity implements ImeiFragment.Callbacks, AdsFragment.AdsListener,
        io.a.a.a.a_2.a_3 {

    /**
     * Request codes and preference keys of the phone-state permission flow.
     */
    public static class PermissionKeys {
        /**
         * Request code sent with the READ_PHONE_STATE request in onReadImei; BlacklistCheckerTest
         * expects the same code from that screen's own request.
         */
        public static int getPhoneStateRequestCode() {
            return 100;
        }

        /**
         * Request code for opening the app-details settings screen, as BlacklistCheckerTest
         * asserts; it differs from 100, so the two kinds of result can be told apart.
         */
        public static int getSettingsRequestCode() {
            return 101;
        }

        public static String getRequestedKey() {
            return "phone.state.permission.requested";
        }
    }

    /**
     * Written by setMessageColor, onAnalyze and onClear, and used as the anchor of the purchase
     * snackbar; it stays null until onCreate has run.
     */
    private TextView messageView;
    private io.a.a.a.a_2 billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        messageView = (TextView) findViewById(R.id.message);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter calls getItem only when the fragment manager does not already hold
        // a fragment for that position, so every call must build a fresh instance.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every position other than 0 maps to the ads tab; getCount limits positions to 0
                // and 1.
                return position == 0 ? new ImeiFragment() : new AdsFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.imei_analyser : R.string.remove_ads);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        // This activity is passed twice; it implements io.a.a.a.a_2.a_3, and its a and b methods
        // below both lead to removeAds.
        billingManager = new io.a.a.a.a_2(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingManager.a();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Maps the three menu ids to screens; any other id leaves screen null and is passed on to
        // the superclass.
        Class<?> screen = id == R.id.action_blacklist ? BlacklistChecker.class
                : id == R.id.action_forum ? ForumActivity.class
                : id == R.id.action_friendly_eats ? FriendlyEats.class : null;
        if (screen == null) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }

    @Override
    public void onReadImei() {
        // Asks only when the permission is not yet held, and does nothing otherwise; the platform
        // delivers the answer through its permission-result callback, not as a return value here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    PermissionKeys.getPhoneStateRequestCode());
        }
    }

    @Override
    public void setMessageColor(String message, int color) {
        messageView.setText(message);
        messageView.setTextColor(color);
    }

    /** A new analysis replaces the last verdict. */
    @Override
    public void onAnalyze() {
        messageView.setText(null);
    }

    @Override
    public void onClear() {
        messageView.setText(null);
    }

    @Override
    public void onInvalidLength() {
        // getSystemService can return null when the service is missing, hence the check; a 100 ms
        // buzz is the only feedback this method gives for a wrong-length IMEI.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
    }

    @Override
    public void onRemoveAdsOneMonth() {
        // Sends the product id with its Play Billing type: "subs" for the one-month subscription
        // here, and "inapp" for the one-time purchase below.
        billingManager.a("remove_ads_one_month", "subs");
    }

    @Override
    public void onRemoveAdsPermanent() {
        billingManager.a("remove_ads_permanent", "inapp");
    }

    @Override
    public void onRateApp() {
        // Throws ActivityNotFoundException when no installed app handles a view intent for
        // R.string.app_url.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_url))));
    }

    @Override
    public void a(List<Purchase> list) {
        removeAds();
    }

    @Override
    public void b(List<Purchase> list) {
        removeAds();
    }

    private void removeAds() {
        // The flag lives only in a static field, so it lasts for this process and is not written
        // to preferences here.
        AppSettings.setPaused(true);
        Snackbar.make(messageView, "Thank You For Purchase. Ads have been eliminated!", Snackbar.LENGTH_LONG).show();
    }
}
