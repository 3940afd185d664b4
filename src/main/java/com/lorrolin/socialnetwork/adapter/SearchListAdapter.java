/*
 * Shows user search results for SearchActivity. Results are added one User at a time into
 * filteredList, and getView binds each to a recycled row with a circular avatar and a display
 * name. The avatar URL comes from AppConfig.getUserPhoto using the user's photoUrl, facebookID and
 * the "tiny" size. filter empties the results and notifies the list view at once.
 */
package com.lorrolin.socialnetwork.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolin.common.CircleTransformation;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.activity.SearchActivity;
import com.lorrolin.socialnetwork.utils.AppConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {

	private ArrayList<User> filteredList = new ArrayList<User>();
    private SearchActivity activity;
    private Typeface typeface;

	public SearchListAdapter(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return filteredList.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids move when results are removed.
		return position;
	}

	/**
	 * Appends without notifying, unlike filter.
	 */
	public void addSearchItem(final User item) {
		filteredList.add(item);
	}

	/**
	 * Removes by index; an out-of-range position throws IndexOutOfBoundsException.
	 */
	public void removeSearchItems(int position) {
        filteredList.remove(position);
	}

	/**
	 * Returns the live result list, not a copy.
	 */
	public List<User> getSearchItems() {
		return filteredList;
	}

	public void clearSearchItems() {
        filteredList.clear();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A holder is built only for newly inflated rows; recycled rows keep the one set here,
		// which is why the getTag cast below works for both cases.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.search_user_listview_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.icon = view.findViewById(R.id.srchUserProfile);
			holder.name = view.findViewById(R.id.srchUserName);
			view.setTag(holder);
		}

		final User item = (User) getItem(position);
		final ViewHolder holder = (ViewHolder) view.getTag();

		final int avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.search_avatar_size);
		// Both photo sources and the "tiny" size go to AppConfig.getUserPhoto, which builds the
		// URL Picasso loads into a circle at the avatar size.
		Picasso.with(activity).load(AppConfig.getUserPhoto(item.photoUrl, item.facebookID, "tiny"))
				.placeholder(R.drawable.img_circle_placeholder)
				.resize(avatarSize, avatarSize)
				.centerCrop()
				.transform(new CircleTransformation())
				.into(holder.icon);
		// A null or empty name falls back to username, so a user with name "" and username "u1"
		// shows "u1".
		if (item.name != null && !"".equals(item.name)){
            holder.name.setText(item.name);
        }else{
            holder.name.setText(item.username);
		}
        return view;
	}

	/**
	 * Empties the results and notifies right away, so the list view redraws with zero rows; new
	 * results are then added with addSearchItem.
	 */
	public void filter(String charText) {
        filteredList.clear();
        notifyDataSetChanged();
    }


	/**
	 * Caches the avatar and name views of an inflated row and is kept as that row's tag.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView name;
    }
}
