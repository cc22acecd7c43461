/*
 * Robolectric tests of the forum screen: the thread list fed from the "threads" collection, the
 * add menu item, signing in and out from the drawer, verification emails for unverified users, and
 * the drawer's back item. Each test clears Firestore and the current user before building the
 * activity through a controller. The tests also pause and resume that controller around a sign-in
 * result, and the teardown uses it to destroy the activity. Users are made by user(), whose
 * subclass counts verification emails in emailsSent before calling the real method.
 */
package com.torvalix.universalgenerator.Forum;

import static com.torvalix.universalgenerator.Ui.column;
import static com.torvalix.universalgenerator.Ui.idle;
import static com.torvalix.universalgenerator.Ui.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.torvalix.universalgenerator.Forum.post.ForumPost;
import com.torvalix.universalgenerator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ForumActivityTest {
    private ActivityController<ForumActivity> controller;
    private ForumActivity activity;
    private int emailsSent;

    @Before
    public void start() {
        FirebaseFirestore.getInstance().clearPersistence();
        FirebaseAuth.getInstance().setCurrentUser(null);
        controller = Robolectric.buildActivity(ForumActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private FirebaseUser user(String email, String name, boolean verified) {
        return new FirebaseUser(email, name, verified) {
            @Override
            public Task<Void> sendEmailVerification() {
                emailsSent++;
                return super.sendEmailVerification();
            }
        };
    }

    private void nav(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The drawer header's name and email. */
    private String header() {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        return ((TextView) navigation.getHeaderView(0).findViewById(R.id.profileUserName)).getText() + " / "
                + ((TextView) navigation.getHeaderView(0).findViewById(R.id.profileEmailAdd)).getText();
    }

    private RecyclerView posts() {
        return activity.findViewById(R.id.forum_posts);
    }

    @Test
    public void listsTheThreads() {
        Date date = new Date(0);
        // Added after the activity started, so the row appearing shows that the list follows the
        // collection live.
        FirebaseFirestore.getInstance().collection("threads").add(new ForumPost("ana", date, "News", "Hello", "First post", 3L));
        RecyclerView posts = posts();
        assertEquals(Collections.singletonList("ana"), column(posts.getAdapter(), posts, R.id.posterUserName));
        // The date column shows Date.toString of the stored date.
        assertEquals(Collections.singletonList("" + date), column(posts.getAdapter(), posts, R.id.dateOfPost));
        assertEquals(Collections.singletonList("News"), column(posts.getAdapter(), posts, R.id.postCategory));
        assertEquals(Collections.singletonList("Hello"), column(posts.getAdapter(), posts, R.id.postTitle));
        assertEquals(Collections.singletonList("First post"), column(posts.getAdapter(), posts, R.id.postSummary));
        assertEquals(Collections.singletonList("3"), column(posts.getAdapter(), posts, R.id.vote));
    }

    @Test
    public void addAddsAPostStampedNow() {
        // Truncated to whole seconds because the shown date, which is parsed back below, keeps
        // only seconds. A click at 12:00:00.750 can show as 12:00:00, and the check still passes.
        long before = System.currentTimeMillis() / 1000 * 1000;
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_add));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_add));
        RecyclerView posts = posts();
        assertEquals(Arrays.asList("forum_member", "forum_member"), column(posts.getAdapter(), posts, R.id.posterUserName));
        // Each add makes a post by forum_member with 22 votes.
        assertEquals(Arrays.asList("22", "22"), column(posts.getAdapter(), posts, R.id.vote));
        long stamped = new Date(column(posts.getAdapter(), posts, R.id.dateOfPost).get(0)).getTime();
        assertTrue(stamped >= before && stamped <= System.currentTimeMillis());
    }

    @Test
    public void signsInAndOutFromTheDrawer() {
        assertEquals("Welcome, Anonymous / Kindly Register or Sign In", header());
        nav(R.id.nav_sign_in);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, signIn.requestCode);

        // The user is set before the OK result arrives, and the header must then show that user;
        // the activity is paused meanwhile, as it would be behind the sign-in screen.
        controller.pause();
        FirebaseAuth.getInstance().setCurrentUser(user("ana@example.com", "Ana", true));
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        assertEquals("Ana / ana@example.com", header());
        controller.resume();

        // While a user is signed in, the same drawer item signs out.
        nav(R.id.nav_sign_in);
        assertEquals("Successfully Signed Out!", snackbar(activity));
        assertEquals("Welcome, Anonymous / Kindly Register or Sign In", header());
        // The verified user was never sent a verification email.
        assertEquals(0, emailsSent);
        nav(R.id.nav_sign_in);
        // Once signed out, the item starts sign-in again.
        assertEquals(10, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aFailedSignInSaysSo() {
        nav(R.id.nav_sign_in);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result leaves the user anonymous and shows the failure snackbar after
        // idling.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("We couldn't sign you in. Please try again later", snackbar(activity));
        assertEquals("Welcome, Anonymous / Kindly Register or Sign In", header());
    }

    @Test
    public void anUnverifiedUserGetsOneVerificationEmailAndCanAskAgain() {
        FirebaseUser user = user("bo@example.com", "Bo", false);
        FirebaseAuth.getInstance().setCurrentUser(user);
        // Setting an unverified user is enough for the activity to send one email and show the
        // snackbar; idle lets that work run.
        idle();
        assertEquals("Verify your Email / bo@example.com", header());
        assertEquals(1, emailsSent);
        assertEquals("✔✔ Verification Email Successfully Sent to bo@example.com, Confirm your Email.", snackbar(activity));

        FirebaseAuth.getInstance().setCurrentUser(user);
        idle();
        // Setting the same user again sends no second email; only the resend item sends another.
        assertEquals(1, emailsSent);

        nav(R.id.nav_resend_email);
        assertEquals(2, emailsSent);
        assertEquals("✔✔ Verification Email Successfully Sent to bo@example.com, Confirm your Email.", snackbar(activity));
    }

    @Test
    public void drawerBackLeavesAndFilterDoesNothing() {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_filter));
        // The filter item is handled but changes nothing, so the list stays empty.
        assertEquals(0, posts().getAdapter().getItemCount());
        nav(R.id.nav_back);
        // The back item finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
