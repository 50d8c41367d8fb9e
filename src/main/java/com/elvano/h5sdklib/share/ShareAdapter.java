/*
 * Turns a JSON array of share-channel codes into the cells of the share grid, keeping only integer
 * codes 1 through 5 in their original order. getView either builds a new cell or reuses a recycled
 * one through its ItemViewTag. A new cell is a RelativeLayout holding an icon and a label, sized
 * by SharePageSize. Each cell then gets the drawable h5sdk_shareicon_<code> and the label from
 * ShareName.getTypeName. A tap on either the icon or the label passes that same name to the
 * listener from setOnItemClickListener, and taps before a listener is set are ignored.
 */
package com.elvano.h5sdklib.share;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<Integer> shareTypes;
	private OnItemClickListener onItemClickListener;
	
	/**
	 * Holder stored as the cell's tag so a recycled cell can reach its two children without
	 * rebuilding them.
	 */
	class ItemViewTag {

		private ImageView iconAdd;
		private TextView textView;

		public ItemViewTag(ImageView iconAdd, TextView textView) {
			this.iconAdd = iconAdd;
			this.textView = textView;
		}
	}
	
	/**
	 * A non-integer entry throws JSONException and is skipped after its stack trace is printed,
	 * and out-of-range codes are dropped too: for example [2, 7, "x", 5] yields [2, 5].
	 */
	public ShareAdapter(Activity activity,JSONArray types) {
		this.activity = activity;
		shareTypes = new ArrayList<Integer>();
		for(int i=0;i<types.length();i++){
			try {
				if(types.getInt(i)>=1&&types.getInt(i)<=5){
					shareTypes.add(types.getInt(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public int getCount() {
		return shareTypes.size();
	}

	public Integer getItem(int position) {
		return shareTypes.get(position);
	}

	/**
	 * The position serves as the id, since codes can repeat and are not unique keys.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag = null;
		View gview = null;
		// The whole view tree is built only when the grid offers no recycled view; otherwise the
		// existing children are reused from the tag.
		if (convertView == null) {
			AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(SharePageSize.getShareItemSize(activity).x, SharePageSize.getShareItemSize(activity).y);
			RelativeLayout relativeLayout = new RelativeLayout(activity);
			relativeLayout.setLayoutParams(itemParams);
			
			ImageView iconAdd = new ImageView(activity);
			RelativeLayout.LayoutParams iconAddParams = new RelativeLayout.LayoutParams(SharePageSize.getShareImageSize(activity).x, SharePageSize.getShareImageSize(activity).y);
			iconAddParams.setMargins(SharePageSize.getShareItemImageMargin(activity).x, SharePageSize.getShareItemImageMargin(activity).y, 0, 0);
			iconAdd.setLayoutParams(iconAddParams);			
			relativeLayout.addView(iconAdd);
			
			TextView textView = new TextView(activity);
			RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(SharePageSize.getShareTextViewSize(activity).x, SharePageSize.getShareTextViewSize(activity).y);
			textViewParams.setMargins(SharePageSize.getShareTextViewMargin(activity).x, SharePageSize.getShareTextViewMargin(activity).y, 0, 0);
			textView.setLayoutParams(textViewParams);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(7);
			textView.setGravity(Gravity.CENTER);
			relativeLayout.addView(textView);
			
			gview = relativeLayout;
			viewTag = new ItemViewTag(iconAdd, textView);
			gview.setTag(viewTag);
		} else {
			gview = convertView;
			viewTag = (ItemViewTag) gview.getTag();
		}

		// Listeners are replaced on every bind so the captured position matches the row now shown;
		// a recycled cell would otherwise report the row it first displayed.
		viewTag.iconAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(ShareName.getTypeName(shareTypes.get(position)));
				}
			}
		});
		viewTag.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(ShareName.getTypeName(shareTypes.get(position)));
				}
			}
		});
		
		// getIdentifier returns 0 when no drawable has this name, and setBackgroundResource(0)
		// leaves the icon with no background.
		int iconId = activity.getResources().getIdentifier("h5sdk_shareicon_" + shareTypes.get(position), "drawable", activity.getPackageName());
		viewTag.iconAdd.setBackgroundResource(iconId);
		viewTag.textView.setText(ShareName.getTypeName(shareTypes.get(position)));

		return gview;
	}
	
	public void setOnItemClickListener(OnItemClickListener li) {
		onItemClickListener = li;
	}

	/**
	 * Receives the channel name as returned by ShareName.getTypeName, not the numeric code.
	 */
	public interface OnItemClickListener {
		public void onItemClick(String shareName);
		
	}
}
