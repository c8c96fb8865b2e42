/*
 * Composes a monthly evaluation or a term summary and hands it to SendAssService. onCreate reads
 * the mode and an optional preselected recipient, then setDateText fills the period label, its tag
 * and the title hint. The previous/next buttons move mCal in month mode or tCal in term mode, then
 * call setDateText again. The send menu item asks for confirmation first. sendEvaluate then
 * validates the fields, packs the recipient ids, the tag of moonText and the mode into an Intent,
 * starts the service and closes the screen.
 */
package com.norteza.homebridge.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.services.SendAssService;
import com.norteza.homebridge.teacher.utils.ListUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SendAssessActivity extends BaseActivity {

	private LinearLayout sendToLayout;
	private EditText editTitle,editContent;
	private ImageButton M_PreBtn, M_NextBtn;
	private Calendar mCal,tCal;
	private TextView moonText;
	/**
	 * sdf builds the month tag that is sent as "date"; titlesdf builds the Chinese month text used
	 * in the title hint.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM"),titlesdf=new SimpleDateFormat("yyyy年MM月"); 
	/**
	 * Defaults to true when the launching Intent has no "isMonth" extra, and never changes
	 * afterwards, so only one of mCal and tCal is ever moved.
	 */
	private boolean isMonth;
	private static final int CAMERA = 1;
	private static final int PICTURE = 2;
	/**
	 * Recipients chosen so far; processSelected adds to it and sendEvaluate reads only their ids.
	 */
	public Set<User> contactModelSet = new HashSet<User>();
	/**
	 * Built by processSelected from each recipient's name followed by a role label and a comma; a
	 * teacher named X, for example, adds "X教师,".
	 */
	public String editSentTo = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_assess);

		isMonth = getIntent().getBooleanExtra("isMonth", true);
		editTitle = (EditText) findViewById(R.id.edit_title);
		editContent= (EditText) findViewById(R.id.edit_content);
		sendToLayout = (LinearLayout) findViewById(R.id.sendToLayout);

		M_NextBtn = (ImageButton) findViewById(R.id.sanextButton);
		M_PreBtn = (ImageButton) findViewById(R.id.sapreButton);
		M_NextBtn.setOnClickListener(calClick);
		M_PreBtn.setOnClickListener(calClick);
		mCal = Calendar.getInstance();
		tCal= Calendar.getInstance();
		moonText = (TextView) findViewById(R.id.moonText);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getSerializable("SEND_CONTRACT") != null) {
			User contact = (User) bundle.getSerializable("SEND_CONTRACT");
			processSelected(contact);
		}
		// Must run after the views are bound, since it writes moonText and the hint of editTitle,
		// and sendEvaluate later reads both.
		setDateText();
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_send, menu);
		menu.findItem(R.id.menu_send).getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sending happens only through the positive button; the negative button has no
				// listener and just dismisses the dialog.
				AlertDialog dialog = new AlertDialog.Builder(SendAssessActivity.this).setTitle(null).setMessage("是否发送该评价")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						sendEvaluate();
					}
				}).setNegativeButton("取消", null).create();
				dialog.show();

			}
		});
		return true;
	}

	private void sendEvaluate()
	{
		String title=editTitle.getText().toString();
		String content=editContent.getText().toString();
		if (title.equals(""))
		{
			// An empty title falls back to the period hint set by setDateText, so the 20-character
			// limit below also applies to that hint.
			title=editTitle.getHint().toString();
			if(title.equals("")) 
			{
				toast("未填写标题");
			   return;
			}
		}
		if(title.length()>20)
		{
			toast("标题不能超过20字");
			return;
		}
		if(content.equals(""))
		{
			toast("未填写内容");
			return;
		}
		if(content.length()>500)
		{
			toast("内容不能超过500字");
			return;
		}
		// Ids are collected in the set's iteration order, which HashSet leaves unspecified.
		List<Integer> sentToList=new ArrayList<Integer>();
		for (User cm : contactModelSet) {
			sentToList.add(cm.getId());
		}
		
		Intent intent=new Intent(this,SendAssService.class);
		intent.putExtra("title", title);
		// The recipient string joins the school id, the class id and the ListUtils rendering of
		// the id list with hyphens.
		String sendto=this.ac.getLoginInfo().getSchoolId()+"-"+ac.getLoginInfo().getClassId()+"-"+ListUtils.ToString(sentToList);
		intent.putExtra("content",content);
		intent.putExtra("sendto",sendto);
		// The tag is the string stored by setDateText: year plus two-digit month in month mode, or
		// year plus term digit in term mode, so the autumn term starting in year Y gives "Y2".
		intent.putExtra("date",(String)moonText.getTag());
		// 1 marks a monthly evaluation and 2 a term summary.
		intent.putExtra("Type",isMonth?1:2);
		startService(intent);
		// Closes at once; the service keeps running without this screen.
		finish();
		
	}
	private View.OnClickListener calClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.sapreButton:
					ChangeDate(true);
					break;
				case R.id.sanextButton:
					ChangeDate(false);
					break;
			}
		}
	};

	private void ChangeDate(boolean isPre)
	{
		if (isMonth) {
			// Calendar.add carries across year ends, so going back from January lands on December
			// of the prior year.
			mCal.add(Calendar.MONTH,isPre?-1:1);
			setDateText();
		} else {
			// Term mode steps six months at a time. Autumn spans seven months, so August and
			// February, six months apart in one autumn, first move to September and January.
			if (tCal.get(Calendar.MONTH) == Calendar.AUGUST || tCal.get(Calendar.MONTH) == Calendar.FEBRUARY)
				tCal.add(Calendar.MONTH, tCal.get(Calendar.MONTH) == Calendar.AUGUST ? 1 : -1);
			// Trace: from August, next moves to September and then to March of the next year, a
			// spring term; from February, previous moves to January and then to July of the prior
			// year, also a spring term.
			tCal.add(Calendar.MONTH, isPre?-6:6); 
			setDateText();
		}
	}

	private void setDateText() {
		if (isMonth) {
			moonText.setText(sdf.format(mCal.getTime()));
			moonText.setTag(sdf.format(mCal.getTime()));
			editTitle.setHint(titlesdf.format(mCal.getTime())+"评价");
		} else {
			// Calendar months are zero-based. March through July counts as spring term 1, and
			// every other month counts as autumn term 2.
			int month = tCal.get(Calendar.MONTH);
			String endfix = "";
			int term=1;
			int year=tCal.get(Calendar.YEAR);
			if (month >= Calendar.MARCH && month < Calendar.AUGUST) {
				endfix = "春季";
				term=1;
				year=tCal.get(Calendar.YEAR);
			} else {
				endfix = "秋季";
				term=2;
				// January and February belong to the autumn term that began the year before, so a
				// calendar in January of year Y shows year Y-1 with term 2.
				if(month<Calendar.MARCH) year=tCal.get(Calendar.YEAR)-1;
				else year=tCal.get(Calendar.YEAR);
			}
			
			moonText.setTag(String.valueOf(year)+String.valueOf(term));
			moonText.setText(String.valueOf(year) + endfix);
			editTitle.setHint(String.valueOf(year) + endfix+"学期总结");

		}
	}

	

	private void processSelected(User contact) {
		int cmClass = contact.getType();
		String cmName = contact.getUserName();
		int id = contact.getId();
		// A contact already in the set is skipped, so a recipient never gets a second label or
		// view; membership follows User's equals and hashCode.
		if (contactModelSet.contains(contact) == false) {
			contactModelSet.add(contact);
			editSentTo += cmName;
			// Types other than MASTER, TEACHER and PARENT append the name with no role label and
			// no trailing comma.
			switch (cmClass) {
			case User.UserType.MASTER:
				editSentTo += "园长,";
				break;
			case User.UserType.TEACHER:
				editSentTo += "教师,";
				break;
			case User.UserType.PARENT:
				editSentTo += "家长,";
				break;
			}
			// Each recipient gets a TextView whose view id is the user id and whose tag is the
			// User itself.
			TextView sendToView = new TextView(this);
			sendToView.setText(cmName);
			sendToView.setId(id);
			sendToLayout.addView(sendToView);
			sendToView.setClickable(true);
			sendToView.setPadding(10, 0, 10, 0);
			sendToView.setTag(contact);
		}
	}
}
