/*
 * Backs the list of users shown in FollowPageActivity. The caller fills and clears an in-memory
 * list of FollowItem rows, and getView binds each row to a recycled view that holds an avatar, a
 * name and a follow button. The button's label comes from isFollow. A tap sends a signed-out user
 * to RegisterActivity; for a signed-in user it calls Helper.follow or Helper.unFollow and flips
 * isFollow, so the row shows the new state when it is bound again. Taps on the avatar or the name
 * open that user's profile, and the id read at construction hides the button on the user's own
 * row.
 */
package com.lorrolin.socialnetwork.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolin.common.CircleTransformation;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.activity.FollowPageActivity;
import com.lorrolin.socialnetwork.activity.RegisterActivity;
import com.lorrolin.socialnetwork.activity.UserProfileActivity;
import com.lorrolin.socialnetwork.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FollowPageAdapter extends BaseAdapter {
    public static final String ARG_USER_ID = "user_id";
    private Helper helper = new Helper();
    private final FollowPageActivity activity;
    private ArrayList<FollowItem> list = new ArrayList<FollowItem>();
    /**
     * Id of the user signed in when the adapter was built, or 0 if nobody was signed in; each
     * row's userId is compared against it to hide the follow button.
     */
    int loginedUserId;

    public FollowPageAdapter(FollowPageActivity activity) {
        this.activity = activity;
        User user = SessionManager.getCurrentUser(activity);
        if (user != null)
            loginedUserId = user.id;
        else
            loginedUserId = 0;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift down by one for every row after a
        // removed one.
        return position;
    }

    /**
     * Only the backing list changes; the caller must call notifyDataSetChanged for the list view
     * to redraw.
     */
    public void addFollowItem(final FollowItem item) {
        list.add(item);
    }

    /**
     * Uses the int overload of ArrayList.remove, so this removes by index, and an out-of-range
     * position throws IndexOutOfBoundsException; no change notification is sent.
     */
    public void removeFollowItems(int position) {
        list.remove(position);
    }

    /**
     * Returns the backing list itself, so changes made through it show up in the adapter.
     */
    public List<FollowItem> getFollowItems() {
        return list;
    }

    public void clearFollowItems() {
        list.clear();
    }
    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; it is stored as
     * the row view's tag.
     */
    static class ViewHolder {
        public ViewHolder(View v) {
            userProfilePhoto = v.findViewById(R.id.userProfilePhoto);
            userName = v.findViewById(R.id.userName);
            btnFollow = v.findViewById(R.id.btnFollow);
        }

        ImageView userProfilePhoto;
        TextView userName;
        TextView btnFollow;
    }
    /**
     * Passes the tapped view's screen position, moved to its horizontal center, to the profile
     * screen, then turns off the activity transition animation. Example: a view at x=100 with
     * width 60 starts the profile from x=130, with y unchanged.
     */
    private void openProfile(View v, int userId) {
        final int[] startingLocation = new int[2];
        v.getLocationOnScreen(startingLocation);
        startingLocation[0] += v.getWidth() / 2;
        UserProfileActivity.startUserProfileFromLocation(startingLocation, activity, userId);
        activity.overridePendingTransition(0, 0);
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        final FollowItem followItem = (FollowItem) getItem(position);
        // A null view means there is no row to recycle, so a new one is inflated and its holder
        // attached as the tag; otherwise the holder from that earlier inflate is reused. Passing
        // attachToRoot false lets the list view add the row itself.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.follow_listview_item, parent,
                    false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final int avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.search_avatar_size);
        // Any nonzero isFollow counts as following, so both 1 and 2 show the following label.
        if (followItem.isFollow != 0)
            holder.btnFollow.setText(R.string.button_following);
        else
            holder.btnFollow.setText(R.string.button_follow);
        helper.correctColors(holder.btnFollow, activity);
        // The session is read at bind time, so the listener below sees the user as it was when
        // this row was last bound.
        final User user = SessionManager.getCurrentUser(activity);
        // A new listener replaces the old one on every bind, so a recycled button always acts on
        // the current row's item.
        holder.btnFollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user == null) {
                    Intent resultIntent = new Intent(activity, RegisterActivity.class);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(resultIntent);
                }else {
                    // The branch is chosen by the button's current label, not by isFollow: the
                    // follow label means follow, and any other label means unfollow.
                    if (holder.btnFollow.getText().equals(activity.getString(R.string.button_follow))) {
                        helper.follow(user.id, followItem.userId, holder.btnFollow, activity);
                        // Writing isFollow keeps the new state for the next time this row is bound
                        // after scrolling.
                        followItem.isFollow = 1;
                        holder.btnFollow.setPressed(true);
                        holder.btnFollow.setBackgroundResource(R.color.btn_send_pressed);
                        holder.btnFollow.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        helper.unFollow(user.id, followItem.userId, holder.btnFollow, activity);
                        followItem.isFollow = 0;
                        holder.btnFollow.setBackgroundResource(R.drawable.btn_following);
                        holder.btnFollow.setTextColor(Color.parseColor("#4aa5d4"));
                    }
                }
            }
        });
        // INVISIBLE rather than GONE keeps the button's layout space, so names line up across
        // rows. When signed out, loginedUserId is 0, so only a row with userId 0 is hidden.
        if (followItem.userId == loginedUserId)
            holder.btnFollow.setVisibility(View.INVISIBLE);
        else
            holder.btnFollow.setVisibility(View.VISIBLE);

        // Loads the avatar at the search avatar size, center-cropped and cut into a circle, with a
        // placeholder shown while loading; calling into on a reused ImageView replaces that view's
        // earlier request.
        Picasso.with(activity).load(followItem.userPhotoPath)
                .placeholder(R.drawable.img_circle_placeholder)
                .resize(avatarSize, avatarSize)
                .centerCrop()
                .transform(new CircleTransformation())
                .into(holder.userProfilePhoto);

        holder.userName.setText(followItem.userName);

        // The avatar and the name both open this row's user profile, and both listeners are reset
        // on every bind.
        holder.userProfilePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(v, followItem.userId);
            }
        });
        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(v, followItem.userId);
            }
        });
        return view;
    }

    /**
     * Plain row data filled in by the caller. A nonzero isFollow means the signed-in user already
     * follows userId; a tap on the row's button sets it to the state it asks for.
     */
    public static class FollowItem {
        public String userPhotoPath;
        public String userName;
        public int userId;
        public int isFollow;
    }
}
