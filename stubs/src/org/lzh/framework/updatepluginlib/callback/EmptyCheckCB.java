// Stand-in for the update-plugin library (org.lzh.framework.updatepluginlib): results of an update check.
package org.lzh.framework.updatepluginlib.callback;

public class EmptyCheckCB {
    public void noUpdate() {}
    public void onUserCancel() {}
    public void onCheckError(int code, String errorMsg) {}
}
