/*
 * Entry screen with two buttons that both require a bound device token before going further.
 * onClick maps each button to Next with an upload flag. If the logged-in user's RfToken is empty,
 * Next shows a dialog offering to open BlueBangUI to bind one. Otherwise it opens the attendance
 * screen or the upload screen through UIHelper.
 */
package com.norteza.homebridge.teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.utils.StringUtils;

public class AttendUi extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attend);
        findViewById(R.id.attend_attendBtn).setOnClickListener(this);
        findViewById(R.id.attend_uploadBtn).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attend_attendBtn:
                Next(false);
                break;
            case R.id.attend_uploadBtn:
                Next(true);
                break;
        }
    }

    private void Next(boolean isUpload) {
        // Neither screen opens without a token. After binding in BlueBangUI the user must tap a
        // button again, because nothing here re-runs this check.
        if (StringUtils.isEmpty(ac.getLoginInfo().getRfToken())) {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(null)
                    .setMessage("此教师未绑定任何魔法棒设备，请先绑定设备")
                    .setPositiveButton("马上绑定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    startActivity(new Intent(AttendUi.this, BlueBangUI.class));
                                }
                            })
                    .setNegativeButton("下次再说", null).create();
            dialog.show();
        } else {
            // isUpload false opens the attendance screen, and true opens the upload screen.
            if (!isUpload) {
                UIHelper.showAttending(this);
            } else {
                UIHelper.showUploadBlue(this);
            }
        }
    }
}
