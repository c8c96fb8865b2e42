/*
 * Stores string settings in a Java properties file named config inside the app's private config
 * directory, shared through one instance bound to the first Context it receives. Each write reads
 * the whole file, changes the copy in memory and writes the whole file back, and reads and writes
 * are synchronized on that instance so these steps do not interleave. The constants are the keys
 * callers pass to get and set, while getSharedPreferences goes to the default SharedPreferences
 * and never touches the file.
 */
package com.norteza.homebridge.teacher.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class AppConfig {

    private final static String APP_CONFIG = "config";

    public final static String CONF_COOKIE = "cookie";
	public final static String SP_KEY_QUITEMODE = "sp_key_quite";
	// 学校
	public final static String INSCHOOL = "inschool";

    public final static String CONF_TIMELINECOUNT = "timeline_unread";
    // 评估数量
    public final static String CONF_ASSESSCOUNT = "assesscount";
    // 调研数量
    public final static String CONF_SUREVYCOUNT = "surevy_unread";
    // 邀请数量
    public final static String CONF_RELATECOUNT = "relate_unread";
    // 聊天数量
    public final static String CONF_CHATCOUNT = "chat_unread";
    // 公告数量
    public final static String CONF_INFORM = "inform_unread";
    
    // 根据id标记消息
    public final static String CONF_MSGFORID = "msgforid";

	public static final String CONF_UID = "user.uid";
	public static final String CONF_USERNAME = "username";
	public static final String CONF_PWD = "pwd";

	public static final String POINTS = "points";
	public static final String CONF_JINGCAI = "jingcai";

	private Context mContext;
	private static AppConfig appConfig;

	/**
	 * Only the first Context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static synchronized AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
			appConfig.mContext = context;
		}
		return appConfig;
	}

	public String getCookie() {
		return get(CONF_COOKIE);
	}

	public String get(String key) {
		Properties props = get();
		// get() always returns an object, so null here means the key is absent or the file could
		// not be read.
		return (props != null) ? props.getProperty(key) : null;
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * A failure to open or parse the file is swallowed, so a missing file yields an empty
	 * Properties rather than an error.
	 */
	public synchronized Properties get() {
		FileInputStream fis = null;
		Properties props = new Properties();
		try {
			// 读取config目录下得config文件
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator
					+ APP_CONFIG);

			props.load(fis);
		} catch (Exception e) {
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	private void setProps(Properties p) {
		FileOutputStream fos = null;
		try {
			// 把config建在（自定义）app_config的目录下
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			File conf = new File(dirConf, APP_CONFIG);
			fos = new FileOutputStream(conf);

			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Merges rather than replaces: with the file holding a=1, b=2 and ps holding b=3, the stored
	 * result is a=1, b=3.
	 */
	public synchronized void set(Properties ps) {
		Properties props = get();
		props.putAll(ps);
		setProps(props);
	}

	public synchronized void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}

	/**
	 * Keys that are absent are ignored, and the file is rewritten even when nothing was removed.
	 */
	public synchronized void remove(String... key) {
		Properties props = get();
		for (String k : key)
			props.remove(k);
		setProps(props);
	}

}
