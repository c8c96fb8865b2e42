// Stand-in for the update-plugin library (org.lzh.framework.updatepluginlib): checks the configured URL, then downloads and installs.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.lzh.framework.updatepluginlib.callback.DefaultDownloadCB;
import org.lzh.framework.updatepluginlib.callback.EmptyCheckCB;
import org.lzh.framework.updatepluginlib.callback.EmptyDownloadCB;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.strategy.UpdateStrategy;
import org.lzh.framework.updatepluginlib.util.SafeDialogOper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * check fetches the configured URL on a background thread, parses the body with the configured
 * parser and compares its version code with the installed one. On the main thread it then calls
 * noUpdate, downloads at once, or asks in a dialog first, depending on the strategy. download
 * saves the APK to the external cache, or the internal cache if there is none. It then opens the
 * installer directly or after a dialog. Failures reach the matching callback, and fetch treats any
 * reply other than 200 as an error.
 */
public class UpdateBuilder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private EmptyCheckCB checkCB = new EmptyCheckCB();
    private DefaultDownloadCB downloadCB = new EmptyDownloadCB();

    public static UpdateBuilder create() { return new UpdateBuilder(); }
    public UpdateBuilder checkCB(EmptyCheckCB cb) { checkCB = cb; return this; }
    public UpdateBuilder downloadCB(DefaultDownloadCB cb) { downloadCB = cb; return this; }

    public void check(final Activity act) {
        final UpdateConfig config = UpdateConfig.getConfig();
        new Thread(() -> {
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                fetch(config.getUrl(), body);
                final Update u = config.getJsonParser().parse(body.toString("UTF-8"));
                final int installed = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
                main.post(() -> {
                    if (u == null || u.getVersionCode() <= installed) checkCB.noUpdate();
                    else if (!config.getStrategy().isShowUpdateDialog(u)) download(u, act);
                    else SafeDialogOper.safeShowDialog(new AlertDialog.Builder(act).setTitle(u.getVersionName())
                            .setMessage(u.getUpdateContent()).setCancelable(false)
                            .setPositiveButton("更新", (d, w) -> download(u, act))
                            .setNegativeButton("取消", (d, w) -> checkCB.onUserCancel()).create());
                });
            } catch (final Exception e) {
                main.post(() -> checkCB.onCheckError(-1, String.valueOf(e.getMessage())));
            }
        }).start();
    }

    public void download(final Update u, final Activity act) {
        downloadCB.init(this, u, act);
        final UpdateStrategy strategy = UpdateConfig.getConfig().getStrategy();
        final ProgressDialog progress = strategy.isShowDownloadDialog() ? ProgressDialog.show(act, null, "正在下载…") : null;
        File dir = act.getExternalCacheDir();
        final File apk = new File(dir != null ? dir : act.getCacheDir(), "update-" + u.getVersionCode() + ".apk");
        new Thread(() -> {
            Exception error = null;
            try {
                fetch(u.getUpdateUrl(), new FileOutputStream(apk));
            } catch (Exception e) {
                error = e;
            }
            final Exception err = error;
            main.post(() -> {
                if (progress != null) progress.dismiss();
                if (err != null) {
                    downloadCB.onUpdateError(-1, String.valueOf(err.getMessage()));
                    return;
                }
                final Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk),
                        "application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (strategy.isAutoInstall()) act.startActivity(install);
                else SafeDialogOper.safeShowDialog(new AlertDialog.Builder(act).setMessage("下载完成")
                        .setPositiveButton("安装", (d, w) -> act.startActivity(install)).create());
            });
        }).start();
    }

    private static void fetch(String url, OutputStream out) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + con.getResponseCode());
            InputStream in = con.getInputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            out.close();
            con.disconnect();
        }
    }
}
