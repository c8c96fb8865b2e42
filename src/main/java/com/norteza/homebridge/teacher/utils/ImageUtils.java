/*
 * Image helpers: avatar display through ImageLoader, new temp JPEG paths in a temp folder on
 * external storage, and thumbnails made by decoding, shrinking and writing into such a temp file.
 */
package com.norteza.homebridge.teacher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.norteza.homebridge.teacher.bean.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	private static final int THUMBNAIL_SIZE = 1280;

	/**
	 * 显示用户头像（本地无此用户时保持原图），加载中、无地址或失败时显示该类用户的默认头像
	 */
	public static void changeLogoImage(User user, ImageView imageView) {
		if (user == null)
			return;
		// The user's default image resource is used for the loading, empty-URL and failure states
		// alike.
		int res = user.getUserImgRes();
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(res).showImageForEmptyUri(res).showImageOnFail(res).build();
		ImageLoader.getInstance().displayImage(user.getUserLogo(), imageView, options);
	}

	/**
	 * 新的临时图片文件路径（拍照、裁剪、压缩用）
	 */
	public static String getTempFileName() {
		try {
			return File.createTempFile("IMG_", ".jpg", FileUtils.getSaveFolder("homeBridge/teacher/temp")).getAbsolutePath();
		} catch (IOException e) {
			// An IOException is rethrown unchecked, so getImgThumbnailPath does not catch a
			// failure to create the temp file.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 把图片缩小到长边不超过1280并存为JPEG，返回新文件路径，无法读取时返回null
	 */
	public static String getImgThumbnailPath(Context context, String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first decode only fills outWidth and outHeight, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int max = Math.max(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Doubles the sample size while the decoded long side would still be at least 1280. For
		// 5000 px, 5000/2=2500 goes on and 5000/4=1250 stops, so the size stays 2 and decoding
		// gives about 2500 px.
		while (max / (opts.inSampleSize * 2) >= THUMBNAIL_SIZE)
			opts.inSampleSize *= 2;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null)
			return null;
		// Exact scaling then finishes the job: 2500 px gets a scale of 0.512, giving 1280. Images
		// already at most 1280 are written as decoded.
		float scale = (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1)
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
		String out = getTempFileName();
		try {
			FileOutputStream fos = new FileOutputStream(out);
			// Quality 80 JPEG. Any IOException ends in a null return.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			return out;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
