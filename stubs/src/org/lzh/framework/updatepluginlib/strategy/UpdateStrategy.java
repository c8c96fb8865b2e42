// Stand-in for the update-plugin library (org.lzh.framework.updatepluginlib): how an update is offered and installed.
package org.lzh.framework.updatepluginlib.strategy;

import org.lzh.framework.updatepluginlib.model.Update;

public interface UpdateStrategy {
    boolean isShowUpdateDialog(Update update);
    boolean isAutoInstall();
    boolean isShowDownloadDialog();
}
