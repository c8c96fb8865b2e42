// Stand-in for the update-plugin library (org.lzh.framework.updatepluginlib): the dialog for an update that must be installed.
package org.lzh.framework.updatepluginlib.creator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.model.Update;

public class DefaultNeedUpdateCreator {
    private UpdateBuilder builder;

    public void setBuilder(UpdateBuilder builder) { this.builder = builder; }

    public Dialog create(final Update update, final Activity activity) {
        return new AlertDialog.Builder(activity).setTitle(update.getVersionName()).setMessage(update.getUpdateContent())
                .setCancelable(false).setPositiveButton("更新", (d, w) -> builder.download(update, activity)).create();
    }
}
