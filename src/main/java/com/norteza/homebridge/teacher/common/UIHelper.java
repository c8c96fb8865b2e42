/*
 * Static launch points for the app's screens and background services. Each method builds an Intent
 * aimed at a fixed activity or service class. It packs its arguments as extras under string keys
 * that the target reads back, then starts the target from the given Activity or Context. Some
 * methods use startActivityForResult with REQUEST_PIC, REQUEST_CAMERA or a caller's code, so the
 * caller's onActivityResult must match those codes. A few show an AlertDialog whose item index
 * picks the next launch, and UpdateToken schedules TokenService through AlarmManager instead of
 * starting it at once.
 */
package com.norteza.homebridge.teacher.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.norteza.homebridge.teacher.ChatActivity;
import com.norteza.homebridge.teacher.CircleManageActivity;
import com.norteza.homebridge.teacher.Constain;
import com.norteza.homebridge.teacher.ContactInfoActivity;
import com.norteza.homebridge.teacher.PasswordActivity;
import com.norteza.homebridge.teacher.PictureManageActivity;
import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.SelectContactActivity;
import com.norteza.homebridge.teacher.SendArtActivity;
import com.norteza.homebridge.teacher.SendAssessActivity;
import com.norteza.homebridge.teacher.StudentManageActivity;
import com.norteza.homebridge.teacher.TodaySummaryDetailActivity;
import com.norteza.homebridge.teacher.bean.Article;
import com.norteza.homebridge.teacher.bean.ArticleImage;
import com.norteza.homebridge.teacher.bean.DetailRank;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.noteStatisticsActivity;
import com.norteza.homebridge.teacher.services.FlowerService;
import com.norteza.homebridge.teacher.services.PostLikeService;
import com.norteza.homebridge.teacher.services.RankService;
import com.norteza.homebridge.teacher.services.TokenService;
import com.norteza.homebridge.teacher.services.UploadLogService;
import com.norteza.homebridge.teacher.statisticsListActivity;
import com.norteza.homebridge.teacher.ui.ArticleDetail;
import com.norteza.homebridge.teacher.ui.AttendUi;
import com.norteza.homebridge.teacher.ui.AttendingUi;
import com.norteza.homebridge.teacher.ui.ClassRankUi;
import com.norteza.homebridge.teacher.ui.ContactActivity;
import com.norteza.homebridge.teacher.ui.EvaluateUi;
import com.norteza.homebridge.teacher.ui.HomeworkActivity;
import com.norteza.homebridge.teacher.ui.ImagePicker;
import com.norteza.homebridge.teacher.ui.ImagePreviewUI;
import com.norteza.homebridge.teacher.ui.LikeDetailActivity;
import com.norteza.homebridge.teacher.ui.LikeListActivity;
import com.norteza.homebridge.teacher.ui.LikeSelectActivity;
import com.norteza.homebridge.teacher.ui.Main;
import com.norteza.homebridge.teacher.ui.MeUI;
import com.norteza.homebridge.teacher.ui.NewLike;
import com.norteza.homebridge.teacher.ui.NewNote;
import com.norteza.homebridge.teacher.ui.NoteDetail;
import com.norteza.homebridge.teacher.ui.NoteUi;
import com.norteza.homebridge.teacher.ui.RankDetail;
import com.norteza.homebridge.teacher.ui.RankRecordUI;
import com.norteza.homebridge.teacher.ui.ReplyDetail;
import com.norteza.homebridge.teacher.ui.SurveyDetail;
import com.norteza.homebridge.teacher.ui.SurveyListUi;
import com.norteza.homebridge.teacher.ui.ThankDetailActivity;
import com.norteza.homebridge.teacher.ui.UploadBlueUi;
import com.norteza.homebridge.teacher.ui.UserInfoUI;
import com.norteza.homebridge.teacher.ui.WebDetailUi;

import java.util.ArrayList;

public class UIHelper {

	/**
	 * Request code returned to onActivityResult after a gallery pick (ImagePicker or ACTION_PICK);
	 * callers compare against it, so it must stay distinct from REQUEST_CAMERA.
	 */
	public static final int REQUEST_PIC = 20;
	public static final int REQUEST_CAMERA = 21;
	/**
	 * Extra key under which ShowUserInfo passes the user id, and ContactInfoActivity must read the
	 * same key. It is not final, so any reassignment changes the key for every later call.
	 */
	public static String USERINFO_DATA = "userinfo_data";

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * This overload takes a string resource id rather than literal text.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * time goes straight to Toast.makeText, so it is Toast.LENGTH_SHORT or Toast.LENGTH_LONG
	 * rather than a count of milliseconds.
	 */
	public static void ToastMessage(Context cont, String msg, int time) {
		Toast.makeText(cont, msg, time).show();
	}

