package com.norteza.homebridge.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.GridView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.PictrueGridAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.ArticleImage;
import com.norteza.homebridge.teacher.bean.Homewrok;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.utils.ImageUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布和编辑作业
 */
public class EditHomeworkActivity extends com.norteza.homebridge.teacher.BaseActivity {
	private EditText HomeEdit;
	private GridView imagesView;
	private PictrueGridAdapter gridadapter;
	private List<String> gridlist=new ArrayList<String>();// gridView显示列表
	private ArrayList<String> newImages = new ArrayList<String>();// 需要上传的新图片
	/**
	 * Ids of existing pictures the user removed, consumed from the head by DeleteImage. Unlike the
	 * other lists it is not cleared on submit, so ids still queued after a failure are sent again
	 * on the next submit.
	 */
	private ArrayList<Integer> deletedImage = new ArrayList<Integer>();// 需要删除的图片
	/**
	 * URLs returned by uploadHomeImage, in upload order. They are passed to createHomeWork or
	 * addHomeImage, and the list is cleared on each submit, so a retry uploads every local file
	 * again.
	 */
	private ArrayList<String> newUplaods = new ArrayList<String>();// 上传成功的图片集合
	/**
	 * Null when the activity is opened for a new homework, until HomeworkSubmit creates one; its
	 * id decides between create and edit.
	 */
	private Homewrok homewrok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edithomework);
		// The extra may be absent, leaving homewrok null; inithomeWork and HomeworkSubmit both
		// allow for that.
		homewrok = (Homewrok) getIntent().getSerializableExtra("homework");
		HomeEdit = (EditText) findViewById(R.id.TagHomeWorkEdit);
		imagesView=(GridView) findViewById(R.id.edit_homework_images);
		gridadapter=new PictrueGridAdapter(EditHomeworkActivity.this, gridlist);
		gridadapter.setListener(new PictrueGridAdapter.PictureItemClick() {
			
			@Override
			public void onItemDelete(int position) {
				// Passes the grid entry itself, so deleteImage can tell an existing URL from a
				// local file path.
				deleteImage(gridlist.get(position));
			}
			
			// The picker limit counts every entry already in the grid, existing and new: with 3
			// shown, at most 6 more can be picked.
			@Override
			public void onItemAdd() {
				// 最多可选9张图片
				UIHelper.ShowImagePicker(EditHomeworkActivity.this, 9-gridlist.size());
			}
		});
		imagesView.setAdapter(gridadapter);
		inithomeWork();
	}

	/**
	 * 删除一个图片
	 * @param path
	 */
	private void deleteImage(String path)
	{
		if(URLUtil.isNetworkUrl(path))//原有的删除
		{
			// Every existing picture whose URL matches is queued, so a URL that appears twice
			// queues both ids.
			for(ArticleImage image:homewrok.getImages())
			{
				if(image.getUrl().equals(path))
				{
					deletedImage.add(image.getId());
				}
			}
		}
		// List.remove(Object) drops only the first equal entry.
		gridlist.remove(path);
		gridadapter.notifyDataSetChanged();
	}
	
	private View.OnClickListener SubmitClick = new View.OnClickListener() {
		public void onClick(View v) {
			HomeworkSubmit();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ok, menu);
		MenuItem item = menu.findItem(R.id.menu_ok);
		View view = item.getActionView();
		// A custom action view takes clicks itself rather than through onOptionsItemSelected, so
		// the submit listener is attached to the view directly.
		view.setOnClickListener(SubmitClick);
		return true;
	}

	/**
	 * 作业提交
	 */
	private void HomeworkSubmit() {
		// Empty text stops the submit before any request is made or the loading dialog is shown.
		if (HomeEdit.getText().toString().length() <= 0) {
			toast("家庭练习未填写");
			return;
		}
		if(homewrok==null)
		{
			homewrok=new Homewrok();
		}
		newImages.clear();
		newUplaods.clear();
		homewrok.setContent(HomeEdit.getText().toString());

		for(String path:gridlist)
		{
			if(URLUtil.isFileUrl(path))
				newImages.add(path);
		}
		makeLoadingDialog().show();
		if(newImages.size()>0)//有图
		{
			UploadImage();
		}
		else{//没图
			// With nothing to upload, the chain starts directly at create or edit. An id of 0
			// marks a homework not yet on the server.
			if (homewrok.getId() != 0) {
				EditHomeWork();
			} else {
				CreateHomeWork();
			}
		}
	}
	
	/**
	 * End of every successful chain: it closes the dialog and returns RESULT_OK to the caller.
	 */
	private void SubmitOK()//提交作业成功
	{
		closeLoading();
		setResult(RESULT_OK);
		finish();
	}
	
	private void AddImage() {
		// new Handler() binds to the looper of the UI thread this is called on, so handleMessage,
		// and the runOnUiThread inside it, already run on the UI thread.
		final Handler submitHandler = new Handler() {
			public void handleMessage(Message msg) {
				closeLoading();
				switch (msg.what) {
				case -1:// 出错
					((AppException) msg.obj).makeToast(EditHomeworkActivity.this);
					break;
				case 0:// 提交失败
					ErrorTip.ErrorTips(EditHomeworkActivity.this, (Integer) msg.obj);
					break;
				case 1:// 添加图片成功
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Reached only from the edit path, so after the pictures are attached,
							// any queued deletions still run before finishing.
							if (deletedImage.size() > 0) {
								DeleteImage();
							} else {
								SubmitOK();
							}
						}
					});
					break;
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Sends every collected URL in one request, after the edit request has saved
					// the homework text.
					Result r = ac.addHomeImage(homewrok.getId(),newUplaods);
					if (r.OK()) {
						msg.what = 1;
						msg.obj = r.getContent();
					} else {
						msg.what = 0;
						msg.obj = r.getErrcode();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				submitHandler.sendMessage(msg);
			}
		}.start();
	}
	private void DeleteImage() {
		final Handler submitHandler = new Handler() {
			public void handleMessage(Message msg) {
				closeLoading();
				switch (msg.what) {
				case -1:// 出错
					((AppException) msg.obj).makeToast(EditHomeworkActivity.this);
					break;
				case 0:// 修改失败
					ErrorTip.ErrorTips(EditHomeworkActivity.this, (Integer) msg.obj);
					break;
				case 1:// 删除图片成功
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The head id was just deleted, and removing it before recursing walks
							// the queue: ids [7, 9] take two requests and then finish.
							deletedImage.remove(0);
							if(deletedImage.size()>0)
							{
								DeleteImage();
							}
							else {
								SubmitOK();
							}
						}
					});
					break;
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The worker reads the head of the queue; the queue only changes on the UI
					// thread, after this request's reply.
					Result r = ac.deleteHomeImage(homewrok.getId(), deletedImage.get(0));
					if (r.OK()) {
						msg.what = 1;
						msg.obj = r.getContent();
					} else {
						msg.what = 0;
						msg.obj = r.getErrcode();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				submitHandler.sendMessage(msg);
			}
		}.start();
	}

	// 上传图片
	private void UploadImage() {
		final Handler submitHandler = new Handler() {
			public void handleMessage(Message msg) {
				closeLoading();
				switch (msg.what) {
				case -1:// 出错
					((AppException) msg.obj).makeToast(EditHomeworkActivity.this);
					break;
				case 0:// 上传失败
					ErrorTip.ErrorTips(EditHomeworkActivity.this, (Integer) msg.obj);
					break;
				case 1:// 上传成功
					// On success the response content is taken as the uploaded file's URL.
					final String url = (String) msg.obj;
					runOnUiThread(new Runnable() {
						public void run() {
							// Advances the queue: with three local files this runs three times
							// before create or edit is chosen.
							newUplaods.add(url);
							newImages.remove(0);
							if (newImages.size() > 0) {
								UploadImage();
							} else {
								if (homewrok.getId() == 0) {
									CreateHomeWork();
								} else {
									EditHomeWork();
								}
							}
						}
					});
					break;
				}
			}
		};

		new Thread() {

			public void run() {
				Message msg = new Message();
				try {
					Result r = ac.uploadHomeImage(new File(URI.create(newImages.get(0))));
					if (r.OK()) {
						msg.what = 1;
						msg.obj = r.getContent();
					} else {
						msg.what = 0;
						msg.obj = r.getErrcode();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				submitHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 创建家庭作业
	 */
	private void CreateHomeWork() {
		final Handler submitHandler = new Handler() {
			public void handleMessage(Message msg) {
				closeLoading();
				switch (msg.what) {
				case -1:// 出错
					((AppException) msg.obj).makeToast(EditHomeworkActivity.this);
					break;
				case 0:// 提交失败
					ErrorTip.ErrorTips(EditHomeworkActivity.this, (Integer) msg.obj);
					break;
				case 1:// 提交成功
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							SubmitOK();
						}
					});
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// A new homework gets its text and all uploaded URLs in one request, so no
					// attach or delete step follows.
					Result r = ac.createHomeWork(homewrok.getContent(),newUplaods);
					if (r.OK()) {
						msg.what = 1;
						msg.obj = r.getContent();
					} else {
						msg.what = 0;
						msg.obj = r.getErrcode();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				submitHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 编辑已有的家庭作业
	 */
	private void EditHomeWork() {
		final Handler submitHandler = new Handler() {
			public void handleMessage(Message msg) {
				closeLoading();
				switch (msg.what) {
				case -1:// 出错
					((AppException) msg.obj).makeToast(EditHomeworkActivity.this);
					break;
				case 0:// 提交失败
					ErrorTip.ErrorTips(EditHomeworkActivity.this, (Integer) msg.obj);
					break;
				case 1:// 提交成功
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// New pictures are attached before removed ones are deleted, and
							// SubmitOK runs here only when both queues are empty.
							if(newUplaods.size()>0)
							{
								AddImage();
							}
							else if(deletedImage.size()>0)
							{
								DeleteImage();
							}
							else {
							SubmitOK();
							}
						}
					});
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Only the id and the text are sent here; picture changes go through the later
					// attach and delete requests.
					Result r = ac.editHomeImage(homewrok.getId(),homewrok.getContent());
					if (r.OK()) {
						msg.what = 1;
						msg.obj = r.getContent();
					} else {
						msg.what = 0;
						msg.obj = r.getErrcode();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				submitHandler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only handles a successful result for REQUEST_PIC.
		if (resultCode == RESULT_OK && requestCode == UIHelper.REQUEST_PIC) {
			ArrayList<String> ImagePath = data.getStringArrayListExtra(ImagePicker.REQUEST_DATA);
			for (String string : ImagePath) {
				String path = ImageUtils.getImgThumbnailPath(EditHomeworkActivity.this, string.replace("file://", ""));
				// A null thumbnail path skips that picture.
				if(path!=null)
				gridlist.add("file://" + path);
			}
			gridadapter.notifyDataSetChanged();
		}
	}
	
	private void inithomeWork()
	{
		if(homewrok!=null&&!TextUtils.isEmpty(homewrok.getContent()))
		{
			HomeEdit.setText(homewrok.getContent());
		}
		if(homewrok!=null)
		{
			// Existing pictures are listed by URL, which is how deleteImage later finds their ids.
			for (ArticleImage image : homewrok.getImages()) {
				gridlist.add(image.getUrl());
			}
			gridadapter.notifyDataSetChanged();
		}
	}
}
