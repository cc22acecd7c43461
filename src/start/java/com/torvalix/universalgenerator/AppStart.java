/*
 * start prepares the environment, opens the first screen, and then passes each step to perform as
 * an action and an argument. After each step it drains the main looper; any intent that was
 * started is either opened as the current activity through open, or kept in opened for a later
 * result step. id and find turn resource names into views of the current activity and fail with an
 * IllegalArgumentException that names what is missing. print walks the visible view tree. The
 * activity field is the shared state that every step acts on.
 */
package com.torvalix.universalgenerator;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import pe.gob.osiptel.sigem.FormServer;

/**
 * The app's start under Robolectric: opens one screen (-Dscreen, MainActivity by default), does the
 * steps given (-Dsteps, separated by ';'), then prints what is on screen and writes a PNG of it
 * (-Dshot, target/screen.png by default). Steps:
 * text:ID=TEXT types into a field; click:ID taps the first view of that id; menu:ID picks an item of
 * the options menu (menu:home is Up); nav:ID opens the drawer and picks one of its items; dialog:yes or dialog:no answers the
 * dialog shown; user:EMAIL,NAME,VERIFIED signs a user in; result:ok or result:cancel answers the
 * screen last opened for a result. A screen of the app that a step opens becomes the current one.
 * -Dimei=IMEI gives the device that IMEI and grants READ_PHONE_STATE. The blacklist checker's lookup
 * goes to the OSIPTEL form stand-in, started here on loopback with stubs/osiptel-blacklist.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private Activity activity;
    private Intent opened;

    @Test
    public void start() throws Exception {
        // The form server is started before any activity, so osiptel.url already points at its
        // loopback address when a screen begins a lookup.
        FormServer server = new FormServer(FormServer.readList(new File("stubs/osiptel-blacklist.txt")));
        System.setProperty("osiptel.url", server.getUrl());
        // Runs AsyncTask work on the calling thread, so a lookup finishes inside the step that
        // started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application application = RuntimeEnvironment.getApplication();
        String imei = System.getProperty("imei");
        ShadowTelephonyManager phone = shadowOf(application.getSystemService(TelephonyManager.class));
        // Without -Dimei the shadow refuses phone-state reads, so reading the IMEI throws
        // SecurityException, as BlacklistCheckerTest expects.
        phone.setReadPhoneStatePermission(imei != null);
        if (imei != null) {
            shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            phone.setImei(imei);
        }
        open(new Intent().setClassName(application, screenClass(System.getProperty("screen", "MainActivity"))));
        // An unset -Dsteps gives one empty string, which the isEmpty check skips, and a trailing
        // ';' is skipped the same way.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("> " + step.trim());
            // The limit of 2 keeps any later ':' in the argument, so text:ID=a:b types a:b; a step
            // without ':' fails here with ArrayIndexOutOfBoundsException.
            perform(step.trim().split(":", 2)[0], step.trim().split(":", 2)[1]);
            // Runs the work the step posted to the main thread before the loop looks for started
            // activities.
            shadowOf(Looper.getMainLooper()).idle();
            // Each call takes one recorded intent off the queue, so only the first activity a step
            // starts is handled.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("started: " + started + " " + started.getExtras());
                // Intents that name one of this app's own classes become the new current screen;
                // all others, including implicit ones with no component, are only kept for a
                // result step.
                if (started.getComponent() != null && started.getComponent().getPackageName().equals(application.getPackageName())) {
                    open(started);
                } else {
                    opened = started;
                }
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        View screen = activity.getWindow().getDecorView();
        print(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        // The bitmap uses the decor view's laid-out size; the dialog has its own window, so it is
        // drawn on top separately.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Centres the dialog on the screen: a 1080x1920 screen and a 900x600 dialog give a
            // shift of (90, 660).
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File shot = new File(System.getProperty("shot", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + shot.getAbsolutePath());
        server.stop();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible;
        // replacing the field makes all later steps act on the new screen only.
        activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String screenClass(String name) {
        // The packages are tried in this order and the first class found wins: ForumActivity is
        // missing from Activities and is found in Forum.
        for (String pkg : new String[]{"Activities", "Forum", "Codelab"}) {
            try {
                return Class.forName("com.torvalix.universalgenerator." + pkg + "." + name).getName();
            } catch (ClassNotFoundException e) {
                // in another package
            }
        }
        throw new IllegalArgumentException("no screen " + name);
    }

    private void perform(String action, String argument) throws ClassNotFoundException {
        switch (action) {
            // Splits at the first '=' only, so the typed text may itself contain '='; an argument
            // without '=' fails with ArrayIndexOutOfBoundsException.
            case "text":
                ((TextView) find(argument.split("=", 2)[0])).setText(argument.split("=", 2)[1]);
                break;
            case "click":
                // findViewById returns the first match of a depth-first search, so when ids
                // repeat, as in list rows, the first such view is tapped.
                find(argument).performClick();
                break;
            case "menu":
                boolean up = argument.equals("home");
                // The parent screen is opened by hand only for Up, and only when the click was
                // handled; other menu items are picked up by the started-activity check in start.
                if (shadowOf(activity).clickMenuItem(up ? android.R.id.home : id(argument)) && up) {
                    // the platform brings up the parent activity that the manifest names
                    open(((AppCompatActivity) activity).getSupportParentActivityIntent());
                }
                break;
            case "nav":
                // Expects a view named nav_view whose direct parent is a DrawerLayout; the drawer
                // opens without animation, so no animation frames have to run.
                View nav = activity.findViewById(id("nav_view"));
                ((DrawerLayout) nav.getParent()).openDrawer(nav, false);
                ((NavigationView) nav).getMenu().performIdentifierAction(id(argument), 0);
                break;
            case "dialog":
                // button1 and button2 are the positive and negative buttons of an AlertDialog;
                // this throws NullPointerException if no dialog was ever shown.
                ShadowDialog.getLatestDialog().findViewById(argument.equals("yes") ? android.R.id.button1 : android.R.id.button2).performClick();
                break;
            case "user":
                // Splits on every ',', so a name that contains a comma shifts the later fields;
                // parseBoolean gives true only for "true", in any letter case.
                String[] user = argument.split(",");
                FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser(user[0], user[1], Boolean.parseBoolean(user[2])));
                break;
            case "result":
                // Answers the outside intent kept in opened; any argument other than ok counts as
                // RESULT_CANCELED, and no result data is sent.
                shadowOf(activity).receiveResult(opened, argument.equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                break;
            default:
                throw new IllegalArgumentException("no step " + action);
        }
    }

    private int id(String name) {
        // getIdentifier returns 0 for an unknown name, which is turned into a readable error here.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    private View find(String name) {
        // A null view here means the id exists in the app but is not on the current screen.
        View view = activity.findViewById(id(name));
        if (view == null) throw new IllegalArgumentException("no view " + name + " on screen");
        return view;
    }

    private static void print(View view) {
        // isShown is false when this view or any of its ancestors is hidden, so hidden subtrees
        // are skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views without an id have NO_ID, which is -1, and are labelled by their class name
            // instead.
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
            System.out.println(name + ": " + ((TextView) view).getText());
        }
        // Children are visited after the view itself, which gives a pre-order listing of the
        // visible tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
