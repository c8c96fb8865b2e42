/*
 * Binds articles to timeline rows showing author name, content, time, title and an optional
 * thumbnail. Rows are recycled through a TimeLineView holder kept as the row's tag. Every field is
 * rewritten on each bind, so recycled rows never show stale text. The thumbnail is fetched
 * asynchronously through Universal Image Loader.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.Article;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TimeLineListAdapter extends BaseAdapter {

	private Context context;
	private List<Article> ListData;
	
	public TimeLineListAdapter(Context ctx, List<Article> articles){
		super();
		this.context=ctx;
		this.ListData=articles;
	}
	
	@Override
	public int getCount() {
		return ListData.size();
	}

	@Override
	public Article getItem(int position) {
		return ListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must rely on position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeLineView tv;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.circle_item, null, false);
			tv = new TimeLineView();
			tv.author =(TextView)convertView.findViewById(R.id.circle_item_authorName);
			tv.content =(TextView)convertView.findViewById(R.id.circle_item_content);
			tv.thumb =(ImageView)convertView.findViewById(R.id.circle_item_thumbImg);
			tv.time =(TextView)convertView.findViewById(R.id.circle_item_time);
			tv.title =(TextView)convertView.findViewById(R.id.circle_item_title);	
			convertView.setTag(tv);
		}else{
			tv=(TimeLineView)convertView.getTag();
		}
		Article article=getItem(position);
		// Every article must have a non-null author user, or this call throws a
		// NullPointerException.
		tv.author.setText(article.getAuthorUser().getUserName());
		tv.content.setText(article.getContent());
		
		// Visibility is set on both branches because a recycled row may still carry the previous
		// article's state. Only a null thumb hides the view; an empty string is handed to the
		// loader.
		if(article.getThumb()==null){
			tv.thumb.setVisibility(View.GONE);
		}else{
			tv.thumb.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(article.getThumb(), tv.thumb);
		}
		
		tv.time.setText(article.getTime());
		tv.title.setText(article.getTitle());
		return convertView;
	}
	
	private class TimeLineView{
		public TextView author;
		public TextView title;
		public TextView content;
		public TextView time; //时间
		public ImageView thumb; //缩略图
	}

}
