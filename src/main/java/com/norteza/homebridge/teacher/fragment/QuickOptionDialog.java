/*
 * A screen-wide dialog at the bottom of the screen offers three shortcuts: a new article, a note
 * or a picture post. Each option opens its screen through UIHelper and then closes the dialog. A
 * touch on the content outside the option views, or outside the dialog, also closes it.
 */
package com.norteza.homebridge.teacher.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.common.UIHelper;

public class QuickOptionDialog extends DialogFragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_quick_option, null);
        contentView.findViewById(R.id.quick_option_article).setOnClickListener(this);
        contentView.findViewById(R.id.quick_option_note).setOnClickListener(this);
        contentView.findViewById(R.id.quick_option_photo).setOnClickListener(this);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 点击界面其他地方消失
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        getDialog().getWindow().setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        // 这些代码用于设置dialog的大小
        WindowManager m = getDialog().getWindow().getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        android.view.WindowManager.LayoutParams p = getDialog().getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        // The width is set to the display width so the panel spans the screen.
        p.width = d.getWidth(); // 宽度设置为屏幕
        getDialog().getWindow().setAttributes(p); // 设置生效
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so that quick_option_dialog
        // applies to it.
        setStyle(STYLE_NORMAL, R.style.quick_option_dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quick_option_note:
                UIHelper.ShowNewNote(getActivity());
                break;
            case R.id.quick_option_article:
                UIHelper.ShowSendArt(getActivity(),null);
                break;
            case R.id.quick_option_photo:
                UIHelper.ShowPictureSend(getActivity());
                break;
            default:
                break;
        }
        // Dismissal follows every click, including ids outside the three options.
        dismiss();
    }
}
