/*
 * A modal alert for a failed post, reporting the choice through its own PostFailListener: the
 * negative button (cancel sending) passes true, and the neutral one (post again) passes false.
 */
package com.norteza.homebridge.teacher.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

/**
 * @Description 弹框
 * 
 */
public class PostFailDialog extends AlertDialog {
	
	public interface PostFailListener {
		void onButtonClick(boolean del);
	}
	
	private PostFailListener listener = null;
	
	public PostFailDialog(Context context, PostFailListener l) {
		this(context);
		listener = l;
	}

	/**
	 * Made through this constructor alone, the listener is null and a button press just closes the
	 * dialog.
	 */
	protected PostFailDialog(Context context) {
		super(context);
		this.setMessage("发表失败");
		this.setButton(DialogInterface.BUTTON_NEGATIVE, "取消发送", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(listener != null) {
					listener.onButtonClick(true);
				}
			}
		});
		this.setButton(DialogInterface.BUTTON_NEUTRAL, "重新发表", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(listener != null) {
					listener.onButtonClick(false);
				}
			}
		});
		// Back and outside taps are disabled, so only the two buttons close the dialog.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}
	
};
