/*
 * Shows a grid of article images and opens a zoom dialog on tap, passing the tapped position, the
 * full image list and the title so the dialog can show that image among the others.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.ArticleImage;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private Context ctx;
    protected ArrayList<ArticleImage> imgList;
    private String title;

    public GridViewAdapter(Context context, List<ArticleImage> images, String title) {
        ctx = context;
        // Copies the caller's list, so later changes to it do not reach this adapter unless
        // imgList itself is changed.
        imgList = new ArrayList<ArticleImage>(images);
        this.title = title;
    }

    @Override
    public int getCount() {

        return imgList.size();
    }

    @Override
    public ArticleImage getItem(int position) {
        return imgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.night_item, null, false);
            imageView = (ImageView) convertView.findViewById(R.id.ItemImage);
            // The cell's tag holds the ImageView itself, while the ImageView's own tag holds the
            // position.
            convertView.setTag(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UIHelper.ShowImageZoomDialogObject(ctx, (Integer) v.getTag(), imgList, title);
                }
            });
        } else {
            imageView = (ImageView) convertView.getTag();
        }
        // Updated on every bind so the listener, made only at inflation, opens the position the
        // recycled cell now shows.
        imageView.setTag(position);
        ImageLoader.getInstance().displayImage(getItem(position).getUrl(), imageView);
        return convertView;
    }
}
