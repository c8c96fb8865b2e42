/*
 * Compares the server's update info with the installed version code and reports the result in
 * dialogs. CheckVersion optionally shows a progress mask and then calls isLatest. isLatest asks
 * AppContext.CheckUpdate, keeps the returned Update in info, and folds the outcome into a Msg.
 * CheckVersion then shows either the upgrade dialog or, in mask mode, a "latest" or "failed"
 * notice. ShowUpdateDialog reads info, so it only runs on the not-latest path, after isLatest has
 * filled it.
 */
package com.norteza.homebridge.teacher.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.Update;

/**
 * 版本更新检查
 */
public class UpdateUtils {
	private ProgressDialog mProDialog;
	private Context ctx;
	private boolean isShowMask;
	private AlertDialog updateTipDialog;
	private Dialog latestOrFailDialog;
	private static final int MSG_TYPE_LATEST  = 0;
	private static final int MSG_TYPE_FAIL  = 1;
	private static final int MSG_TYPE_NOT_LATEST  = 2;
	private Update info;
	
	/**
	 * 更新
	 * @param context
	 * @param showMask
	 */
	public UpdateUtils(Context context,boolean showMask)
	{
		ctx=context;
		isShowMask=showMask;
	}

	/**
	 * 检查版本
	 * @param ac 系统上下文
	 * @return true success
	 */
	public boolean CheckVersion(AppContext ac)
	{
		// Returns true only without the mask and when the check counts as success, which includes
		// a failed fetch. In mask mode the result is always false.
		boolean result=false;

		if(isShowMask)showMask();

		Msg msg=isLatest(ac);
		if(!isShowMask)
		{
			// In silent mode, an up-to-date or failed check shows nothing.
			if(msg.success)result=true;
			else ShowUpdateDialog(msg.required);
		}
		else
		{
			closeMask();
			if(msg.success)showLatestOrFailDialog(msg.type);
			else ShowUpdateDialog(msg.required);
		}
		return result;
	}

	private void ShowUpdateDialog(final boolean required)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		
		builder.setTitle("版本升级");
		builder.setCancelable(false);
		
		builder.setMessage(info.getDes());
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() 
        {

        	public void onClick(DialogInterface dialog, int which) 
        	{
        	}
	    });
		//为必须更新则不显示取消按钮
		if (!required)
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() 
	        {
	
	        	public void onClick(DialogInterface dialog, int which) 
	        	{
	        		dialog.dismiss();
	        	}
			});

		updateTipDialog=builder.create();
		updateTipDialog.show();
		
		//设置确定按钮事件,不提供在这里设置。防止点击后关闭弹出框
		updateTipDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!required)
				updateTipDialog.dismiss();
				// info.getUrl() is appended to a fixed base address.
				UIHelper.OpenBrowser(ctx,"http://www.update-host.example:80/"+info.getUrl());
			}
		});
	}

	
	/**
	 * 是否是最新版本 
	 * @param ac
	 * @return
	 */
	private Msg isLatest(AppContext ac)
	{
		Msg msg=new Msg();
		try 
		{
			ObjResult<Update> result=ac.CheckUpdate();
			// A non-OK response and an AppException both count as success with MSG_TYPE_FAIL, so a
			// failed check never leads to the upgrade dialog.
			if(result.OK())
			{
				info=  (result.getConObj());
				boolean r = isLatestVersion(ac,info.getVersionCode());
				if(r)
				{
					msg.type=MSG_TYPE_LATEST;
					msg.success=true;
				}
				else
				{
					msg.type=MSG_TYPE_NOT_LATEST;
					msg.success=false;
					msg.required=info.IsMustUpdate();
				}
			}
			else 
			{
				msg.success=true;
				msg.type=MSG_TYPE_FAIL;
			}
		} 
		catch (AppException e) 
		{
			e.printStackTrace();
			msg.success=true;
			msg.type=MSG_TYPE_FAIL;
		}
		
		return msg;
	}

	private boolean isLatestVersion(AppContext ac,int latestCode)
	{
		int versionCode = 0;
		versionCode = ac.getPackageInfo().versionCode;
		// The app counts as up to date when the installed code is at least the server's. For
		// example, 12 against 12 is latest, while 11 against 12 is not.
		return versionCode >= latestCode ? true : false;
	}

	/**
	 * 显示更新提示框
	 * @param dialogType
	 */
	private void showLatestOrFailDialog(final int dialogType){
		// Dismisses any earlier notice so that repeated checks do not stack dialogs.
		if (latestOrFailDialog != null){
			latestOrFailDialog.dismiss();
			latestOrFailDialog = null;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		
		builder.setTitle("系统提示");
		if (dialogType == MSG_TYPE_LATEST)
			builder.setMessage("您当前已经是最新版本");
		else if (dialogType == MSG_TYPE_FAIL)
			builder.setMessage("无法获取版本更新信息");

		builder.setPositiveButton("确定", null);
		
		latestOrFailDialog = builder.create();
		latestOrFailDialog.show();
	}

	private void showMask() 
	{
		// Reuses a mask that is already showing; closeMask nulls it, so the next check creates a
		// fresh one.
		if(mProDialog==null)
		{
			mProDialog = ProgressDialog.show(ctx, null,"正在检测，请稍后...",true,false);
		}
	}

	private void closeMask() 
	{
		if(mProDialog!=null&&mProDialog.isShowing())
		{
			mProDialog.dismiss();
			mProDialog = null;
		}
	}

	/**
	 * Result of isLatest. success means no upgrade prompt, type selects the notice text, and
	 * required is set only on the not-latest path.
	 */
	private class Msg
	{
		boolean required;
		boolean success;
		int type;
	}
}
