/*
 * Resolves folders under the external storage root and appends request log lines to a file in one
 * of them.
 */
package com.norteza.homebridge.teacher.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

public class FileUtils {
	/**
	 * SD卡根目录下的文件夹，不存在时创建
	 */
	public static File getSaveFolder(String relPath) {
		File folder = new File(Environment.getExternalStorageDirectory(), relPath);
		folder.mkdirs();
		return folder;
	}

	/**
	 * 把接口请求的耗时、地址和参数追加到日志目录的request.txt
	 */
	public static void saveRequestInfo(String ms, String url, Map<String, Object> params) throws IOException {
		// The true argument opens the file for appending. Each line holds the date, the duration
		// with an "ms" suffix, the url and the map's toString, separated by tabs.
		FileWriter writer = new FileWriter(new File(getSaveFolder("homeBridge/teacher/Log"), "request.txt"), true);
		try {
			writer.write(StringUtils.toString(new Date()) + "\t" + ms + "ms\t" + url + "\t" + params + "\n");
		} finally {
			writer.close();
		}
	}
}
