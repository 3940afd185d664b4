/*
 * Drives the photo network's screens end to end under Robolectric: each test builds activities,
 * clicks their views, waits with AppHarness.await and checks both what the screens show and what
 * the server then returns through its own endpoints. Screens are reached as the app links them:
 * AppHarness.next turns the intent an activity started into the next activity, and home does the
 * same for MainActivity. signIn writes the current user straight into SessionManager wherever
 * signing in is not itself under test. setUp and tearDown bracket every test: a server is started
 * and stopped, and the static Utils.isRefreshed flag is put back to true.
 */
package com.lorrolin.socialnetwork;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrolin.common.AppConfig;
import com.lorrolin.common.HttpURLRequestHandler;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.common.Utils;
import com.lorrolin.socialnetwork.activity.FeedActivity;
import com.lorrolin.socialnetwork.activity.FollowPageActivity;
import com.lorrolin.socialnetwork.activity.FollowersPageActivity;
import com.lorrolin.socialnetwork.activity.ImageActivity;
import com.lorrolin.socialnetwork.activity.NotificationActivity;
import com.lorrolin.socialnetwork.activity.RegisterActivity;
import com.lorrolin.socialnetwork.activity.SearchActivity;
import com.lorrolin.socialnetwork.activity.UserProfileActivity;
import com.lorrolin.socialnetwork.adapter.FeedAdapter;
import com.lorrolin.socialnetwork.adapter.NotificationAdapter;
import com.lorrolin.socialnetwork.adapter.UserProfileAdapter;
import com.lorrolin.socialnetwork.service.MyFirebaseMessagingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import lorrolin.com.AppHarness;
import lorrolin.com.collage.MainActivity;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the photo network (feed, sign-in, profiles, follows, notifications, search, push),
 * through the screens as the app joins them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reassigned inside a test that stops and restarts the server, so tearDown always stops
     * whichever instance is current.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Tests assume the same starting data each time: guestLikeOpensRegister expects photo 12
        // at one like although another test raises it to two.
        server = AppHarness.startServer();
        // FeedActivity closes on a device without a camera.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    @After
    public void tearDown() {
        server.stop();
        // The flag is static and outlives the test; a successful sign-in leaves it false, and the
        // taken-username test expects it true.
        Utils.isRefreshed = true;
    }

    /** The server's reply to a form POST, e.g. post("image_get.php", "photo_id", "12"). */
    private static JSONObject post(String endpoint, String... keyValues) throws Exception {
        // keyValues alternate key and value, so post("get_follow.php", "logined_user_id", "3",
        // "current_user_id", "3") sends two params; an odd count throws on keyValues[i + 1].
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            params.put(keyValues[i], keyValues[i + 1]);
        // Goes to the server directly, around the app, so an assertion sees the server's state
        // rather than what a screen shows.
        return new JSONObject(new HttpURLRequestHandler().sendPostRequest(AppConfig.HOST + endpoint, params));
    }

    /**
     * Sets only id, username and name, and makes no request.
     */
    private void signIn(int id, String username, String name) {
        User user = new User();
        user.id = id;
        user.username = username;
        user.name = name;
        SessionManager.setCurrentUser(user, context);
    }

    /** The home screen that the given activity started last (a fresh one when null). */
    private static ActivityController<MainActivity> home(Activity from) {
        // With no activity the intent is null and MainActivity starts with a default intent;
        // otherwise the last intent that activity started must name MainActivity.
        Intent intent = from == null ? null : shadowOf(from).getNextStartedActivity();
        if (intent != null)
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static View drawerHeader(Activity home) {
        // This one header view holds both the guest header, vMenuHeader, and the signed-in one,
        // vloginedMenuHeader.
        return ((NavigationView) home.findViewById(R.id.vNavigation)).getHeaderView(0);
    }

    /**
     * Runs the menu item's action by id, as a tap would, without opening the drawer.
     */
    private static void drawerItem(Activity home, int id) {
        ((NavigationView) home.findViewById(R.id.vNavigation)).getMenu().performIdentifierAction(id, 0);
    }

    /** Fills the register screen and taps the button. */
    private static void register(RegisterActivity screen, String username, String password, int button) {
        ((EditText) screen.findViewById(R.id.etUsername)).setText(username);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
        // button chooses sign up or log in; both read the same two fields.
        screen.findViewById(button).performClick();
    }

    /** Signs in from the guest header of the drawer; returns the refreshed home screen. */
    private ActivityController<MainActivity> signInFromDrawer(ActivityController<MainActivity> home, String username, int button) throws Exception {
        View guest = drawerHeader(home.get()).findViewById(R.id.vMenuHeader);
        assertEquals(View.VISIBLE, guest.getVisibility());
        // The guest header is what opens RegisterActivity.
        guest.performClick();
        final RegisterActivity screen = AppHarness.next(home.get(), RegisterActivity.class);
        register(screen, username, "pw", button);
        // The register screen finishes itself once the server accepts, so waiting for that also
        // waits for the reply.
        AppHarness.await(() -> screen.isFinishing());
        // A successful sign-in clears the flag; the pause and resume below let the home screen act
        // on it.
        assertFalse(Utils.isRefreshed);
        // Back on the home screen, it restarts once to show the signed-in drawer.
        home.pause().resume();
        // Follows the MainActivity intent the resumed screen started, so the caller gets the new
        // home screen, not the old one.
        return home(home.get());
    }

    @Test
    public void signUpThenLogInSetsTheSessionAndTheDrawerHeaderShowsTheUser() throws Exception {
        // The new account gets id 5 from the server.
        ActivityController<MainActivity> home = signInFromDrawer(home(null), "erin", R.id.btnSignUp);
        assertEquals(5, SessionManager.getCurrentUser(context).id);
        View header = drawerHeader(home.get());
        // Once signed in, the guest header is hidden and the username shows in the drawer.
        assertEquals(View.GONE, header.findViewById(R.id.vMenuHeader).getVisibility());
        assertEquals("erin", ((TextView) header.findViewById(R.id.ivMenuUserProfileName)).getText().toString());

        // Logout clears the session; home(home.get()) then picks up any home screen the logout
        // started.
        drawerItem(home.get(), R.id.menu_logout);
        assertNull(SessionManager.getCurrentUser(context));
        // Logging in again with the same name and password gives back the same id.
        home = signInFromDrawer(home(home.get()), "erin", R.id.btnLogIn);
        User user = SessionManager.getCurrentUser(context);
        assertEquals(5, user.id);
        assertEquals("erin", user.username);
        assertEquals("erin", ((TextView) drawerHeader(home.get()).findViewById(R.id.ivMenuUserProfileName)).getText().toString());
    }

    @Test
    public void signUpWithATakenUsernameSaysSoAndLeavesTheUserSignedOut() throws Exception {
        RegisterActivity screen = Robolectric.setupActivity(RegisterActivity.class);
        register(screen, "alice", "other", R.id.btnSignUp);
        // The dialog shown while the request runs; its closing marks that the reply was handled.
        final Dialog progress = ShadowDialog.getLatestDialog();
        AppHarness.await(() -> !progress.isShowing());
        assertEquals("Username is taken", ShadowToast.getTextOfLatestToast());
        assertNull(SessionManager.getCurrentUser(context));
        // Unlike the successful path in signInFromDrawer, the screen stays open and the flag stays
        // true.
        assertFalse(screen.isFinishing());
        assertTrue(Utils.isRefreshed);
    }

    /** The home screen's Feed button, then the feed once its first page has come. */
    private static FeedActivity openFeedFirstPage() throws Exception {
        ActivityController<MainActivity> home = home(null);
        // The Feed button finishes the home screen and starts the feed.
        home.get().findViewById(R.id.btnFeed).performClick();
        assertTrue(home.get().isFinishing());
        FeedActivity feed = AppHarness.next(home.get(), FeedActivity.class);
        final RecyclerView rv = (RecyclerView) feed.findViewById(R.id.rvFeed);
        // Waits for the first page, at least ten rows.
        AppHarness.await(() -> rv.getAdapter().getItemCount() >= 10);
        return feed;
    }

    /** The feed once both pages have come: the second when the list is scrolled to its end. */
    private static FeedActivity openFeed() throws Exception {
        FeedActivity feed = openFeedFirstPage();
        // Showing row 9, the last of the first page, makes the feed ask for the next page; with
        // twelve photos on the server the count settles at 12.
        row(feed, 9);
        final RecyclerView rv = (RecyclerView) feed.findViewById(R.id.rvFeed);
        AppHarness.await(() -> rv.getAdapter().getItemCount() == 12);
        return feed;
    }

    /** Runs the main looper for the given time, while the server's replies come in. */
    private static void idle(long millis) throws Exception {
        // A clock condition turns await into a timed wait that still handles replies.
        final long end = System.currentTimeMillis() + millis;
        AppHarness.await(() -> System.currentTimeMillis() > end);
    }

    private static RecyclerView.ViewHolder row(Activity feed, int position) throws Exception {
        final RecyclerView rv = (RecyclerView) feed.findViewById(R.id.rvFeed);
        // scrollToPosition lays the row out only on a later pass, so the holder is awaited rather
        // than read at once.
        rv.scrollToPosition(position);
        AppHarness.await(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void feedListsTheServersPhotosAndALikeRaisesTheLikeCount() throws Exception {
        // The liker must be signed in; a guest's like opens register instead, as
        // guestLikeOpensRegister shows.
        signIn(3, "carol", "Carol Cole");
        final FeedActivity feed = openFeed();
        FeedAdapter adapter = (FeedAdapter) ((RecyclerView) feed.findViewById(R.id.rvFeed)).getAdapter();
        // Newest first: photo 12 at the top, photo 1 last, at the end of the second page.
        assertEquals(12, adapter.getFeedItems().get(0).id);
        assertEquals(1, adapter.getFeedItems().get(11).id);
        assertEquals("Bob Baker", adapter.getFeedItems().get(0).userName);
        // The device got its user key from save_token.php.
        AppHarness.await(() -> SessionManager.getUserKey(feed) != null);

        final View item = row(feed, 0).itemView;
        // The like is tapped only after the row's photo has loaded.
        AppHarness.await(() -> ((ImageView) item.findViewById(R.id.ivFeedCenter)).getDrawable() != null);
        item.findViewById(R.id.btnLike).performClick();
        final TextSwitcher counter = (TextSwitcher) item.findViewById(R.id.tsLikesCounter);
        // Photo 12 starts with one like, so the counter goes from 1 to 2.
        AppHarness.await(() -> "2".equals(((TextView) counter.getCurrentView()).getText().toString()));
        JSONObject photo = post("image_get.php", "photo_id", "12").getJSONArray("photos").getJSONObject(0);
        assertEquals(2, photo.getInt("like_count"));
        // like_ids is a comma-wrapped list: the earlier liker, 4, then 3.
        assertEquals(",4,3,", photo.getString("like_ids"));
        // Token, feed page and like went through one request queue: one set of four network threads.
        AppHarness.await(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof NetworkDispatcher).count() == 4);
    }

    @Test
    public void feedAsksForItsNextPageNearItsEndAndAfterAFailedLoadAtTheNextScroll() throws Exception {
        FeedActivity feed = openFeedFirstPage();
        final RecyclerView rv = (RecyclerView) feed.findViewById(R.id.rvFeed);
        // A small scroll at the top asks for no page.
        rv.scrollBy(0, 50);
        idle(1000);
        assertEquals(10, rv.getAdapter().getItemCount());

        // The end of the list while the server is down: the page is not asked for again until a scroll.
        server.stop();
        // Reaching row 9 while the server is down makes the page request fail.
        row(feed, 9);
        idle(500);
        // Reassigned so that tearDown stops the new server.
        server = AppHarness.startServer();
        idle(1000);
        // No retry happens by itself, so after a second with the server back the count is still
        // 10.
        assertEquals(10, rv.getAdapter().getItemCount());
        // Any scroll, even upward, asks again for the missing page, which brings the count to 12.
        rv.scrollBy(0, -50);
        AppHarness.await(() -> rv.getAdapter().getItemCount() == 12);
    }

    @Test
    public void guestReportHidesThePhoto() throws Exception {
        FeedActivity feed = openFeed();
        // The more button opens a dialog whose report button opens a list of reasons; the first
        // reason is picked.
        row(feed, 0).itemView.findViewById(R.id.btnMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReport).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        final RecyclerView rv = (RecyclerView) feed.findViewById(R.id.rvFeed);
        // The reported photo leaves the list, 12 rows down to 11.
        AppHarness.await(() -> rv.getAdapter().getItemCount() == 11);
        // Asked with user_id 0, the server leaves photo 12 out of its reply.
        assertEquals(0, post("image_get.php", "user_id", "0", "photo_id", "12").getJSONArray("photos").length());
    }

    @Test
    public void aPickedImageWithoutAFilePathLeavesTheFeedOpen() throws Exception {
        FeedActivity feed = Robolectric.setupActivity(FeedActivity.class);
        // The picker request is recorded by Robolectric, not run, so the result can be handed back
        // by hand.
        feed.onbtnLoadPhotoClick();
        Intent pick = shadowOf(feed).getNextStartedActivityForResult().intent;
        // A picture from a provider that is not there: the query gives no cursor.
        shadowOf(feed).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.example/1")));
        // The feed stays open when the picked Uri gives no file path.
        assertFalse(feed.isFinishing());
    }

    @Test
    public void guestLikeOpensRegister() throws Exception {
        FeedActivity feed = openFeed();
        row(feed, 0).itemView.findViewById(R.id.btnLike).performClick();
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        // CLEAR_TOP is set on the register intent, and the server's like count below stays at 1.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(1, post("image_get.php", "photo_id", "12").getJSONArray("photos").getJSONObject(0).getInt("like_count"));
    }

    @Test
    public void followFromAProfileShowsInGetFollowAndInTheFollowedUsersNotifications() throws Exception {
        signIn(3, "carol", "Carol Cole");
        FeedActivity feed = openFeed();
        // The poster of the newest photo, Bob.
        row(feed, 0).itemView.findViewById(R.id.ivUserProfileLink).performClick();
        // The profile's owner is user 2.
        UserProfileActivity profile = AppHarness.next(feed, UserProfileActivity.class);
        final TextView follow = (TextView) profile.findViewById(R.id.btnFollow);
        // The label reads Follow once the server has said user 3 does not yet follow user 2.
        AppHarness.await(() -> "Follow".equals(follow.getText().toString()));
        follow.performClick();
        // The label flips to Following after the follow request.
        AppHarness.await(() -> "Following".equals(follow.getText().toString()));
        JSONArray following = post("get_follow.php", "logined_user_id", "3", "current_user_id", "3").getJSONArray("follow");
        assertEquals(2, following.length());
        // User 3 now follows two users, the second being user 2, just followed.
        assertEquals(2, following.getJSONObject(1).getInt("user_id"));

        // Switches the session to user 2 to see the notification from the other side.
        signIn(2, "bob", "Bob Baker");
        MainActivity home = home(null).get();
        final TextView badge = (TextView) ((NavigationView) home.findViewById(R.id.vNavigation)).getMenu()
                .findItem(R.id.menu_notification).getActionView();
        // The notification item's action view is a badge; it shows one unread notification.
        AppHarness.await(() -> "1".equals(badge.getText().toString()));
        drawerItem(home, R.id.menu_notification);
        NotificationActivity notifications = AppHarness.next(home, NotificationActivity.class);
        final ListView list = (ListView) notifications.findViewById(R.id.notListView);
        AppHarness.await(() -> list.getAdapter().getCount() == 1);
        NotificationAdapter.NotificationItem note = (NotificationAdapter.NotificationItem) list.getAdapter().getItem(0);
        // The notification names user 3 as its source and is of type follow.
        assertEquals(3, note.userId);
        assertEquals("Carol Cole started following you", note.notificationText);
        assertEquals("follow", note.itemType);
    }

    @Test
    public void followersAndFollowingListsOfAProfileFlipTheFollowButtonAndKeepItOnRedraw() throws Exception {
        signIn(3, "carol", "Carol Cole");
        // Opens user 2's profile directly, with the profile-id extra.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(context, UserProfileActivity.class).putExtra(UserProfileActivity.ARG_PROFILE_USER_ID, 2)).setup().get();
        final TextView followers = (TextView) profile.findViewById(R.id.tvFollowers);
        AppHarness.await(() -> "2 followers".equals(followers.getText().toString()));
        followers.performClick();
        FollowersPageActivity page = AppHarness.next(profile, FollowersPageActivity.class);
        final ListView list = (ListView) page.findViewById(R.id.notListView);
        // Both rows must also be laid out as child views, since the buttons are read by child
        // index.
        AppHarness.await(() -> list.getCount() == 2 && list.getChildCount() == 2);
        // Bob's followers: Alice, whom Carol follows, and Dave, whom she does not.
        assertEquals("Following", ((TextView) list.getChildAt(0).findViewById(R.id.btnFollow)).getText().toString());
        final TextView dave = (TextView) list.getChildAt(1).findViewById(R.id.btnFollow);
        assertEquals("Follow", dave.getText().toString());
        dave.performClick();
        AppHarness.await(() -> "Following".equals(dave.getText().toString()));
        // Following the second row's user raises user 3's follow list from one to two.
        assertEquals(2, post("get_follow.php", "logined_user_id", "3", "current_user_id", "3").getJSONArray("follow").length());
        // The label must survive a redraw, so it comes from the data and not only from the click.
        assertEquals("Following", redrawnLabel(list, 1));

        // Whom Bob follows: Alice, whom Carol then unfollows.
        profile.findViewById(R.id.tvFollowing).performClick();
        // The list of users that user 2 follows has one row.
        final ListView following = (ListView) AppHarness.next(profile, FollowPageActivity.class).findViewById(R.id.notListView);
        AppHarness.await(() -> following.getChildCount() == 1);
        final TextView alice = (TextView) following.getChildAt(0).findViewById(R.id.btnFollow);
        alice.performClick();
        AppHarness.await(() -> "Follow".equals(alice.getText().toString()));
        // Unfollowing drops user 3's follow list back to one, and the label stays Follow after a
        // redraw.
        assertEquals("Follow", redrawnLabel(following, 0));
        assertEquals(1, post("get_follow.php", "logined_user_id", "3", "current_user_id", "3").getJSONArray("follow").length());
    }

    /** The follow label of the row once the list has drawn its rows again. */
    private static String redrawnLabel(ListView list, int row) throws Exception {
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // A condition that is already true just lets the looper run the relayout before the label
        // is read.
        AppHarness.await(() -> true);
        return ((TextView) list.getChildAt(row).findViewById(R.id.btnFollow)).getText().toString();
    }

    @Test
    public void searchFindsAUserByPartOfTheName() throws Exception {
        FeedActivity feed = Robolectric.setupActivity(FeedActivity.class);
        // The search item of the feed's menu opens SearchActivity.
        shadowOf(feed).clickMenuItem(R.id.action_search_1);
        SearchActivity search = AppHarness.next(feed, SearchActivity.class);
        EditText field = (EditText) search.findViewById(R.id.etSearch);
        final ListView list = (ListView) search.findViewById(R.id.lvSearch);
        field.setText("arc");
        // Part of a name, arc, matches one user, id 1.
        AppHarness.await(() -> list.getCount() == 1);
        assertEquals(1, ((User) list.getItemAtPosition(0)).id);
        assertEquals("Alice Archer", ((TextView) list.getChildAt(0).findViewById(R.id.srchUserName)).getText().toString());
        // Tapping the row starts that user's profile with their id in the extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1, profile.getIntExtra(UserProfileActivity.ARG_PROFILE_USER_ID, -1));

        // An emptied field empties the list, and the list hears of it.
        field.setText("");
        // Lets the list take in the emptied adapter before it is counted.
        AppHarness.await(() -> true);
        assertEquals(0, list.getCount());
    }

    @Test
    public void ownProfileFromTheDrawerShowsItsPhotosAndACellOpensThePhoto() throws Exception {
        signIn(1, "alice", "Alice Archer");
        MainActivity home = home(null).get();
        // The signed-in header opens the user's own profile.
        drawerHeader(home).findViewById(R.id.vloginedMenuHeader).performClick();
        UserProfileActivity profile = AppHarness.next(home, UserProfileActivity.class);
        final RecyclerView grid = (RecyclerView) profile.findViewById(R.id.rvUserProfile);
        AppHarness.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        UserProfileAdapter adapter = (UserProfileAdapter) grid.getAdapter();
        // Own photos come newest first: 11, 7, 4, 1.
        int[] ids = {11, 7, 4, 1};
        for (int i = 0; i < ids.length; i++)
            assertEquals(ids[i], adapter.getFeedItems().get(i).photoid);
        // Photo paths come back as HOST plus the server's relative path.
        assertEquals(AppConfig.HOST + "data/photos/p11_android.jpg", adapter.getFeedItems().get(0).photoPath);
        assertEquals("4 posts", ((TextView) profile.findViewById(R.id.tvPosts)).getText().toString());
        assertEquals("2 followers", ((TextView) profile.findViewById(R.id.tvFollowers)).getText().toString());
        // No follow button on one's own profile.
        assertEquals(View.GONE, profile.findViewById(R.id.btnFollow).getVisibility());

        AppHarness.await(() -> grid.findViewHolderForAdapterPosition(0) != null);
        // Tapping a cell opens ImageActivity with that one photo in a one-row feed.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivPhoto).performClick();
        ImageActivity image = AppHarness.next(profile, ImageActivity.class);
        final RecyclerView rv = (RecyclerView) image.findViewById(R.id.rvFeed);
        AppHarness.await(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(11, ((FeedAdapter) rv.getAdapter()).getFeedItems().get(0).id);
    }

    @Test
    public void ownerDeletesAPhotoFromTheMoreMenu() throws Exception {
        signIn(1, "alice", "Alice Archer");
        final FeedActivity feed = openFeed();
        // The delete goes with Alice's id and the device's key, which the server checks.
        AppHarness.await(() -> SessionManager.getUserKey(feed) != null);
        // Photo 12 is Bob's: no delete for Alice.
        row(feed, 0).itemView.findViewById(R.id.btnMore).performClick();
        // Photo 12 belongs to user 2, so user 1 gets no delete button for it.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btnDeletePhoto).getVisibility());
        // Dismissed so that getLatestDialog returns the next row's dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // Row 1 is photo 11, user 1's own.
        row(feed, 1).itemView.findViewById(R.id.btnMore).performClick();
        View delete = ShadowDialog.getLatestDialog().findViewById(R.id.btnDeletePhoto);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final FeedAdapter adapter = (FeedAdapter) ((RecyclerView) feed.findViewById(R.id.rvFeed)).getAdapter();
        AppHarness.await(() -> adapter.getItemCount() == 11);
        // Photo 10 moves up into row 1.
        assertEquals(10, adapter.getFeedItems().get(1).id);
        assertEquals(0, post("image_get.php", "photo_id", "11").getJSONArray("photos").length());
    }

    @Test
    public void pushDataMessagePostsANotificationThatOpensTheNotifications() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("title", "LorroLin");
        data.put("body", "Bob Baker started following you");
        data.put("user_icon", AppConfig.HOST + "data/profile/bob_tiny.jpg");
        // notId becomes the notification's id, which the lookup below uses.
        data.put("notId", "7");
        // A data-only message, handed straight to onMessageReceived.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender", data));

        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertNotNull(notification);
        assertEquals("LorroLin", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bob Baker started following you", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The large icon is loaded from the user_icon URL on the server.
        assertNotNull(notification.getLargeIcon());
        // Tapping the notification opens NotificationActivity.
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