	/**
	 * 显示首页
	 *
	 **/
	public static void showHome(Activity activity) {
		Intent intent = new Intent(activity, Main.class);
		activity.startActivity(intent);
	}

	public static void ShowPictureSend(Activity activity) {
		Intent intent = new Intent(activity, PictureManageActivity.class);
		activity.startActivity(intent);
	}

	public static void ShowUserInfo(Activity activity, int userid) {
		Intent intent = new Intent(activity, ContactInfoActivity.class);
		// userid travels as an int extra, so the target must read it as an int.
		intent.putExtra(USERINFO_DATA, userid);
		activity.startActivity(intent);
	}

	/**
	 * call发短信
	 *
	 * @param activity
	 * @param phone
	 */
	public static void SendSms(Activity activity, String phone) {
		// Opens the messaging app with the recipient under "address" and an empty "sms_body", so
		// no message text is prefilled.
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		mIntent.putExtra("address", phone);
		mIntent.putExtra("sms_body", "");
		mIntent.setType("vnd.android-dir/mms-sms");
		activity.startActivity(mIntent);
	}

	/**
	 * call打电话
	 *
	 * @param act
	 * @param phone
	 */
	public static void CallTel(Activity act, String phone) {
		// ACTION_CALL places the call directly instead of only opening the dialer, and it needs
		// the CALL_PHONE permission. phone is appended to "tel:" as given.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		act.startActivity(intent);
	}


	public static void ShowChat(Activity act, User user) {
		// Same as the three-argument form with isReturn false.
		ShowChat(act, user, false);
	}

	public static void ShowChat(Activity act, User user, boolean isReturn) {
		Intent intent = new Intent(act, ChatActivity.class);
		// The User goes into a Bundle as a Serializable under "user", with the isReturn flag
		// beside it. ChatActivity reads both keys.
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", user);
		bundle.putBoolean("isReturn", isReturn);
		intent.putExtras(bundle);
		act.startActivity(intent);
	}

	/**
	 * 发消息
	 *
	 * @param act
	 * @param user
	 */
	public static void ShowSendArt(Activity act, User user) {
		Intent intent = new Intent(act, SendArtActivity.class);
		Bundle bundle = new Bundle();
		// The recipient goes under "SEND_CONTRACT", the same key that showAddEvaluate uses for its
		// user.
		bundle.putSerializable("SEND_CONTRACT", user);
		intent.putExtras(bundle);
		act.startActivity(intent);
	}

	/**
	 * 选择通讯录
	 *
	 * @param act
	 * @param requestCode
	 */
	public static void ShowSelectUser(Activity act, int requestCode) {
		// The chosen contact comes back to the caller's onActivityResult under the requestCode it
		// passed.
		act.startActivityForResult(new Intent(act, SelectContactActivity.class), requestCode);
	}


	/**
	 * 查看文章信息
	 */
	public static void ShowArticleDetail(Activity act, int id, String type, int count) {
		// type is "", "month" or "term" when called from rankDetailRedirect. The screen is started
		// for result with code 0, so the caller sees requestCode 0 when it finishes.
		Intent intent = new Intent(act, ArticleDetail.class);
		intent.putExtra("articleId", id);
		intent.putExtra("type", type);
		intent.putExtra("count", count);
		act.startActivityForResult(intent, 0);
	}

	public static void showImageZoomDialog(Context context, String imgUrl) {
		// Wraps the single URL in a one-element list so the list-based, no-share preview can show
		// it at index 0.
		ArrayList<ArticleImage> list = new ArrayList<ArticleImage>();
		ArticleImage img = new ArticleImage();
		img.setUrl(imgUrl);
		list.add(img);
		showImagePreviewNoShare(context, 0, list);
	}


