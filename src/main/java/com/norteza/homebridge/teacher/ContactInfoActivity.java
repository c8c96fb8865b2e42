/*
 * Shows one contact's details and actions. onCreate reads the contact's id from the launching
 * intent and wires the buttons. onStart reloads the User from the database helper by that id and
 * fills in the name, avatar, role label and card-binding text, so the screen refreshes each time
 * it becomes visible. The click handlers read the contact field, which onStart sets before the
 * user can press anything.
 */
package com.norteza.homebridge.teacher;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.ui.ICEmptyUi;
import com.norteza.homebridge.teacher.utils.ImageUtils;
import com.norteza.homebridge.teacher.utils.StringUtils;

public class ContactInfoActivity extends BaseActivity {
	
	
	private TextView icTxt;
	private ImageView contact_img;
	private User contact;
	private int userId;
	private View btnSendMsg,btnCall,btnMsm,btnArticle,ICCard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_contact_info);
		// Defaults to 0 when the intent has no such extra. The id is kept so onStart can query
		// again on every start.
		userId = getIntent().getIntExtra(UIHelper.USERINFO_DATA,0);

		ICCard = findViewById(R.id.btn_ICCard);
		TextView phone = (TextView)findViewById(R.id.contact_phone);
		icTxt = (TextView)findViewById(R.id.contact_ic_text);
		contact_img = (ImageView)findViewById(R.id.contact_img);
		btnSendMsg =  findViewById(R.id.btn_send_msg);
		btnCall = findViewById(R.id.btn_call);
		btnMsm = findViewById(R.id.contact_sms);
		btnArticle = findViewById(R.id.btn_create_article);
		
		btnArticle.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				UIHelper.ShowSendArt(ContactInfoActivity.this, contact);
				
			}
			
		});
		btnSendMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.ShowChat(ContactInfoActivity.this, contact);
			}
		});
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.CallTel(ContactInfoActivity.this, contact.getPhone());
			}
		});
		btnMsm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.SendSms(ContactInfoActivity.this, contact.getPhone());

			}
		});
		// After another activity covers this one, onStart reloads the record and relabels this
		// button.
		ICCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ICEmptyUi.showICEmpty(ContactInfoActivity.this, contact.getId());
			}
		});
		
	}

	private void initValue(){
		setTitle(contact.getUserName());
		TextView contactName = (TextView) findViewById(R.id.menu_teacher_name);
		contactName.setText(contact.getUserName());
		ImageUtils.changeLogoImage(contact, contact_img);
		TextView contactType = (TextView)findViewById(R.id.txt_contact_type);
		
		// Only the MASTER type gets the headmaster label and hides the card button. Every other
		// type falls to the parent label and leaves the button as laid out.
		switch (contact.getType()) {
			case User.UserType.MASTER:
				contactType.setText("园长");
				ICCard.setVisibility(View.GONE);
				break;
		default:
			contactType.setText("家长");
			break;
		}
		// An empty rfToken means no card is bound, so the button offers to bind; otherwise it
		// offers to rebind.
		if(StringUtils.isEmpty(contact.getRfToken())){
			icTxt.setText("绑定学生卡");
		}else {
			icTxt.setText("重新绑定学生卡");
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Querying here rather than in onCreate picks up changes made while the screen was hidden.
		contact = ac.getHelper().getUserDao().QueryForId(userId);
		initValue();
	}
}
