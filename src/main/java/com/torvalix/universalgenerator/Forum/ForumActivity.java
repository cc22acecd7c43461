/*
 * Lists forum threads from the Firestore threads collection and manages sign-in and email
 * verification through a navigation drawer. The constructor builds the recycler options and
 * adapter before any lifecycle call. onCreate attaches the adapter and captures the drawer header,
 * and onStart and onStop start and stop the adapter's listening. An auth listener, added in
 * onResume and removed in onPause, passes each auth change to updateUser, which records the user
 * as verified or unverified and refreshes the header. Drawer items sign in or out and resend the
 * verification email, and action_add writes a fixed sample post.
 */
package com.torvalix.universalgenerator.Forum;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.torvalix.universalgenerator.PrefsStore;
import com.torvalix.universalgenerator.R;
import com.torvalix.universalgenerator.Forum.post.ForumPost;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ForumActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Created in the constructor so that onCreate can attach it. It fills rows only between
     * startListening in onStart and stopListening in onStop.
     */
    private FirestoreRecyclerAdapter<ForumPost, PostViewHolder> adapter;
    /**
     * At most one of verifiedUser and unverifiedUser is non-null: updateUser sets one and clears
     * the other, or clears both when nobody is signed in. verifiedUser decides whether the sign-in
     * item signs in or signs out. unverifiedUser is the target of the resend item.
     */
    private FirebaseUser verifiedUser;
    private FirebaseUser unverifiedUser;
    /**
     * Drawer header, set in onCreate. updateProfileViews writes nothing while it is null.
     */
    private View headerView;
    /**
     * Initialised at construction, so FirebaseFirestore.getInstance runs before onCreate; the
     * constructor reads this field.
     */
    @Nullable private Query query = FirebaseFirestore.getInstance().collection("threads");
    /**
     * Created in onCreate. updateUser throws if this is still null when an unverified user needs
     * the flag.
     */
    @Nullable private PrefsStore preferences;
    private FirebaseFirestore firestore;
    private final FirestoreRecyclerOptions<ForumPost> options;

    /**
     * Preferences key of the flag that records a successful verification email, which limits
     * updateUser to one automatic send.
     */
    private final String verificationEmailSentKey = "is.verification.email.sent.key";

    private FirebaseAuth firebaseAuth;
    /**
     * Request code of the sign-in activity. onActivityResult ignores results that carry any other
     * code.
     */
    private final int requestCode = 10;

    private final String TAG = "ForumActivity";

    /**
     * Runs on every auth change, including the current state right after registration, and passes
     * the current user to updateUser.
     */
    private final FirebaseAuth.AuthStateListener authStateListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public final void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
            Intrinsics.checkParameterIsNotNull(firebaseAuth, "firebaseAuth");
            ForumActivity.this.updateUser(firebaseAuth.getCurrentUser());
        }
    };

    /**
     * Runs before onCreate, so the adapter already exists when onCreate attaches it. The query
     * field must already be set by its initialiser.
     */
    public ForumActivity() {
        Query query = this.query;
        if (query == null) {
            Intrinsics.throwNpe();
        }
        options = new FirestoreRecyclerOptions.Builder<ForumPost>().setQuery(query, ForumPost.class).build();
        adapter = new FirestoreRecyclerAdapter<ForumPost, PostViewHolder>(options) {
            @NonNull
            @Override
            public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                Intrinsics.checkParameterIsNotNull(parent, "parent");
                Log.d(TAG, "onCreateViewHolder");
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_post, parent, false);
                Intrinsics.checkExpressionValueIsNotNull(view, "view");
                return new PostViewHolder(view);
            }

            // Date and votes become text through string concatenation, so a null date shows as
            // "null". The comments count is set to an empty string.
            @Override
            protected void onBindViewHolder(@NonNull PostViewHolder holder, int position, @NonNull ForumPost model) {
                Intrinsics.checkParameterIsNotNull(holder, "holder");
                Intrinsics.checkParameterIsNotNull(model, "model");
                Log.d(TAG, "onBindViewHolder");
                Log.d(TAG, model.toString());
                holder.getPosterNameView().setText(model.getUserName());
                holder.getDateView().setText("" + model.getDate());
                holder.getCategoryView().setText(model.getCategory());
                holder.getTitleView().setText(model.getTitle());
                holder.getSummaryView().setText(model.getSummary());
                holder.getVoteView().setText("" + model.getVotes());
                holder.getCommentsView().setText("");
            }
        };
    }

    /**
     * Refreshes the stored user and the drawer header. A null user is cleared and shows the
     * anonymous welcome, and a user without an email throws. A verified user shows the display
     * name. An unverified user prompts verification and gets at most one automatic email.
     */
    private final void updateUser(FirebaseUser user) {
        // Defaults shown in the header when no user is signed in.
        String name = "Welcome, Anonymous";
        String email = "Kindly Register or Sign In";

        String userEmail;
        if (user != null) {
            userEmail = user.getEmail();
            // A signed-in user with no email throws here, before any state changes.
            if (userEmail == null) {
                Intrinsics.throwNpe();
            }

            email = userEmail;
            if (user.isEmailVerified()) {
                this.unverifiedUser = null;
                this.verifiedUser = user;
                // Prefixing an empty string turns a null display name into the text "null" instead
                // of passing null.
                name = "" + user.getDisplayName();
            } else {
                this.unverifiedUser = user;
                this.verifiedUser = null;
                name = "Verify your Email";
                PrefsStore prefs = this.preferences;
                if (prefs == null) {
                    Intrinsics.throwNpe();
                }

                // The email is sent automatically only while the flag is unset. The flag is set
                // only after a successful send, so a failed send lets the next update try again.
                if (!prefs.getBoolean(this.verificationEmailSentKey)) {
                    user.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public final void onComplete(@NonNull Task<Void> task) {
                            Intrinsics.checkParameterIsNotNull(task, "task");
                            if (task.isSuccessful()) {
                                PrefsStore prefs = ForumActivity.this.preferences;
                                if (prefs != null) {
                                    prefs.putBoolean(ForumActivity.this.verificationEmailSentKey, true);
                                }

                                // The snackbar is indefinite and names the address that was
                                // emailed.
                                ForumActivity.this.showVerificationSent(user.getEmail());
                            }

                        }
                    });
                }
            }
        } else {
            this.unverifiedUser = null;
            this.verifiedUser = null;
        }

        // Runs for every branch, so the header reflects the latest state.
        this.updateProfileViews(email, name);
    }

    /**
     * Returns true for every item, so each drawer item counts as handled, including ids with no
     * case here.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        switch (item.getItemId()) {
            case R.id.nav_back:
                // Leaves through the default back handling.
                super.onBackPressed();
                break;
            case R.id.nav_resend_email:
                // Does nothing when no unverified user is recorded, for example when signed out or
                // already verified.
                FirebaseUser pendingUser = this.unverifiedUser;
                if (pendingUser != null) {
                    Task<Void> sendTask = pendingUser.sendEmailVerification();
                    if (sendTask != null) {
                        sendTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public final void onComplete(@NonNull Task<Void> task) {
                                Intrinsics.checkParameterIsNotNull(task, "task");
                                if (task.isSuccessful()) {
                                    PrefsStore prefs = ForumActivity.this.preferences;
                                    if (prefs != null) {
                                        prefs.putBoolean(ForumActivity.this.verificationEmailSentKey, true);
                                    }

                                    // The field is read again when the send completes, so the
                                    // message names whoever is unverified at that point, or shows
                                    // null if that state has been cleared meanwhile.
                                    FirebaseUser current = ForumActivity.this.unverifiedUser;
                                    ForumActivity.this.showVerificationSent(current != null ? current.getEmail() : null);
                                } else {
                                    ForumActivity.this.showSnackbar("We couldn't send Verification Email. Please try again later!", Snackbar.LENGTH_LONG);
                                }

                            }
                        });
                    }
                }
                break;
            case R.id.nav_sign_in:
                // With no verified user, including the case of an unverified one, this opens
                // sign-in. Otherwise it signs out, and the auth listener then clears the stored
                // users.
                if (this.verifiedUser == null) {
                    this.startSignIn();
                } else {
                    AuthUI.getInstance().signOut(this);
                    // The snackbar appears at once, without waiting for the asynchronous sign-out
                    // to finish.
                    this.showSnackbar("Successfully Signed Out!", Snackbar.LENGTH_LONG);
                }
        }

        return true;
    }

    private final void showVerificationSent(String userEmailAddress) {
        // Indefinite length keeps the message on screen until it is dismissed or replaced.
        this.showSnackbar("✔✔ Verification Email Successfully Sent to " + userEmailAddress + ", Confirm your Email.", Snackbar.LENGTH_INDEFINITE);
    }

    private final void showSnackbar(String message, int length) {
        // Anchored on forum_content, which must exist in the current layout.
        Snackbar.make(findViewById(R.id.forum_content), message, length).show();
    }

    /**
     * Each value is written only when both it and the header are non-null, so a null argument
     * leaves the previous text in place.
     */
    private final void updateProfileViews(String email, String username) {
        TextView textView;
        if (email != null) {
            textView = null;
            if (headerView != null) {
                textView = (TextView)headerView.findViewById(R.id.profileEmailAdd);

                if (textView != null) {
                    textView.setText(email);
                }
            }
        }

        if (username != null) {
            textView = null;
            if (headerView != null) {
                textView = (TextView)headerView.findViewById(R.id.profileUserName);

                if (textView != null) {
                    textView.setText(username);
                }
            }
        }

    }

    /**
     * Email is the only provider offered. The result comes back to onActivityResult under
     * requestCode.
     */
    private final void startSignIn() {
        AuthUI.SignInIntentBuilder builder = AuthUI.getInstance().createSignInIntentBuilder();
        List<AuthUI.IdpConfig> providers = Arrays.asList(new AuthUI.IdpConfig[]{new AuthUI.IdpConfig.EmailBuilder().build()});
        startActivityForResult(builder.setAvailableProviders(providers).build(), this.requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            // Any other result, including a cancel, shows the failure message.
            if (resultCode == RESULT_OK) {
                FirebaseAuth auth = FirebaseAuth.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(auth, "FirebaseAuth.getInstance()");
                // Reads the user directly after the result. updateUser may run again when onResume
                // re-adds the auth listener.
                this.updateUser(auth.getCurrentUser());
            } else {
                this.showSnackbar("We couldn't sign you in. Please try again later", Snackbar.LENGTH_LONG);
            }
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_forum);
        // These are set here because later callbacks rely on them: onResume needs firebaseAuth and
        // updateUser needs preferences.
        firestore = FirebaseFirestore.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();
        preferences = new PrefsStore(this);
        RecyclerView posts = (RecyclerView) findViewById(R.id.forum_posts);
        posts.setLayoutManager(new LinearLayoutManager(this));
        posts.setAdapter(adapter);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header at index 0 receives the profile name and email.
        headerView = navigationView.getHeaderView(0);
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        this.getMenuInflater().inflate(R.menu.forum, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        switch (item.getItemId()) {
            case R.id.action_filter:
                return true;
            case R.id.action_add:

                CollectionReference threads = null;
                if (this.firestore != null) {
                    threads = this.firestore.collection("threads");
                }
                if (threads != null) {
                    // Builds a fixed sample post stamped with the current date.
                    ForumPost randomPost = new ForumPost("forum_member", new Date(), "Rooting", "You can be with/meet beautiful women today! Practicing is not a boss mindset.", "In life we tend to get what we go for, what we aim for and what our goal is." +
                            " If your goal is to practice you will become better at talking to women etc.... but there is a huge misconception here. You don’t have to be “good” to be with a woman. We are men and are/is naturally designed to be with women. You could find a woman today in a bar somewhere, or on the street that likes you. And in that moment if you are stuck in “practice mode” you won’t go for what you want.\nPracticing is not a boss mindset. There is no practice. Everything is the real game.\nThis is all based in not being enough. Feeling/thinking that you need to be somewhere before.... you can have sex with and be with women. It’s so subtle that very few people can really catch it. Work with the reality that’s in front of you. Sometimes you need to build skill but not always. You can catch two or three or ten fish before you become a professional fisherman.\nYou don’t have to be a pro to catch a fish. Never forget that. And also women are not looking for someone who’s practicing. They are and always will be looking for the real deal. Think about this and a seed will grow within you.",22L);
                    // The write is asynchronous. The new thread reaches the list through the
                    // adapter's query listener while it is listening, not through this task.
                    Task<DocumentReference> addTask = threads.add(randomPost);
                    if (addTask != null) {
                        addTask.addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                            @Override
                            public final void onSuccess(DocumentReference reference) {
                                UnusedLambda lambda = UnusedLambda.INSTANCE;
                            }
                        });
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the listener here pairs with adding it in onResume, so updateUser runs from
        // auth changes only while the activity is in the foreground.
        if (this.firebaseAuth != null) {
            this.firebaseAuth.removeAuthStateListener(this.authStateListener);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.firebaseAuth != null) {
            this.firebaseAuth.addAuthStateListener(this.authStateListener);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter watches the query only between onStart and onStop, so rows stop updating
        // while the activity is hidden.
        adapter.startListening();

    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.stopListening();
    }

    /**
     * Looks up each row widget once when the row is inflated. The getters expose the widgets to
     * the adapter's onBindViewHolder.
     */
    private static final class PostViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;

        @NonNull
        public final TextView getPosterNameView() {
            return posterNameView;
        }

        @NonNull
        public final TextView getDateView() {
            return dateView;
        }

        @NonNull
        public final TextView getCategoryView() {
            return categoryView;
        }

        @NonNull
        public final TextView getTitleView() {
            return titleView;
        }

        @NonNull
        public final TextView getSummaryView() {
            return summaryView;
        }

        @NonNull
        public final TextView getVoteView() {
            return voteView;
        }

        @NonNull
        public final TextView getCommentsView() {
            return commentsView;
        }

        private final TextView posterNameView;
        private final TextView dateView;
        private final TextView categoryView;
        private final TextView titleView;
        private final TextView summaryView;
        private final TextView voteView;
        private final TextView commentsView;

        /**
         * A layout missing any of these ids throws here, in the null check before the cast.
         */
        public PostViewHolder(@NonNull View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            itemView = view;
            View _posterNameView = itemView.findViewById(R.id.posterUserName);
            Intrinsics.checkExpressionValueIsNotNull(_posterNameView, "view.findViewById(R.id.posterUserName)");
            posterNameView = (TextView) _posterNameView;
            View _dateView = itemView.findViewById(R.id.dateOfPost);
            Intrinsics.checkExpressionValueIsNotNull(_dateView, "view.findViewById(R.id.dateOfPost)");
            dateView = (TextView) _dateView;
            View _categoryView = itemView.findViewById(R.id.postCategory);
            Intrinsics.checkExpressionValueIsNotNull(_categoryView, "view.findViewById(R.id.postCategory)");
            categoryView = (TextView) _categoryView;
            View _titleView = itemView.findViewById(R.id.postTitle);
            Intrinsics.checkExpressionValueIsNotNull(_titleView, "view.findViewById(R.id.postTitle)");
            titleView = (TextView) _titleView;
            View _summaryView = itemView.findViewById(R.id.postSummary);
            Intrinsics.checkExpressionValueIsNotNull(_summaryView, "view.findViewById(R.id.postSummary)");
            summaryView = (TextView) _summaryView;
            View _voteView = itemView.findViewById(R.id.vote);
            Intrinsics.checkExpressionValueIsNotNull(_voteView, "view.findViewById(R.id.vote)");
            voteView = (TextView) _voteView;
            View _commentsView = itemView.findViewById(R.id.noOfComments);
            Intrinsics.checkExpressionValueIsNotNull(_commentsView, "view.findViewById(R.id.noOfComments)");
            commentsView = (TextView) _commentsView;
        }

    }
}
