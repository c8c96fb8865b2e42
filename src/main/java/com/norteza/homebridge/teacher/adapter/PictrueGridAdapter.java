/*
 * Shows a grid of picked image paths, each with a delete button, plus one extra add tile at the
 * end while fewer than count images are held. Taps go to the PictureItemClick listener: delete
 * passes the image's position taken from the button's tag, and add passes nothing. The adapter
 * only reports taps and never edits list itself.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norteza.homebridge.teacher.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PictrueGridAdapter extends BaseAdapter {
	private Context mContext;
	private PictureItemClick listener;
	private List<String> list;
	private int count;

	/**
	 * Nine images by default.
	 */
	public PictrueGridAdapter(Context context, List<String> imglist) {
		this(context, imglist, 9);
	}

	public PictrueGridAdapter(Context context, List<String> imglist, int count) {
		this.mContext = context;
		this.list = imglist;
		this.count = count;
	}

	@Override
	public int getCount() {
		// With 3 images and a count of 9 this gives 4 cells, the last one being the add tile. At 9
		// images it gives 9 cells and the add tile disappears.
		return list.size() < count ? list.size() + 1 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder item;
		if (convertView == null) {
			item = new ItemHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.picture_grid_item, null,false);
			item.imageView = (ImageView) convertView
					.findViewById(R.id.picture_grid_item_img);
			item.delButton = (ImageButton) convertView
					.findViewById(R.id.picture_grid_item_del);
			// One listener per inflated view; it takes the position from the button's tag, which
			// each image bind resets.
			item.delButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemDelete(Integer.valueOf(v.getTag()
								.toString()));
					}
				}
			});
			convertView.setTag(item);
		} else {
			item = (ItemHolder) convertView.getTag();
		}
		// 末尾的位置不显示删除按钮，显示添加图片
		if (list.size() != count && position == list.size()) {
			item.delButton.setVisibility(View.GONE);
			item.imageView.setImageResource(R.drawable.add_pics);
			// Taps on the add tile are ignored until a listener is set.
			item.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemAdd();
					}
				}
			});
		} else {
			// loadImageSync returns the decoded bitmap before getView goes on, so each image
			// cell's load happens inside the bind.
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
					list.get(position));
			item.imageView.setImageBitmap(bitmap);
			item.delButton.setVisibility(View.VISIBLE);
			// Stored for the shared delete listener, which parses it back from the tag's text.
			item.delButton.setTag(position);
			// Clears a listener left over from when this recycled view was the add tile.
			item.imageView.setOnClickListener(null);

		}
		return convertView;
	}

	public PictureItemClick getListener() {
		return listener;
	}

	public void setListener(PictureItemClick listener) {
		this.listener = listener;
	}

	public interface PictureItemClick {
		void onItemDelete(int position);// 删除照片

		void onItemAdd();// 增加照片
	}

	class ItemHolder {
		ImageView imageView;
		ImageButton delButton;
	}
}
