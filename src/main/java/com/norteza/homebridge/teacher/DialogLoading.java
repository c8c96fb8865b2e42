/*
 * A centred loading dialog that plays a frame animation and can block the back key. The
 * constructor inflates the layout and takes the AnimationDrawable from its image view.
 * onAttachedToWindow starts the animation once the dialog has a window.
 */
package com.norteza.homebridge.teacher;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class DialogLoading extends Dialog {
	/**
	 * Mirrors the last value passed to setCancelable and starts true, matching a Dialog's default,
	 * so onKeyUp can check it.
	 */
	private boolean cancelable = true;
	public boolean isCancelable() {
		return cancelable;
	}

	@Override
	public void setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
		this.cancelable = cancelable;
	}
	public DialogLoading(Context context, int theme,String strMessage) {
		super(context, theme);
		this.setContentView(R.layout.dialog_loading);

	     iv = (ImageView) this.findViewById(R.id.loadingImageView);
		 iv.setImageResource(R.drawable.loading);
		ad = (AnimationDrawable) iv.getDrawable();
		
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
	}
	private AnimationDrawable ad;
	private ImageView iv;
	public DialogLoading(Context context,String strMessage) {
		this(context,R.style.CustomProgressDialog,strMessage);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Started here because an AnimationDrawable started before its view is attached to a
		// window may not animate.
		ad.start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A back key-up on a non-cancelable dialog returns false without calling super, so the
		// default key-up handling is skipped.
		if(keyCode ==KeyEvent.KEYCODE_BACK  ){
	       if(!isCancelable()){
		      return false;
	       }
		}
		return super.onKeyUp(keyCode, event);
	}



}
