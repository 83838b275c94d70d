/*
 * Feeds image items to a list-style widget. Each row loads the item's picture URL into a
 * SmartImageView with wnd_back as both fallback images. Tapping the row opens NewsDetail with that
 * item's url, time and title. Rows are reused when the widget supplies a convertView.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.imageview.SmartImageView;
import com.example.model.VenueDetailPagerModel;
import com.example.newjowinway.NewsDetail;
import com.example.newjowinway.R;

import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<VenueDetailPagerModel> imageList;
	private LayoutInflater mInflater;

	public ImageAdapter(Context c, List<VenueDetailPagerModel> imageList) {
		mContext = c;
		this.imageList = imageList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// An empty list gives 0, the same as its size.
		return imageList.isEmpty() ? 0 : imageList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the model.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_item, null);
		}

		SmartImageView iv = (SmartImageView) convertView.findViewById(R.id.home_imgView);
		if (!imageList.isEmpty()) {
			iv.setImageUrl(imageList.get(position).getPic(), R.mipmap.wnd_back, R.mipmap.wnd_back);

			// A reused row gets a new listener here, so a tap always refers to the position drawn
			// last.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any exception while building or starting the intent is caught and dropped,
					// so the tap then does nothing.
					try {
						Intent it = new Intent(mContext, NewsDetail.class);
						it.putExtra("url", imageList.get(position).getUrl());
						it.putExtra("time", imageList.get(position).getTime());
						it.putExtra("title", imageList.get(position).getTitle());
						mContext.startActivity(it);
					} catch (Exception e) {
					}

				}
			});
		}
		return convertView;
	}

}
