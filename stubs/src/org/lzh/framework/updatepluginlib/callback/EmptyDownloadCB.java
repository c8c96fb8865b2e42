// Stand-in for the update-plugin library (org.lzh.framework.updatepluginlib): a download callback that does nothing.
package org.lzh.framework.updatepluginlib.callback;

public class EmptyDownloadCB extends DefaultDownloadCB {}
