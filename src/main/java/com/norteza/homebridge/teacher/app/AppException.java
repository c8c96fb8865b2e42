/*
 * Wraps the app's failures in one checked exception tagged with a kind: HTTP status, network, JSON
 * parsing or database. The constructor is private, so each kind is built through its static
 * factory. makeToast turns the kind into a short user message and hands HTTP codes to ErrorTip.
 * getAppExceptionHandler builds an uncaught-exception handler that writes a crash report file,
 * then passes the crash on to the default handler that was set when it was built.
 */
package com.norteza.homebridge.teacher.app;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 应用程序异常：网络、数据解析、HTTP状态码、数据库
 */
public class AppException extends Exception {
	private final static byte TYPE_NETWORK = 1;
	private final static byte TYPE_JSON = 2;
	private final static byte TYPE_HTTP_CODE = 3;
	private final static byte TYPE_DATABASE = 4;

	private byte type;
	/**
	 * Carries a value only for HTTP errors; the other factories store 0.
	 */
	private int code;

	private AppException(byte type, int code, String message, Exception cause) {
		super(message, cause);
		this.type = type;
		this.code = code;
	}

	public static AppException http(int code, String body) {
		// The response body becomes the message, and there is no cause.
		return new AppException(TYPE_HTTP_CODE, code, body, null);
	}

	public static AppException network(Exception e) {
		// String.valueOf gives a non-null message; a null argument becomes the text "null".
		return new AppException(TYPE_NETWORK, 0, String.valueOf(e), e);
	}

	public static AppException json(Exception e) {
		return new AppException(TYPE_JSON, 0, String.valueOf(e), e);
	}

	public static AppException database(Exception e) {
		return new AppException(TYPE_DATABASE, 0, String.valueOf(e), e);
	}

	public int getCode() {
		return code;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		switch (type) {
		case TYPE_HTTP_CODE:
			ErrorTip.ErrorTips(ctx, code);
			break;
		case TYPE_NETWORK:
			Toast.makeText(ctx, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
			break;
		case TYPE_JSON:
			Toast.makeText(ctx, "数据解析异常", Toast.LENGTH_SHORT).show();
			break;
		// Database is the only kind left after the three cases above, so it is handled by default.
		default:
			Toast.makeText(ctx, "数据库异常", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 崩溃时把错误信息写入日志目录（由UploadLogService上传），再交给原来的处理器
	 */
	public static Thread.UncaughtExceptionHandler getAppExceptionHandler(final Context context) {
		// Read when the handler is built, so it is the default handler at that moment. Chaining to
		// it after writing the report keeps the earlier crash behaviour.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		return new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				try {
					// The file name has one-second resolution. FileWriter does not append, so a
					// second crash in the same second replaces the first report.
					String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
					File file = new File(FileUtils.getSaveFolder("homeBridge/teacher/Log"), "crash_" + time + ".txt");
					PrintWriter pw = new PrintWriter(new FileWriter(file));
					// context must be the AppContext application; otherwise the cast throws, the
					// catch below handles it, and no report is written.
					AppContext ac = (AppContext) context;
					pw.println("Time: " + time);
					pw.println("Version: " + ac.getPackageInfo().versionName + "(" + ac.getPackageInfo().versionCode + ")");
					pw.println("Android: " + Build.VERSION.RELEASE + "(" + Build.MODEL + ")");
					ex.printStackTrace(pw);
					pw.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (previous != null)
					previous.uncaughtException(thread, ex);
			}
		};
	}
}
