/*
 * Wraps each subclass's layout inside a navigation drawer and fills the drawer's header and menu
 * depending on whether a session user is registered. setContentView inflates the drawer frame
 * first and puts the caller's layout into its content root. It then sets up the header and the
 * menu listener, and either styles the notification badge for a registered user or hides the
 * notification and logout entries. The toolbar's navigation button opens the drawer, and menu
 * picks lead to logout, notifications, sharing, the store page or a toast. onResume relaunches the
 * activity once whenever the shared Utils.isRefreshed flag is false.
 */
package com.lorrolin.socialnetwork.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrolin.common.CircleTransformation;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.common.Utils;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.utils.AppConfig;
import com.lorrolin.socialnetwork.utils.Helper;
import com.squareup.picasso.Picasso;

public class BaseDrawerActivity extends BaseActivity {
    DrawerLayout drawerLayout;
    NavigationView vNavigation;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private final static int REQUEST_INVITE = 0;
    /**
     * Pixel size read from a dimension resource in setContentView before setupHeader, so Picasso
     * can resize the header photo to a square of this size.
     */
    int avatarSize;
    String profilePhoto;
    /**
     * Assigned only in setupHeader's registered branch, so it stays null when no user is
     * registered.
     */
    private ImageView ivMenuUserProfilePhoto;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {

        // The drawer frame is inflated in place of the caller's layout, which is added into
        // flContentRoot a few lines below.
        super.setContentViewWithoutInject(R.layout.activity_drawer);

        avatarSize = (int) getResources().getDimension(R.dimen.global_menu_avatar_size);
        drawerLayout = findViewById(R.id.drawerLayout);
        vNavigation = findViewById(R.id.vNavigation);
        vNavigation.inflateHeaderView(R.layout.view_global_menu_header);

        ViewGroup contentRoot = findViewById(R.id.flContentRoot);
        // With attachToRoot true, the subclass layout becomes a child of the drawer's content
        // area, so bindViews and later findViewById calls on this activity can reach its views.
        LayoutInflater.from(this).inflate(layoutResID, contentRoot, true);
        bindViews();
        // Must run after the header is inflated above, because setupHeader reads header index
        // 0.
        setupHeader();
        setupListener();
        // Marks the first menu entry as checked, so it shows as the current item when the drawer
        // opens.
        vNavigation.getMenu().getItem(0).setChecked(true);

        if ( SessionManager.isRegestered(this))
        {
            // For a registered user, the notification item's action view is cast to a TextView,
            // styled bold in the accent color, and then handed to getUserNotification.
            TextView tv = (TextView) MenuItemCompat.getActionView(vNavigation.getMenu()
                    .findItem(R.id.menu_notification));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

            getUserNotification(tv);
        }
        else
        {
            // When no user is registered, only the notification and logout entries are hidden, and
            // every other entry stays as inflated.
            setNavMenuVisibility(false, vNavigation.getMenu());
        }

    }





