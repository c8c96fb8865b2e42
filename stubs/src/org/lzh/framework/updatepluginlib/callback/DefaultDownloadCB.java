// Stand-in for the update-plugin library (org.lzh.framework.updatepluginlib): download results, with what is being downloaded.
package org.lzh.framework.updatepluginlib.callback;

import android.app.Activity;

import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.model.Update;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class DefaultDownloadCB {
    private UpdateBuilder builder;
    private Update update;
    private Reference<Activity> actRef;

    public void init(UpdateBuilder builder, Update update, Activity activity) {
        this.builder = builder;
        this.update = update;
        actRef = new WeakReference<Activity>(activity);
    }
    public void onUpdateError(int code, String errorMsg) {}
    public UpdateBuilder getBuilder() { return builder; }
    public Update getUpdate() { return update; }
    public Reference<Activity> getActRef() { return actRef; }
}
