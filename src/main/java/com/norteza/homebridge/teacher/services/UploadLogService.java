/*
 * Uploads at most one .txt file per run from the homeBridge/teacher/Log save folder through
 * API.SendLog, and deletes the file only when the result is OK. Once a file was found,
 * UIHelper.SendLog is called whether the upload worked or threw, so another run can take the next
 * file. When the folder is missing or holds no .txt file, nothing else happens.
 */
package com.norteza.homebridge.teacher.services;

import android.app.IntentService;
import android.content.Intent;

import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.app.net.API;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;

public class UploadLogService extends IntentService {

    public UploadLogService() {
        super("uploadLog");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File dirs = FileUtils.getSaveFolder("homeBridge/teacher/Log");
        if(dirs.isDirectory()){
            File[] temp = dirs.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile() && pathname.getName().endsWith(".txt");
                }
            });
            if(temp != null && temp.length > 0){
                // listFiles returns no set order, so this is any one matching file.
                File file = temp[0];
                try{
                    Result result = API.SendLog(file);
                    if(result.OK())
                        file.delete();
                } catch (AppException e) {
                    e.printStackTrace();
                } finally {
                    UIHelper.SendLog(this);
                }
            }
        }
    }
}
