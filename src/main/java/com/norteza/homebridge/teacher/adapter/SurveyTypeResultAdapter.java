/*
 * Shows survey results, one row per SurveyType, with the numbered item text, a progress bar and
 * the yes count. The bar is filled to the item's yes count out of its total count, and the count
 * is followed by "人". Each row also has an optional image. Rows are recycled through a ViewHolder
 * kept as the row's tag. An image click listener is attached once at inflation; it reads the
 * position that each bind stores in the image's tag and opens a zoom dialog for that item's URL.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.SurveyType;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class SurveyTypeResultAdapter extends BaseAdapter {
	private Context ctx;
	private List<SurveyType> list;
	public SurveyTypeResultAdapter(Context context,List<SurveyType> list){
		this.ctx=context;
		this.list = list;
	}
	
	
	
	public interface SurveyTypeAdapterListener{
		public void onClick(Button v,int position);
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
		// Every row reports id 0, so rows can only be told apart by position.
		return 0;
	}
	

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(ctx).inflate(R.layout.survey_type_result_item, null, false);
			holder = new ViewHolder();
			holder.surveyType_content= (TextView) convertView.findViewById(R.id.surveyType_text);
			holder.surveyType_yes = (TextView) convertView.findViewById(R.id.surveyType_yes);
			holder.surveyType_img = (ImageView) convertView.findViewById(R.id.surveyTypeImg);
			holder.survey_progress=(ProgressBar) convertView.findViewById(R.id.survey_progress);
			holder.clip_progress = (ImageView) convertView.findViewById(R.id.survey_clip_progress);
			// The clip image is hidden and the bar shown once at inflation; binding never changes
			// either, so every row, recycled or new, keeps this state.
			holder.clip_progress.setVisibility(View.GONE);
			
			holder.survey_progress.setVisibility(View.VISIBLE);
			
			holder.surveyType_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = (Integer) v.getTag();
					UIHelper.showImageZoomDialog(ctx, list.get(num).getUrl());
				}
			});
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		//绑定view的内容
		SurveyType survey = getItem(position);
		// Position 0 with contents "A" shows "1 : A", since position+1 is added as integers before
		// the concatenation.
		holder.surveyType_content.setText(position+1 + " : " + survey.getContents());
		// The max is set before the progress so that the maximum left over from a recycled row
		// does not clamp the new value. For example, count 20 and yes 5 fill a quarter of the bar.
		holder.survey_progress.setMax(survey.getCount());
		holder.survey_progress.setProgress(survey.getYes());
		
		holder.surveyType_yes.setText(survey.getYes()+"人");
		// Only a null URL hides the image here; an empty string still goes to the loader, whose
		// callbacks then hide the view.
		if(survey.getUrl()!=null){
			holder.surveyType_img.setVisibility(View.VISIBLE);
			// The tag is set only when the image is shown, which is the only case in which the
			// click listener can fire.
			holder.surveyType_img.setTag(position);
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
		}else{
			holder.surveyType_img.setVisibility(View.GONE);
		}
		
		
			
		return convertView;
	}
	
	

	private class ViewHolder{
		public TextView surveyType_content;
		public ImageView surveyType_img;
		public ProgressBar survey_progress;
		public TextView surveyType_yes;
		public ImageView clip_progress;
	}
	
}
