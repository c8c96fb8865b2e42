/*
 * Shows a short toast, centered on screen, whose only content is an image chosen by event type.
 * CoinType maps each event to a drawable, and showCoinToast puts that drawable in an ImageView
 * used as the toast's whole view, with no text.
 */
package com.norteza.homebridge.teacher.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.norteza.homebridge.teacher.R;

public class GoldCoinUtils {

	/**
	 * Several types share one image; for example ARTICLE, NOTE and REPLY all use jfanim1, so their
	 * toasts look the same.
	 */
	public enum CoinType {

		ARTICLE(R.drawable.jfanim1), 
		EVAULATE(R.drawable.jfanim10), 
		NOTE(R.drawable.jfanim1), 
		SURVEY(R.drawable.jfanim3),
		SHAREPIC(R.drawable.jfanim2),
		LIFE(R.drawable.jfanim2),
		SUMMARY_1(R.drawable.jfanim5),
		SUMMARY_2(R.drawable.jfanim10),
		SUMMARY_3(R.drawable.jfanim15),
		SUMMARY_4(R.drawable.jfanim20),
		SUMMARY_5(R.drawable.jfanim25),
		SUMMARY_6(R.drawable.jfanim30),
		SUMMARY_7(R.drawable.jfanim35),
		SUMMARY_8(R.drawable.jfanim40),
		SUMMARY_9(R.drawable.jfanim45),
		REPLY(R.drawable.jfanim1), 
		FLOWER(R.drawable.jfanim2);
		
		private int type;

		CoinType(int value) {
			type = value;
		}

		public int value() {
			return type;
		}
	}
	
	/** A toast in the middle of the screen that shows the coins the event earned. */
	public static void showCoinToast(final Context context, final CoinType cointype){
		ImageView coins = new ImageView(context);
		coins.setImageResource(cointype.value());
		Toast toast = new Toast(context);
		toast.setView(coins);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	
}
