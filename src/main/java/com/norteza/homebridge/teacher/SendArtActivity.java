/*
 * Composes an article with a title of up to 50 characters, content of up to 4000, optional
 * pictures and a set of recipients. The recipients are shown as removable chips in a FlowLayout.
 * They come from an optional "SEND_CONTRACT" extra or from SelectContactActivity results; both
 * paths go through processSelected, which skips contacts already in contactModelSet. A chip's
 * onTouch removes it from both the layout and the set. After the send dialog is confirmed,
 * sendArticle validates the input and starts SendArticleIntentService with sendType "art", then
 * finishes.
 */
package com.norteza.homebridge.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.adapter.PictrueGridAdapter;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.services.SendArticleIntentService;
import com.norteza.homebridge.teacher.ui.ImagePicker;
import com.norteza.homebridge.teacher.utils.ImageUtils;
import com.yl.custom.FlowLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SendArtActivity extends BaseActivity implements View.OnTouchListener {

    private Button btnContact;
    private EditText editTitle;
    private EditText editContent;
    private EditText editSendTo;
    private GridView picgrid;

    private List<String> gridlist = new ArrayList<>();
    private PictrueGridAdapter gridadapter;
    private FlowLayout contactView;  // 选中的联系人列表

    /**
     * onActivityResult checks this request code first; any other OK result goes to the picture
     * branch.
     */
    private final static int SELECT_CONTACT = 1; // 选择联系人界面
    private static final int CAMERA = 1;
    private static final int PICTURE = 2;
    /** 发送给谁联系人列表 */
    public Set<User> contactModelSet = new HashSet<User>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_art);
        btnContact = (Button) findViewById(R.id.btn_contact);
        editTitle = (EditText) findViewById(R.id.edit_title);
        // The filter caps typed or pasted text at 50 characters; sendArticle does no length check
        // of its own.
        editTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        editContent = (EditText) findViewById(R.id.edit_content);
        editContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4000)});
        contactView = (FlowLayout) findViewById(R.id.send_art_flowLayout);
        picgrid = (GridView) findViewById(R.id.send_pic_grid);
        gridadapter = new PictrueGridAdapter(this, gridlist);
        gridadapter.setListener(new PictrueGridAdapter.PictureItemClick() {

            @Override
            public void onItemDelete(int position) {
                gridlist.remove(position);
                gridadapter.notifyDataSetChanged();
            }

            @Override
            public void onItemAdd() {
                // Only the gallery picker is offered here, given the number of free slots out of
                // nine.
                UIHelper.ShowImagePicker(SendArtActivity.this, 9 - gridlist.size());
            }
        });
        picgrid.setAdapter(gridadapter);

        // 编辑发送人
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.ShowSelectUser(SendArtActivity.this, SELECT_CONTACT);
            }
        });

        // 预先加入传入的联系人
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            User contact = (User) bundle.getSerializable("SEND_CONTRACT");
            if (contact != null) {
                List<User> array = new ArrayList<>();
                array.add(contact);
                // A single contact passed in the intent gets the same dedup check and chip as one
                // returned by the picker.
                processSelected(array);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        menu.findItem(R.id.menu_send).getActionView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(SendArtActivity.this).setTitle(null).setMessage("是否发送该文章").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendArticle();
                    }
                }).setNegativeButton("取消", null).create();
                dialog.show();
            }
        });
        return true;
    }

    private void sendArticle() {
        String title = editTitle.getText().toString();
        String content = editContent.getText().toString();
        // Only a fully empty string is rejected; a title made only of spaces passes.
        if (title.equals("")) {
            toast("未填写标题");
            return;
        }
        if (content.equals("")) {
            toast("未填写内容");
            return;
        }
        // The ids are collected only so the emptiness check below can use them; cms is what is
        // actually sent.
        List<Integer> sentToList = new ArrayList<>();
        List<User> cms = new ArrayList<>();
        boolean all = false;
        Iterator<User> iterator = contactModelSet.iterator();
        while (iterator.hasNext()) {
            User cm = iterator.next();
            sentToList.add(cm.getId());
            cms.add(cm);
            // One type ALL entry, such as the "全班" item from SelectContactActivity, is enough to
            // also send the login grade's id as "class_id".
            if (cm.getType() == User.UserType.ALL) {
                all = true;
            }
        }
        // An empty set, for example after every chip has been touched away, stops the send here.
        if (sentToList.size() == 0) {
            toast("未选择发送人");
        } else {
            ArrayList<File> imageFileList = new ArrayList<>();
            // gridlist may be empty; pictures are not required for an article.
            for (String path : gridlist) {
                imageFileList.add(new File(path.replace("file://", "")));
            }
            Intent intent = new Intent(SendArtActivity.this, SendArticleIntentService.class);
            intent.putExtra("title", title);
            // "class_id" is added only when a type ALL user is selected; it is a one-element list
            // built through an instance initializer.
            if (all)
                intent.putExtra("class_id", new ArrayList<Integer>() {
                    {
                        add(ac.getLoginGrade().getId());
                    };
                });
            intent.putExtra("content", content);
            intent.putExtra("sendto", (Serializable) cms);
            intent.putExtra("imgs", imageFileList);
            // The login user is sent along with the article, unlike the class user count that the
            // photo screen also sends.
            intent.putExtra("user", ac.getLoginInfo());
            intent.putExtra("sendType", "art");
            startService(intent);
            finish();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_CONTACT) {
                // Reads the selection under the same key that SelectContactActivity writes it.
                List<User> temp = (List<User>) imageReturnIntent.getExtras().getSerializable(SelectContactActivity.DATA_LIST);
                processSelected(temp);
            } else {
                // Only REQUEST_PIC adds pictures; any other OK request code just refreshes the
                // grid.
                if (requestCode == UIHelper.REQUEST_PIC) {

                    // 得到图片的路径
                    ArrayList<String> ImagePath = imageReturnIntent.getStringArrayListExtra(ImagePicker.REQUEST_DATA);
                    for (String s : ImagePath) {
                        String path;
                        path = ImageUtils.getImgThumbnailPath(this, s.replace("file://", ""));
                        if (path != null) {
                            gridlist.add("file://" + path);
                        }
                    }
                }
                gridadapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * 选择联系人返回处理逻辑
     * @param contacts
     */
    private void processSelected(List<User> contacts) {
        // Each contact is either added to the set together with one chip, or skipped if the set
        // already holds it.
        for (User contact : contacts) {
            int type = contact.getType();
            String cmName = contact.getUserName();
            int id = contact.getId();
            // A contact already in the set is skipped, so picking the same person twice gives one
            // chip.
            if (!contactModelSet.contains(contact)) {
                contactModelSet.add(contact);
                // The label gets a role suffix: a MASTER user gets 园长 appended and a PARENT user
                // gets 家长; other types show the bare name.
                if (type == User.UserType.MASTER) {
                    cmName += "园长";
                } else if (type == User.UserType.PARENT) {
                    cmName += "家长";
                }
                TextView sendToView = new TextView(this);
                sendToView.setBackgroundResource(R.drawable.bg_select_contact);
                sendToView.setGravity(Gravity.CENTER);
                sendToView.setText(cmName);
                // The view id is the user's id; for the synthetic whole-class entry this is -1.
                sendToView.setId(id);
                sendToView.setClickable(true);
                sendToView.setPadding(20, 10, 20, 10);
                // The tag holds the User, so onTouch can remove exactly this contact from
                // contactModelSet.
                sendToView.setTag(contact);
                sendToView.setTextColor(getResources().getColor(R.color.white));
                sendToView.setOnTouchListener(this);  // 点击移除操作
                contactView.addView(sendToView);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch event, starting with the first ACTION_DOWN, removes the chip and its contact;
        // returning false leaves the event unconsumed.
        contactView.removeView(v);
        contactModelSet.remove(v.getTag());
        return false;
    }

}
