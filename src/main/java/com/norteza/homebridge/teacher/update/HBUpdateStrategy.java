/*
 * Update plugin policy: always show the update dialog for a found version, show download progress,
 * and leave installing to the user.
 */
package com.norteza.homebridge.teacher.update;

import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.strategy.UpdateStrategy;

/**
 * 有新版本时弹出更新提示，下载时显示进度，下载后由用户安装
 */
public class HBUpdateStrategy implements UpdateStrategy {
	@Override
	public boolean isShowUpdateDialog(Update update) {
		return true;
	}

	@Override
	public boolean isAutoInstall() {
		return false;
	}

	@Override
	public boolean isShowDownloadDialog() {
		return true;
	}
}
