// Stand-in for the update-plugin library (org.lzh.framework.updatepluginlib): one available version.
package org.lzh.framework.updatepluginlib.model;

public class Update {
    private String updateUrl, versionName, updateContent;
    private int versionCode;
    private boolean forced;

    public String getUpdateUrl() { return updateUrl; }
    public void setUpdateUrl(String updateUrl) { this.updateUrl = updateUrl; }
    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public String getUpdateContent() { return updateContent; }
    public void setUpdateContent(String updateContent) { this.updateContent = updateContent; }
    public boolean isForced() { return forced; }
    public void setForced(boolean forced) { this.forced = forced; }
}
