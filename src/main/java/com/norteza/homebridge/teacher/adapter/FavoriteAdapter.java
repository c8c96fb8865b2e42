/*
 * Lists favorite images with a name, description, time and thumbnail, loading the thumbnail
 * through Universal Image Loader. Tapping a thumbnail opens a zoom dialog for that entry's url,
 * while the row itself only shows the thumb image.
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
import com.norteza.homebridge.teacher.bean.FavoriteImage;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

    private Context ctx;
    private List<FavoriteImage> imageList;

    public FavoriteAdapter(Context context, List<FavoriteImage> images) {
        ctx = context;
        imageList = images;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public FavoriteImage getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.favorite_item, null, false);
            holder = new ViewHolder();
            holder.desc = (TextView) convertView.findViewById(R.id.favorite_item_desc);
            holder.imageView = (ImageView) convertView.findViewById(R.id.favorite_item_Image);
            holder.name = (TextView) convertView.findViewById(R.id.favorite_item_name);
            holder.time = (TextView) convertView.findViewById(R.id.favorite_item_time);
            // Made once per inflated row; the position it uses comes from the image view's tag,
            // which is reset on every bind, so a recycled row opens the entry it currently shows.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the entry in imageList by that position and shows its url, not the
                    // thumb shown in the row.
                    UIHelper.showImageZoomDialog(ctx,imageList.get((Integer) v.getTag()).getUrl());
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FavoriteImage image = getItem(position);
        holder.time.setText(image.getTime());
        holder.name.setText(image.getName());
        holder.desc.setText(image.getDesc());
        ImageLoader.getInstance().displayImage(image.getThumb(), holder.imageView);
        // Stored as an Integer so the click listener can cast it back; it indexes imageList, so it
        // must match that list's order.
        holder.imageView.setTag(position);
        return convertView;
    }

    /**
     * Per-row holder saved in the view's tag to avoid repeated view lookups on each bind.
     */
    private class ViewHolder {
        ImageView imageView;


        TextView desc;
        TextView time;
        TextView name;
    }
}
