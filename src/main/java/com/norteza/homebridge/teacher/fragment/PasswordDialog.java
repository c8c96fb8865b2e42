/*
 * A titleless dialog sends the typed password to the server and reports the outcome to a
 * PasswordDialogListener. Cancel reports false at once without any request. OK shows a loading
 * dialog, calls UpdatePassword on a worker thread and returns through a Handler on the UI thread,
 * which reports true only when the server result is OK. Server error codes and AppExceptions are
 * shown as a tip or a toast and never reach the listener. With no listener set, button results are
 * dropped.
 */
package com.norteza.homebridge.teacher.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.norteza.homebridge.teacher.DialogLoading;
import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.common.ErrorTip;

public class PasswordDialog extends DialogFragment implements View.OnClickListener {
    private EditText input;
    private Button cancel;
    private Button ok;
    private PasswordDialogListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is installed, which
        // is why this runs first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_password, null);
        input = (EditText) view.findViewById(R.id.dialog_password_input);
        cancel = (Button) view.findViewById(R.id.dialog_password_cancel);
        ok = (Button) view.findViewById(R.id.dialog_password_ok);

        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        return view;
    }

    public void show(Activity context) {
        // The dialog is shown through the activity's fragment manager under the "password" tag.
        super.show(context.getFragmentManager(), "password");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_password_cancel:
                validatePassword(false);
                break;
            case R.id.dialog_password_ok:
                validatePassword(true);
                break;
            default:
                break;
        }
    }

    private void validatePassword(boolean test) {
        if (test) {
            final DialogLoading loading = new DialogLoading(getActivity(), "");
            loading.show();
            final Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // The loading dialog is dismissed before the switch, so it closes for every
                    // message code.
                    loading.dismiss();
                    switch (msg.what) {
                        case 1:
                            if (listener != null)
                                listener.onValidated(getDialog(), (Boolean) msg.obj);
                            break;
                        case 0:
                            ErrorTip.ErrorTips(getActivity(), (Integer) msg.obj);
                            break;
                        case -1:
                            ((AppException) msg.obj).makeToast(getActivity());
                            break;
                        default:
                            break;
                    }
                }
            };

            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    AppContext ac = (AppContext) getActivity().getApplication();
                    // The text is read when the worker thread runs, not when OK was pressed.
                    String pwd = input.getText().toString();
                    try {
                        // The same typed text is sent as both arguments.
                        Result result = ac.UpdatePassword(pwd, pwd);
                        if (result.OK()) {
                            msg.what = 1;
                            msg.obj = true;
                        } else {
                            msg.what = 0;
                            msg.obj = result.getErrcode();
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = -1;
                        msg.obj = e;
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        } else {
            if (listener != null)
                listener.onValidated(getDialog(), false);
        }
    }

    public PasswordDialogListener getListener() {
        return listener;
    }

    public void setListener(PasswordDialogListener listener) {
        this.listener = listener;
    }

    public interface PasswordDialogListener {

        /**
         * validated is true only after the server returned OK. Cancel passes false, and failed
         * requests never call this.
         */
        void onValidated(DialogInterface dialog, boolean validated);

    }

}