	/**
	 * Builds a list dialog for an article. When a thread is given, the article_list_options items
	 * are used and item 1 starts that thread. When thread is null, the shorter common_list_options
	 * are used and only item 0 does anything. The order of the labels in each string array must
	 * match the case numbers below.
	 */
	public static void ShowArticleOptionDialog(final Activity context, final Article article, final Thread thread) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("选择");
		if (thread != null) {
			builder.setItems(R.array.article_list_options, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							ShowReplyList(context, article.getId());//查看回复
							break;
						case 1:
							// A Thread can be started only once, so the caller must supply a fresh
							// Thread for each dialog it opens.
							thread.start();
							break;
						default:
							break;
					}
				}
			});
		} else {
			builder.setItems(R.array.common_list_options, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							ShowReplyList(context, article.getId());//查看回复
							break;
						default:
							break;
					}
				}
			});
		}
		builder.create().show();
	}

	/**
	 * 查看回复列表
	 *
	 * @param act
	 * @param articleId
	 */
	public static void ShowReplyList(Activity act, int articleId) {
		// ReplyDetail, both statistics screens and NoteDetail all read their id under the key
		// "id".
		Intent intent = new Intent(act, ReplyDetail.class);
		intent.putExtra("id", articleId);
		act.startActivity(intent);
	}

	public static void ShowStatistcsList(Activity act, int articleId){
		Intent intent = new Intent(act, statisticsListActivity.class);
		intent.putExtra("id", articleId);
		act.startActivity(intent);
	}

	public static void ShowNoteStatistcsList(Activity act, int articleId){
		Intent intent = new Intent(act, noteStatisticsActivity.class);
		intent.putExtra("id", articleId);
		act.startActivity(intent);
	}

	public static void ShowNoteDetail(Activity context, int noteid, int requestCode) {
		Intent intent = new Intent(context, NoteDetail.class);
		// requestCode belongs to the caller; rankDetailRedirect passes 0.
		intent.putExtra("id", noteid);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * 浏览器打开网页
	 *
	 * @param context
	 * @param url
	 */
	public static void OpenBrowser(Context context, String url) {
		// url needs a scheme such as http: so that a browser resolves the ACTION_VIEW intent.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}

	public static void ShowSurveyDetail(Context context, int surveyiD) {
		Intent intent = new Intent(context, SurveyDetail.class);
		intent.putExtra("id", surveyiD);
		context.startActivity(intent);
	}

	public static void ShowNote(Context context) {
		context.startActivity(new Intent(context, NoteUi.class));
	}

	public static void ShowSurevy(Context context) {
		context.startActivity(new Intent(context, SurveyListUi.class));
	}

	/**
	 * 新建Note
	 *
	 * @param context
	 */
	public static void ShowNewNote(Context context) {
		context.startActivity(new Intent(context, NewNote.class));
	}

	/**
	 * 选择图片
	 *
	 * @param activity
	 */
	public static void ShowImagePicker(Activity activity, int countNum) {
		// countNum is passed under "count", and the picked images return with REQUEST_PIC.
		Intent intent = new Intent(activity, ImagePicker.class);
		intent.putExtra("count", countNum);
		activity.startActivityForResult(intent, REQUEST_PIC);
	}

	/**
	 * 显示选择图片选择
	 *
	 * @param activity
	 * @param checkCount 已经选择图片个数
	 */
	public static void ShowImageOption(final Activity activity, final int checkCount, final Uri savepath) {
		// Item 0 takes a photo into savepath and item 1 opens the in-app picker, passing it
		// checkCount. Results come back as REQUEST_CAMERA or REQUEST_PIC. A null savepath blocks
		// only the camera item, with a toast; the picker item still works.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setItems(R.array.image_picker_options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
				switch (which) {
					case 0:
						if (savepath == null) {
							ToastMessage(activity, "无法保存照片，请检查SD卡是否挂载");
							return;
						}
						// The camera writes the full image to the EXTRA_OUTPUT uri, so the caller
						// reads the file at savepath rather than from the result intent.
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, savepath);
						activity.startActivityForResult(intent, UIHelper.REQUEST_CAMERA);
						break;
					case 1:
						ShowImagePicker(activity, checkCount);
						break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 显示图片裁截选择
	 *
	 * @param activity
	 */
	public static void ShowImageCropPick(final Activity activity, final Uri savepath) {
		// Offers the same options as ShowImageOption, but item 1 opens the system gallery with
		// ACTION_PICK over external images instead of ImagePicker. That result carries the chosen
		// image's content uri in its data.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setItems(R.array.image_picker_options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
				switch (which) {
					case 0:
						if (savepath == null) {
							ToastMessage(activity, "无法保存照片，请检查SD卡是否挂载");
							return;
						}
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, savepath);
						activity.startActivityForResult(intent, UIHelper.REQUEST_CAMERA);
						break;
					case 1:
						intent = new Intent(Intent.ACTION_PICK);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						activity.startActivityForResult(intent, UIHelper.REQUEST_PIC);
						break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 显示最近联系人
	 *
	 * @param activity
	 */
	public static void showRecentLinker(Activity activity) {
		activity.startActivity(new Intent(activity, ContactActivity.class));
	}


	public static void showTimeLineAtricle(Activity activity) {
		activity.startActivity(new Intent(activity, CircleManageActivity.class));
	}

	public static void showEvaluate(Activity activity) {
		activity.startActivity(new Intent(activity, StudentManageActivity.class));
	}

	public static void showSummary(Activity activity) {
		activity.startActivity(new Intent(activity, TodaySummaryDetailActivity.class));
	}

	public static void showEvaluateDetail(Activity activity, User user) {
		Intent intent = new Intent(activity, EvaluateUi.class);
		intent.putExtra("user", user);
		activity.startActivity(intent);
	}

	public static void GetHeadRank(Context context) {

		// Starts RankService with no extras; the work runs in the service.
		Intent intent = new Intent(context, RankService.class);
		context.startService(intent);
	}

	public static void ShowImageZoomDialogObject(Context context, int index, ArrayList<ArticleImage> img) {
		// Delegates to the four-argument form with a null title.
		ShowImageZoomDialogObject(context, index, img, null);
	}

	/**
	 * 浏览图像（不分享）
	 *
	 * @param context
	 * @param index
	 * @param imgs
	 */
	public static void showImagePreviewNoShare(Context context, int index, ArrayList<ArticleImage> imgs) {
		// Both preview methods only pass the list and start index to ImagePreviewUI; this one uses
		// its no-share entry point, the other adds a title.
		ImagePreviewUI.showImagePrivewNoShare(context, index, imgs);
	}
	public static void ShowImageZoomDialogObject(Context context, int index, ArrayList<ArticleImage> img, String title) {
		ImagePreviewUI.showImagePrivew(context, index, img, title);
	}

	public static void showAddEvaluate(Activity activity, boolean isMonth, User user) {
		// isMonth and the user go in as separate extras; the user is put under "SEND_CONTRACT", as
		// in ShowSendArt.
		Intent intent = new Intent(activity, SendAssessActivity.class);
		intent.putExtra("isMonth", isMonth);
		intent.putExtra("SEND_CONTRACT", user);
		activity.startActivity(intent);
	}



	public static void showUserInfo(Context context) {
		Intent intent = new Intent(context, UserInfoUI.class);
		context.startActivity(intent);
	}

	public static void showEditPassword(Context context) {
		context.startActivity(new Intent(context, PasswordActivity.class));
	}


	/**
	 * 更新token
	 *
	 * @param context
	 * @param token
	 * @param time
	 */
	public static void UpdateToken(Context context, String token, long time) {
		// Schedules TokenService to run once, time milliseconds from now, with the token as an
		// extra. For example, time 3600000 fires about an hour later, and RTC_WAKEUP wakes the
		// device for it. Because every call uses request code 10010 with FLAG_UPDATE_CURRENT, each
		// call reuses the same PendingIntent. A new call therefore replaces the pending alarm and
		// its token instead of adding a second alarm.
		Intent intent = new Intent(context, TokenService.class);
		intent.putExtra("token", token);
		PendingIntent pendingIntent = PendingIntent.getService(context, 10010, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
	}

	public static void ShowMe(Context context) {
		Intent intent = new Intent(context, MeUI.class);
		context.startActivity(intent);
	}

	/**
	 * 显示考勤情况
	 *
	 * @param context
	 */
	public static void showAttend(Context context) {
		Intent intent = new Intent(context, AttendUi.class);
		context.startActivity(intent);
	}

	/**
	 * 进行考勤页面
	 *
	 * @param context
	 */
	public static void showAttending(Context context) {
		context.startActivity(new Intent(context, AttendingUi.class));
	}

	/**
	 * 蓝牙考勤
	 *
	 * @param context
	 */
	public static void showUploadBlue(Context context) {
		context.startActivity(new Intent(context, UploadBlueUi.class));
	}

	/**
	 * 送鲜花
	 *
	 * @param context
	 */
	public static void UploadFlower(Context context) {
		context.startService(new Intent(context, FlowerService.class));
	}

	/**
	 * 班级详情
	 *
	 * @param context
	 */
	public static void showClassRank(Context context) {
		context.startActivity(new Intent(context, ClassRankUi.class));
	}

	public static void showRankDetail(Context context, int userId, int timescope) {
		Intent intent = new Intent(context, RankDetail.class);
		intent.putExtra("userid", userId);
		intent.putExtra("scope", timescope);
		context.startActivity(intent);
	}

	/**
	 * 排行榜周净跳转
	 *
	 * @param context
	 * @param rank
	 */
	public static void rankDetailRedirect(Activity context, DetailRank rank, User user) {
		// Dispatches on the entry's sub-type, with relateid as the linked item's id in every
		// branch. Three sub-types open ShowArticleDetail with type "", "month" or "term". Case 222
		// picks record mode 2 when the primary type is 1 and mode 1 otherwise. Cases 248 and 249
		// use modes 3 and 4, and any unlisted sub-type does nothing.
		int relateid = rank.getRelateid();
		switch (rank.getSubType()) {
			case 73:
				ShowArticleDetail(context, relateid, "", 0);
				break;
			case Constain.$YUEPINGJIA_PATH:
				ShowArticleDetail(context, relateid, "month", 0);
				break;
			case 200:
				ShowSurveyDetail(context, relateid);
				break;
			case 222:
				if (rank.getPriType() == 1) {
					RankRecordUI.showRecord(context, 2,
							rank.getRelateid(), user);
				} else {
					RankRecordUI.showRecord(context, 1,
							rank.getRelateid(), user);
				}
				break;
			case 225:
				// user must be non-null on this path because its id is read; the other branches
				// only pass user along.
				showLikeDetail(context, rank.getRelateid(), user.getId());
				break;
			case 227:
			// Both sub-types open the same homework screen.
			case 228:
				ShowHomeWork(context, rank.getRelateid());
				break;
			case Constain.$NIANPINGJIA_PATH:
				ShowArticleDetail(context, relateid, "term", 0);
				break;
			case 248:
				RankRecordUI.showRecord(context, 3, rank.getRelateid(), user);
				break;
			case 249:
				RankRecordUI.showRecord(context, 4,
						rank.getRelateid(), user);
				break;
			case 252:
				// Uses request code 0, as ShowArticleDetail does.
				ShowNoteDetail(context, relateid, 0);
				break;
			default:
				break;
		}
	}

	public static void SendLog(Context context) {
		context.startService(new Intent(context, UploadLogService.class));
	}

	public static void ShowHomeWork(Context context, int homeworkID) {
		Intent intent = new Intent(context, HomeworkActivity.class);
		// The id is passed under "homeworkId", unlike the "id" key used by most other detail
		// screens.
		intent.putExtra("homeworkId", homeworkID);
		context.startActivity(intent);
	}

	/**
	 * 发布云赞
	 *
	 * @param context
	 * @param content
	 * @param user
	 * @param files
	 */
	public static void PostLike(Context context, String content, User user, ArrayList<String> files) {
		// Hands the post to PostLikeService: the content, the user and the files list as a string
		// ArrayList extra. The upload itself happens in the service, not in this call.
		Intent intent = new Intent(context, PostLikeService.class);
		intent.putExtra("content", content);
		intent.putExtra("user", user);
		intent.putStringArrayListExtra("files", files);
		context.startService(intent);
	}

	/**
	 * 显示发布云赞
	 *
	 * @param context
	 * @param user
	 */
	public static void showPostLike(Context context, User user) {
		Intent intent = new Intent(context, NewLike.class);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	/**
	 * 选择班级或学生
	 *
	 * @param context
	 * @param send
	 */
	public static void showLikeSelect(Context context, boolean send) {
		Intent intent = new Intent(context, LikeSelectActivity.class);
		// send is only a flag passed through for LikeSelectActivity to read.
		intent.putExtra("send", send);
		context.startActivity(intent);
	}

	/**
	 * 显示云赞列表
	 *
	 * @param context
	 * @param user
	 */
	public static void showLikeList(Context context, User user) {
		Intent intent = new Intent(context, LikeListActivity.class);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	public static void showThankDetail(Context context, int id) {
		Intent intent = new Intent(context, ThankDetailActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}
	public static void showLikeDetail(Context context, int id,int userId) {
		Intent intent = new Intent(context, LikeDetailActivity.class);
		// The item id and the user id are separate int extras; rankDetailRedirect supplies the
		// current user's id.
		intent.putExtra("id", id);
		intent.putExtra("userId", userId);
		context.startActivity(intent);
	}

	public static void ShowWebDetail(Context context, String url, String title, String contentTitle, String imgUrl) {
		// All four strings are put in as extras unchanged; a null argument is stored as a null
		// extra.
		Intent intent = new Intent(context, WebDetailUi.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("contentTitle", contentTitle);
		intent.putExtra("imgUrl", imgUrl);
		context.startActivity(intent);
	}
}
