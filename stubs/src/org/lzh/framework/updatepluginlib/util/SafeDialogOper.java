// Stand-in for the update-plugin library (org.lzh.framework.updatepluginlib): shows a dialog only while its activity lives.
package org.lzh.framework.updatepluginlib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

public class SafeDialogOper {
    public static void safeShowDialog(Dialog dialog) {
        Context c = dialog.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        if (!(c instanceof Activity) || !((Activity) c).isFinishing()) dialog.show();
    }
}
