/*
 * Feeds a list view with survey items, one row per SurveyType, showing a 1-based number, the
 * item's text and an image loaded through Universal Image Loader. Rows are recycled through a
 * ViewHolder kept as the row's tag. Click listeners are attached once, when a row is inflated, and
 * read the row position from the clicked view's tag, which getView rewrites on every bind. Tapping
 * the "yes" view forwards that position to the optional SurveyTypeAdapterListener. Tapping the
 * image opens a zoom dialog for that item's URL.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.SurveyType;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class SurveyTypeAdapter extends BaseAdapter {
	private Context ctx;
	private List<SurveyType> list;
	private boolean imageShow=true;

	public SurveyTypeAdapter(Context context,List<SurveyType> list){
		this.ctx=context;
		this.list = list;
	}
	
	private SurveyTypeAdapterListener listener;
	
	public SurveyTypeAdapterListener getListener() {
		return listener;
	}

	public void setListener(SurveyTypeAdapterListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the 0-based position of the row whose "yes" view was tapped.
	 */
	public interface SurveyTypeAdapterListener{
		public void onClick(int num);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SurveyType getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0, so callers must identify rows by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up and listeners attached only for freshly inflated rows; recycled rows
		// reuse the holder from the tag, so listeners are never stacked.
		if(convertView==null){
			convertView = LayoutInflater.from(ctx).inflate(R.layout.survey_type_item, null, false);
			holder = new ViewHolder();
			holder.surveyType_num = (TextView) convertView.findViewById(R.id.surveyType_num);
			holder.surveyType_content= (TextView) convertView.findViewById(R.id.surveyType_content);
			holder.surveyType_yes = convertView.findViewById(R.id.surveyType_yes);
			holder.surveyType_img = (ImageView) convertView.findViewById(R.id.surveyType_img);
			
			holder.surveyType_yes.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// With no listener set, taps on the "yes" view are ignored.
					if(listener == null)
						return;
					// The tag is rewritten to the current position on each bind, so a recycled row
					// reports the position it now shows, not the one it was inflated for.
					int num = (Integer)v.getTag();
					listener.onClick(num);
					
				}
			});
			holder.surveyType_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = (Integer) v.getTag();
					// The item is looked up by index at tap time, so the URL comes from whatever
					// the list holds at that index then.
					UIHelper.showImageZoomDialog(ctx, list.get(num).getUrl());
				}
			});
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		//绑定view的内容
		SurveyType survey = getItem(position);
		// Integer addition runs before string concatenation, so position 2 shows "3 : ".
		holder.surveyType_num.setText(position+1 + " : ");
		holder.surveyType_content.setText(survey.getContents());
		holder.surveyType_yes.setTag(position);
		// Reset to visible before loading because a recycled row may have been hidden by an
		// earlier load callback.
		holder.surveyType_img.setVisibility(View.VISIBLE);
		holder.surveyType_img.setTag(position);
		// Both callbacks hide the image only when the URI is empty; a failed load of a non-empty
		// URI still leaves the view visible.
		ImageLoader.getInstance().displayImage(survey.getUrl(), holder.surveyType_img,new SimpleImageLoadingListener(){

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if(TextUtils.isEmpty(imageUri)){
					view.setVisibility(View.GONE);
				}else{
					view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				if(TextUtils.isEmpty(imageUri)){
					view.setVisibility(View.GONE);
				}else{
					view.setVisibility(View.VISIBLE);
				}
			}
		});
			
		return convertView;
	}

	private class ViewHolder{
		public TextView surveyType_num;
		public TextView surveyType_content;
		public ImageView surveyType_img;
		public View surveyType_yes;
	}
	
}
