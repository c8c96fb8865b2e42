/*
 * Lets the teacher write a praise message for the user passed in the intent under "user", with a
 * picture grid backed by gridlist. The grid adapter reports add and delete taps; adding opens the
 * image picker, whose result comes back in onActivityResult as file paths that are turned into
 * thumbnails and appended to gridlist. The send action in the menu asks for confirmation, checks
 * the text length and hands text, user and pictures to UIHelper.PostLike before closing.
 */
package com.norteza.homebridge.teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.PictrueGridAdapter;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.utils.ImageUtils;
import com.norteza.homebridge.teacher.view.FixedGridView;

import java.util.ArrayList;

public class NewLike extends BaseActivity {
	private EditText content;
	private FixedGridView picGrid;
	private ArrayList<String> gridlist = new ArrayList<String>();
	private PictrueGridAdapter adapter;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newlike_layout);
		picGrid = (FixedGridView) findViewById(R.id.newlike_photos);
		adapter = new PictrueGridAdapter(this, gridlist, 1);
		picGrid.setAdapter(adapter);
		user = (User) getIntent().getSerializableExtra("user");
		content = (EditText) findViewById(R.id.newlike_content);
		// Caps input at 100 characters, so with the 10-character minimum in submitAction a sent
		// text is 10 to 100 long.
		content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
		adapter.setListener(new PictrueGridAdapter.PictureItemClick() {
			@Override
			public void onItemDelete(int position) {
				gridlist.remove(position);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onItemAdd() {
				// Asks the picker for 1 minus the current count: 1 when the grid is empty, 0 once
				// one picture is in the list.
				UIHelper.ShowImagePicker(NewLike.this, 1 - gridlist.size());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only REQUEST_PIC carries picked paths. Any other OK result just refreshes the
			// grid.
			if (requestCode == UIHelper.REQUEST_PIC) {
				ArrayList<String> picked = data.getStringArrayListExtra(ImagePicker.REQUEST_DATA);
				String thumbnail;
				for (String str : picked) {
					// The prefix is stripped to get a file path for the thumbnail and added back
					// for the grid; paths with no thumbnail (null) are skipped.
					thumbnail = ImageUtils.getImgThumbnailPath(NewLike.this, str.replace("file://", ""));
					if (thumbnail != null) {
						gridlist.add("file://" + thumbnail);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_send, menu);
		// 发送按钮
		MenuItem sendItem = menu.findItem(R.id.menu_send);
		View sendItemView = sendItem.getActionView();
		sendItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okDialog();
			}
		});
		return true;
	}

	private void okDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setMessage("是否发送该鼓励？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the "确定" button submits; the other button has no listener and just closes
				// the dialog.
				submitAction();
			}
		}).setNeutralButton("取消", null).create();
		dialog.show();
	}

	/**
	 * 发送鼓励
	 */
	private void submitAction() {
		// Checks run in order: empty text first, then fewer than 10 characters, e.g. a 9-character
		// text gets the second toast and stays on screen.
		if (TextUtils.isEmpty(content.getText())) {
			UIHelper.ToastMessage(NewLike.this, "内容为填写");
		} else if (content.getText().length() < 10) {
			UIHelper.ToastMessage(NewLike.this, "内容不能少于10个字符");
		} else {
			UIHelper.PostLike(NewLike.this, content.getText().toString(), user, gridlist);
			// Closes right after handing off, without waiting for the post to finish.
			finish();
		}
	}
}
