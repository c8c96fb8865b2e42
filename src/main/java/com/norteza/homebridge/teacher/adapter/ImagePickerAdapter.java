/*
 * Shows a grid of image paths, each with a checkbox, and lets the user tick at most checkCount of
 * them. Ticked positions live in checkedList. Each checkbox carries its row's position as a tag
 * that is reset on every bind, so the single click listener created per recycled view updates the
 * right position. After every click the optional listener gets the new number of ticked images,
 * and getCheckedImgList turns the stored positions back into paths.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ImagePickerAdapter extends BaseAdapter {
	private Context ctx;
	private List<String> imageList;
	private int checkCount = 0;
	/**
	 * Positions into imageList, not paths; the HashSet keeps each position once.
	 */
	private HashSet<Integer> checkedList = new HashSet<Integer>();
	private OnCountChangeListener listener;

	/**
	 * The result follows HashSet iteration order, not the order the boxes were ticked. Every
	 * stored position must still be valid in imageList when this runs.
	 */
	public ArrayList<String> getCheckedImgList() {
		ArrayList<String> result = new ArrayList<String>();
		for (Integer p : checkedList) {
			result.add(imageList.get(p));

		}
		return result;
	}

	public OnCountChangeListener getListener() {
		return listener;
	}

	public void setListener(OnCountChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * count is the most images that may be ticked; with 0, every tick is undone with a toast.
	 */
	public ImagePickerAdapter(Context context, List<String> images, int count) {
		this.ctx = context;
		this.imageList = images;
		this.checkCount = count;
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public String getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.image_picker_item, null, false);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.image_picker_item_checkbox);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.image_picker_item_image);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					boolean isChecked = cb.isChecked();
					if (isChecked) {
						// At the cap the tick is refused: a toast names the limit and the box is
						// unticked again, so the view matches checkedList.
						if (checkedList.size() < checkCount) {
							checkedList.add((Integer) cb.getTag());
						} else {
							UIHelper.ToastMessage(ctx, "你最多只能选择" + checkCount
									+ "张照片");
							cb.setChecked(false);
						}

					} else {
						checkedList.remove((Integer) cb.getTag());
					}

					// Called for refused ticks too, with the unchanged size.
					if (listener != null) {
						listener.OnCountChange(checkedList.size());
					}

				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Retagged before setChecked so the shared click listener reads this row's position.
		// setChecked does not fire a click listener, so restoring the state here leaves
		// checkedList unchanged.
		holder.checkBox.setTag(position);
		ImageLoader.getInstance().displayImage(getItem(position),
				holder.imageView);
		holder.checkBox.setChecked(checkedList.contains(position));

		return convertView;
	}

	private class ViewHolder {
		CheckBox checkBox;
		ImageView imageView;
	}

	public interface OnCountChangeListener {
		void OnCountChange(int count);
	}
}
