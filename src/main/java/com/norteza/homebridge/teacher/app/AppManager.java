/*
 * Tracks activities in a static stack that BaseActivity pushes in onCreate and removes in
 * onDestroy. AppExit finishes every tracked activity, empties the stack and kills the process.
 */
package com.norteza.homebridge.teacher.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束所有Activity并退出应用程序
	 */
	public void AppExit(Context context) {
		// Loops over a copy, so removeActivity calls that change the stack cannot disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
		// The process ends right after the activities are asked to finish, so their onDestroy
		// calls may not run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
