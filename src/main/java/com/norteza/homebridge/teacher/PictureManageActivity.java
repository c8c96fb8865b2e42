/*
 * Lets a teacher send a photo "moment": the teacher picks pictures from the gallery or the camera,
 * ticks parent users in a list, enters a title of 1 to 20 characters and hands everything to
 * SendArticleIntentService. gridlist holds the chosen picture paths; the grid adapter,
 * onActivityResult and btnOk all share it. Which rows are ticked is read from the static map
 * StudentListAdapter.isSelected, which is keyed by row position, so allStudentList must stay in
 * the same order as the adapter's rows. Tapping the menu action opens a confirm dialog whose
 * positive button runs btnOk. btnOk validates the input, starts the service and then finishes the
 * activity.
 */
package com.norteza.homebridge.teacher;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norteza.homebridge.teacher.adapter.PictrueGridAdapter;
import com.norteza.homebridge.teacher.adapter.StudentListAdapter;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.services.SendArticleIntentService;
import com.norteza.homebridge.teacher.ui.ImagePicker;
import com.norteza.homebridge.teacher.utils.ImageUtils;
import com.norteza.homebridge.teacher.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureManageActivity extends BaseActivity {

    private List<String> gridlist = new ArrayList<>();
    private PictrueGridAdapter gridadapter;
    private GridView addgrid;
    private CheckBox allcheck;
    private StudentListAdapter adapter;
    private ListView studentList_lv;

    /**
     * Stays null until the first onItemAdd; the REQUEST_CAMERA branch of onActivityResult reads
     * its path.
     */
    private Uri cameraUri;
    private List<User> classIdList = new ArrayList<>();
    /**
     * Cleared and refilled on every btnOk call with the users whose rows are ticked, then sent as
     * the "sendto" extra.
     */
    private List<User> IdList = new ArrayList<>();

    public LinearLayout classLayout;
    public EditText tagContent;
    /**
     * Fixed in onCreate and passed through unchanged as the "subId" extra.
     */
    public int subTypeId;

    /**
     * Index i here is row i of the student list and key i of StudentListAdapter.isSelected.
     */
    private List<User> allStudentList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_add);
        tagContent = (EditText) findViewById(R.id.tagContent);
        classLayout = (LinearLayout) findViewById(R.id.classLayout);
        addgrid = (GridView) findViewById(R.id.picture_gridview);
        gridadapter = new PictrueGridAdapter(this, gridlist);
        allcheck = (CheckBox) findViewById(R.id.allcheck);
        studentList_lv = (ListView) findViewById(R.id.studentList_lv);
        addgrid.setAdapter(gridadapter);
        gridadapter.setListener(new PictrueGridAdapter.PictureItemClick() {

            @Override
            public void onItemDelete(int position) {
                // The position comes from the adapter's row, so removing it from the backing list
                // and notifying keeps the grid and gridlist aligned.
                gridlist.remove(position);
                gridadapter.notifyDataSetChanged();
            }

            @Override
            public void onItemAdd() {
                // Each request gets a fresh temp file. A REQUEST_CAMERA result reads the photo back
                // from this same cameraUri, so it must not be replaced before that result arrives.
                cameraUri = Uri.fromFile(new File(ImageUtils.getTempFileName()));
                // The second argument is the number of free slots; with 3 pictures already in the
                // grid, 9 - 3 = 6 is passed.
                UIHelper.ShowImageOption(PictureManageActivity.this, 9 - gridlist.size(), cameraUri);
            }
        });

        subTypeId = 223;

        // Loads users of type PARENT from the local DAO; both adapters built in initStudentList
        // show this same list.
        allStudentList = ac.getHelper().getUserDao().QueryForType(User.UserType.PARENT);
            initStudentList();
    }

    /**
     * First builds an adapter with the flag false, then wires row taps and the allcheck box, and
     * finally checks allcheck, which replaces the adapter with one built with the flag true.
     */
    private void initStudentList() {
        adapter = new StudentListAdapter(this, allStudentList, false);
        studentList_lv.setAdapter(adapter);
        studentList_lv.setItemsCanFocus(false);
        studentList_lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);//多选
        studentList_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter stores its ViewHolder as the row's tag, which gives the tap handler
                // the row's CheckBox.
                StudentListAdapter.ViewHolder vHollder = (StudentListAdapter.ViewHolder) view.getTag();

                vHollder.cBox.toggle();// 当条目被选择时checkbox选中

                // btnOk reads this map later to work out the recipients, so toggling the box
                // without storing the new state here would not change who is sent to.
                StudentListAdapter.isSelected.put(position, vHollder.cBox.isChecked());// 记录条目选择的情况
            }
        });
        allcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A toggle never edits rows in place; a fresh adapter is built whose flag is the
                // box's new state, and the multiple-choice setup is repeated for it.
                if (isChecked) {
                    adapter = new StudentListAdapter(PictureManageActivity.this, allStudentList, true);
                    studentList_lv.setAdapter(adapter);
                    studentList_lv.setItemsCanFocus(false);
                    studentList_lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);// 多选
                } else {
                    adapter = new StudentListAdapter(PictureManageActivity.this, allStudentList, false);
                    studentList_lv.setAdapter(adapter);
                    studentList_lv.setItemsCanFocus(false);
                    studentList_lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);// 多选
                }
            }
        });
        // This fires the listener above whenever the box was unchecked, so the list ends up backed
        // by the adapter built with true.
        allcheck.setChecked(true);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        // A cancelled or failed result leaves gridlist and the grid as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == UIHelper.REQUEST_PIC) {

                // 得到图片的路径
                ArrayList<String> ImagePath = imageReturnIntent.getStringArrayListExtra(ImagePicker.REQUEST_DATA);
                for (String s : ImagePath) {
                    String path;
                    // The helper is given a plain path, so the prefix is removed first; a null
                    // result drops that image and the loop goes on to the next one.
                    path = ImageUtils.getImgThumbnailPath(this, s.replace("file://", ""));
                    if (path != null) {
                        gridlist.add("file://" + path);
                    }
                }
            } else if (requestCode == UIHelper.REQUEST_CAMERA) {
                // This reads the cameraUri set by the onItemAdd call that started this capture.
                String path = ImageUtils.getImgThumbnailPath(this, cameraUri.getPath());
                if (path != null) {
                    gridlist.add("file://" + path);
                }
            }
            // Runs for every OK result, even one whose request code matches neither branch.
            gridadapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        // The click is handled on the item's action view, not in onOptionsItemSelected, so it
        // needs its own listener here.
        menu.findItem(R.id.menu_ok).getActionView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(PictureManageActivity.this).setTitle(null).setMessage("是否发送该照片").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        btnOk();
                    }
                }).setNegativeButton("取消", null).create();
                dialog.show();

            }
        });
        return true;
    }

    public void btnOk()
    {
        Map<String, File> imgMap = new HashMap<>();
        ArrayList<File> imageFileList = new ArrayList<>();
        // Removing the prefix turns each grid entry back into a file path for the service.
        for (String path : gridlist) {
            imageFileList.add(new File(path.replace("file://", "")));
        }
        if(imageFileList!=null&&imageFileList.size()>0)
        {
            imgMap.put("images",imageFileList.get(0));
        }
        //获取选择的孩子
        IdList.clear();
        // Walks keys 0 to size-1 of the static map; for example {0:true, 1:false, 2:true} adds
        // allStudentList entries 0 and 2.
        for (int i = 0; i < StudentListAdapter.isSelected.size(); i++) {
            if (StudentListAdapter.isSelected.get(i)) {
                IdList.add(allStudentList.get(i));
            }
        }
        // Checks run in order: pictures first, then recipients, then the title; only the first
        // failure is shown.
        if (imageFileList.size() < 1) {
            toast("未选择照片");
        } else if (IdList.size() < 1) {
            toast("没有学生");
        } else {
            String title = tagContent.getText().toString();
            // A title is accepted only if it has 1 to 20 characters; a 21-character title is
            // rejected before anything is sent.
            if (title.length() > 20) {
                toast("标题字数超过20");
                return;
            } else if (title.length() <= 0) {
                toast("标题不能为空");
                return;
            } else {
                // The converted title is sent as both "title" and "content"; this screen has no
                // separate content field.
                title = StringUtils.toRegEx(title);
                Intent intent = new Intent(PictureManageActivity.this, SendArticleIntentService.class);
                intent.putExtra("title", title);
                intent.putExtra("content", title);
                intent.putExtra("sendto", (Serializable) IdList);
                intent.putExtra("subId", subTypeId);
                User user = ac.getLoginInfo();
                // Only the size of this class user list is used, and it is sent as "userSize".
                java.util.List<User> userList = ac.getHelper().getUserDao()
                        .QueryForClassId(user.getClassId());
                intent.putExtra("user", user);
                intent.putExtra("userSize", userList.size());
                intent.putExtra("imgs", imageFileList);
                intent.putExtra("sendType", "moment");
                // The activity finishes right after starting the service, so it never sees whether
                // the upload succeeded.
                startService(intent);
                finish();
            }
        }
    }
}
