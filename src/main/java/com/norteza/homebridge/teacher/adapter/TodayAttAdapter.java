/*
 * Shows ArticleImage items as rows with the image, date, description, system and custom point
 * values, and favorite and share buttons. The buttons carry the bound ArticleImage in their tag
 * and hand it to the optional TodayAttListener. The image carries the row position and, when
 * tapped, opens a zoom dialog given that position and the whole backing list. Listeners are
 * attached once at inflation and read the tags that each bind rewrites, so recycled rows act on
 * the item they currently show. The points row is hidden when the image's author is of type
 * MASTER.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.ArticleImage;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TodayAttAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ArticleImage> mdata;
	/**
	 * Created once in the constructor from the context and reused for every inflation.
	 */
	private LayoutInflater inflater;
	/**
	 * Optional; while null, taps on the favorite and share buttons do nothing.
	 */
	private TodayAttListener listener;
	
	public void setListener(TodayAttListener listener) {
		this.listener = listener;
	}

	public interface TodayAttListener{
		/**
		 * 收藏操作
		 * 
		 * @param aticleID  文章id
		 * @param tmID  图片id
		 */
		public void onFavClick(int aticleID, int tmID);
		
		/**
		 * 分享操作
		 * 
		 * @param am  要分享的图片
		 */
		public void onShareClick(ArticleImage am);
	}
	
	public TodayAttAdapter(Context context, ArrayList<ArticleImage> list) {
		this.mContext = context;
		this.mdata = list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mdata.size();
	}

	@Override
	public ArticleImage getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; rows are identified only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Views are looked up and listeners attached only for newly inflated rows; recycled rows
		// get their holder back from the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.today_attlist_item, null);
			
			holder = new Holder();
			holder.date = (TextView) convertView.findViewById(R.id.today_att_item_date);
			holder.desc = (TextView) convertView.findViewById(R.id.today_att_item_desc);
			holder.fav = (Button) convertView.findViewById(R.id.today_att_item_fav);
			holder.img = (ImageView) convertView.findViewById(R.id.today_att_item_img);
			holder.share = (Button) convertView.findViewById(R.id.today_att_item_share);
			holder.cuspoint = (TextView) convertView.findViewById(R.id.today_att_item_cuspoint);
			holder.syspoint = (TextView) convertView.findViewById(R.id.today_att_item_syspoint);
			
			holder.pointLinear = (LinearLayout) convertView.findViewById(R.id.today_att_point_linear);
			
			holder.fav.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						ArticleImage tm = (ArticleImage) v.getTag();
						// Sends only the two ids the callback needs: the article id and the image
						// id.
						listener.onFavClick(tm.getArticleId(), tm.getId());
					}
				}
			});
			
			holder.share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						ArticleImage tm = (ArticleImage) v.getTag();
						listener.onShareClick(tm);
					}
				}
			});
			
			holder.img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands the dialog the tapped position together with the full backing list,
					// not just this item.
					UIHelper.ShowImageZoomDialogObject(mContext, (Integer)v.getTag(), mdata);
				}
			});
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		ArticleImage am = getItem(position);
		
		// Every item needs a non-null author user here. Visibility is set in both branches so that
		// a recycled row does not keep the previous item's choice.
		if(am.getAuthorUser().getType() == User.UserType.MASTER){
			holder.pointLinear.setVisibility(View.GONE);
		}else{
			holder.pointLinear.setVisibility(View.VISIBLE);
		}
		
		String url = am.getUrl();
		// This position is what the image click listener reads back.
		holder.img.setTag(position);
		ImageLoader.getInstance().displayImage(url, holder.img);
		
		holder.date.setText(am.getTime());
		holder.desc.setText(am.getImgDes());
		
		// Both buttons are retagged on every bind, so a recycled row's buttons report the item now
		// displayed.
		holder.fav.setTag(am);
		holder.share.setTag(am);
		
		// Concatenating with "" turns the value into text; if the value is an int, passing it
		// straight to setText would select the overload that takes a string resource id.
		holder.syspoint.setText(""+am.getSysPoint());
		holder.cuspoint.setText(""+am.getCusPoint());
		
		return convertView;
	}
	
	private class Holder{
		private TextView date, desc, syspoint, cuspoint;
		private ImageView img;
		private Button fav, share;
		private LinearLayout pointLinear;
	}

}
