/*
 * Backs the notification list in NotificationActivity. The caller adds and clears NotificationItem
 * rows, and getView binds each one to a recycled row showing the sender's circular avatar, name
 * and notification text. Tapping the avatar or the name opens that user's profile. Any itemType
 * other than "follow" also gets a square thumbnail loaded from imagePath, which opens
 * ImageActivity with iamgeId under ARG_PHOTO_ID; "follow" rows hide the thumbnail.
 */
package com.lorrolin.socialnetwork.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolin.common.CircleTransformation;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.activity.ImageActivity;
import com.lorrolin.socialnetwork.activity.NotificationActivity;
import com.lorrolin.socialnetwork.activity.UserProfileActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {
    /**
     * The extra key ImageActivity is started with; it carries the row's iamgeId.
     */
    public static final String ARG_PHOTO_ID = "photo_id";
    private final NotificationActivity activity;
    private ArrayList<NotificationItem> list = new ArrayList<NotificationItem>();


    public NotificationAdapter(NotificationActivity activity) {
        this.activity = activity;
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
        // The id is the position, so it follows the row's place in the list rather than the
        // notification.
        return position;
    }

    /**
     * Appends only; the caller calls notifyDataSetChanged to refresh the list.
     */
    public void addNotificationItem(final NotificationItem item) {
        list.add(item);
    }

    /**
     * Index-based removal, so an out-of-range position throws IndexOutOfBoundsException.
     */
    public void removeNotificationItems(int position) {
        list.remove(position);
    }

    /**
     * Hands out the backing list itself, so changes to it reach the adapter directly.
     */
    public List<NotificationItem> getNotificationItems() {
        return list;
    }

    public void clearNotificationItems() {
        list.clear();
    }

    /**
     * Looked up once per inflated row and kept as the view's tag, so a recycled row binds without
     * searching its children.
     */
    static class ViewHolder {
        public ViewHolder(View v) {
            notUserProfile = v.findViewById(R.id.notUserProfile);
            notUserName = v.findViewById(R.id.notUserName);
            notText = v.findViewById(R.id.notText);
            notImage = v.findViewById(R.id.notImage);
        }

        ImageView notUserProfile;
        TextView notUserName;
        TextView notText;
        ImageView notImage;
    }

    /**
     * The profile opens from the tapped view's horizontal center, for example x=200 for a view at
     * x=170 that is 60 wide, and the transition animation is turned off.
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
        final NotificationItem notification = (NotificationItem) getItem(position);
        // Only a null view is inflated and given a holder; a recycled view is trusted to carry one
        // from an earlier pass.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.notificaton_listview_item, parent,
                    false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The search avatar dimension is used for both the avatar and the thumbnail, so both are
        // square at the same pixel size.
        final int avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.search_avatar_size);
        Picasso.with(activity).load(notification.userPhotoPath)
                .placeholder(R.drawable.img_circle_placeholder)
                .resize(avatarSize, avatarSize)
                .centerCrop()
                .transform(new CircleTransformation())
                .into(holder.notUserProfile);

        holder.notUserName.setText(notification.userName);
        holder.notText.setText(notification.notificationText);
        // Both listeners are set again on every bind, so a recycled row opens the profile of its
        // current notification.
        holder.notUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(v, notification.userId);
            }
        });
        holder.notUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(v, notification.userId);
            }
        });
        // itemType must be non-null, since equals is called on it. Setting GONE in the else branch
        // matters because a recycled row from a photo notification would otherwise keep its
        // thumbnail.
        if (!notification.itemType.equals("follow")) {
            // Unlike the avatar, there is no placeholder or circle transform, only a
            // center-cropped square.
            Picasso.with(activity).load(notification.imagePath)
                    .resize(avatarSize, avatarSize)
                    .centerCrop()
                    .into(holder.notImage);
            holder.notImage.setVisibility(View.VISIBLE);
            holder.notImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The int iamgeId goes into the intent under ARG_PHOTO_ID.
                    activity.startActivity(new Intent(activity, ImageActivity.class).putExtra(ARG_PHOTO_ID, notification.iamgeId));
                }
            });
        } else
            holder.notImage.setVisibility(View.GONE);
        return view;
    }

    /**
     * Row data set by the caller. itemType decides whether a thumbnail is shown, and imagePath and
     * iamgeId are read only when itemType is not "follow".
     */
    public static class NotificationItem {
        public String userPhotoPath;
        public String userName;
        public String notificationText;
        public String imagePath;
        public String itemType;
        public int userId;
        public int iamgeId;
    }
}