    /**
     * Visits each top-level item and changes visibility only for the notification and logout ids,
     * leaving all other items untouched.
     */
    private void setNavMenuVisibility(boolean visible, Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.menu_notification) {
                menu.getItem(i).setVisible(visible);
                continue;
            }
            else if (menu.getItem(i).getItemId() == R.id.menu_logout) {
                menu.getItem(i).setVisible(visible);
                continue;
            }

        }
    }


    private void setupHeader() {
        // The header holds two alternative views: vloginedMenuHeader for a registered user and
        // vMenuHeader otherwise. Each branch shows one, hides the other and gives it its own click
        // action.
        View headerLayout = vNavigation.getHeaderView(0);
        if ( SessionManager.isRegestered(this))
        {
            headerLayout.findViewById(R.id.vMenuHeader).setVisibility(View.GONE);
            ivMenuUserProfilePhoto = headerLayout.findViewById(R.id.ivMenuUserProfilePhoto);
            TextView userName = headerLayout.findViewById(R.id.ivMenuUserProfileName);
            headerLayout.findViewById(R.id.vloginedMenuHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onGlobalMenuHeaderClick(view);
                }
            });
            headerLayout.findViewById(R.id.vloginedMenuHeader).setVisibility(View.VISIBLE);
            // The user is dereferenced without a null check, so this branch relies on isRegestered
            // having returned true just above.
            User user = SessionManager.getCurrentUser(this);
            userName.setText(user.username);
            profilePhoto = AppConfig.getUserPhoto(user.photoUrl, user.facebookID, "tiny");
            // A placeholder is shown while the image loads; the image is then scaled to an
            // avatarSize square, with centerCrop filling it and CircleTransformation cutting it to
            // a circle.
            Picasso.with(this)
                    .load(profilePhoto)
                    .placeholder(R.drawable.img_circle_placeholder)
                    .resize(avatarSize, avatarSize)
                    .centerCrop()
                    .transform(new CircleTransformation())
                    .into(ivMenuUserProfilePhoto);
        }
        else
        {
            headerLayout.findViewById(R.id.vloginedMenuHeader).setVisibility(View.GONE);
            headerLayout.findViewById(R.id.vMenuHeader).setVisibility(View.VISIBLE);
            headerLayout.findViewById(R.id.vMenuHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(BaseDrawerActivity.this, RegisterActivity.class);
                    // With CLEAR_TOP, if RegisterActivity is already in the task, the activities
                    // above it are removed and that instance comes to the front.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

        }
    }


    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        // getToolbar can return null when the layout has no toolbar, and in that case no
        // drawer-opening listener is attached.
        if (getToolbar() != null) {
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        }
    }



    @Override
    public void onResume() {
        // Utils.isRefreshed is a static flag shared across activities. The first drawer activity
        // to resume after it is reset sets it back to true and relaunches itself with the same
        // intent, so each reset triggers only one relaunch.
        if (!Utils.isRefreshed) {
            Utils.isRefreshed = true;
            // Restart current activity to refresh view
            finish();
            startActivity(getIntent());
        }
        super.onResume();
    }

    private void setupListener(){

        // Kept because inside the anonymous listener `this` refers to the listener, not the
        // activity.
        final BaseDrawerActivity outer = this;

        vNavigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // The drawer closes for every item, before the item is matched.
                drawerLayout.closeDrawer(Gravity.LEFT);

                if(menuItem.getItemId() == R.id.menu_logout){

                    Log.d("BaseDrawerActivity","menu: logout");
                    Helper.logoutUser(outer);
                    return true;
                }
                else if(menuItem.getItemId() == R.id.menu_notification){

                    Intent intent = new Intent(BaseDrawerActivity.this,NotificationActivity.class);
                    startActivity(intent);

                    return true;
                }
                else if(menuItem.getItemId() == R.id.share_friends) {

                    com.lorrolin.socialnetwork.utils.Utils.shareTextUrl(outer,getResources().getString(R.string.text_google_play_url_share_title),
                            com.lorrolin.common.AppConfig.GOOGLE_PLAY_URL+ getPackageName());

                    return true;
                }
                else if (menuItem.getItemId() == R.id.rate_us) {

                    onRateUsClicked();
                    return true;
                }
                else {
                    // Any unmatched id shows a toast but still returns true, so the item is still
                    // treated as selected.
                    Toast.makeText(getApplicationContext(), "Somethings Wrong", Toast.LENGTH_SHORT).show();
                    return true;
                }

            }
        });


    }
    /**
     * Finishing after the start keeps this screen out of the back stack behind the feed.
     */
    public void openFeed() {
        startActivity(new Intent(this, FeedActivity.class));
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    private void onRateUsClicked() {
        // The market: URI is handled only when a store app is installed. Otherwise startActivity
        // throws ActivityNotFoundException and the web page for the same package id is opened
        // instead. The fallback call itself is not guarded.
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
    private void openProfile(int userId) {
        // The start point is taken from the root view of the header photo. The x value is moved to
        // its horizontal center, so a root at x=0 with width 1080 gives x=540, while y stays at
        // the top edge.
        View view = ivMenuUserProfilePhoto.getRootView();
        int[] startingLocation = new int[2];
        view.getLocationOnScreen(startingLocation);
        startingLocation[0] += view.getWidth() / 2;
        UserProfileActivity.startUserProfileFromLocation(startingLocation, this, userId);
    }
    private void openProfile(View view, int userId) {
        // Same centering as the other overload, but measured on the view passed in.
        int[] startingLocation = new int[2];
        view.getLocationOnScreen(startingLocation);
        startingLocation[0] += view.getWidth() / 2;
        UserProfileActivity.startUserProfileFromLocation(startingLocation, this, userId);
    }
    /**
     * Closes the drawer first, then opens the current user's profile, animated from the clicked
     * header view.
     */
    public void onGlobalMenuHeaderClick(final View v) {
        drawerLayout.closeDrawer(Gravity.LEFT);
        User user = SessionManager.getCurrentUser(BaseDrawerActivity.this);
        openProfile(v, user.id);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_search) {

            Log.d("BaseDrawerActivity","onOptionsItemSelected: search");
            Intent intent = new Intent(BaseDrawerActivity.this, SearchActivity.class);
            startActivity(intent);

            return true;
        }
        // Every item, handled or not, reports as consumed, so super.onOptionsItemSelected is never
        // reached.
        return true;
    }
}
