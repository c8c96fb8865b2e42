/*
 * Lets the teacher pick a daily-life label (eating, outdoor activity or nap, chosen by the "type"
 * extra) either for the whole class or for one parent's row, and posts each choice to the server.
 * onCreate loads parent users from the local database and builds the adapter around the shared
 * `list` and `persons` collections. onStart maps the type to a label path, builds the choice
 * dialog from local tags and fetches today's labels on a worker thread. One dialog serves both
 * kinds of tap, and CusId and ChildPosition, set by whichever tap opened it, decide where the
 * choice applies. Worker results return through main-thread Handlers: 1 means success, 0 carries a
 * server error code and -1 carries an AppException.
 */
package com.norteza.homebridge.teacher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.adapter.EditTagListAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.bean.Tag;
import com.norteza.homebridge.teacher.bean.TodayTag;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.GoldCoinUtils;

import java.util.ArrayList;
import java.util.List;

public class EditTodaySumActivity extends BaseActivity {

    private Button expandBtn;
    private TextView tagView;
    private EditTagListAdapter adapter;
    private ListView childView;
    /**
     * Comes from the intent extra "type", or -1 if the extra is absent; only 1, 2 and 4 get a
     * title and a label path in initView.
     */
    private int type;
    private String Seachdate;
    private int lableTag;
    private int tagpath;
    private List<User> list = new ArrayList<>();
    /**
     * Maps a row position in `list` (not a user id) to the label shown on that row; the adapter
     * holds the same instance, so changes appear after notifyDataSetChanged.
     */
    private SparseArray<String> persons = new SparseArray<>();
    private Dialog dialog;
    /**
     * Null means the next post is class-wide; otherwise it is the id reported by the tapped row,
     * and it is passed straight to PostTag.
     */
    private Integer CusId=null;
    private Integer ChildPosition=null;
    private String[] dialogItems;

    /**
     * A row tap records which row and id were hit before the dialog opens, so dialogclick changes
     * only that row.
     */
    private EditTagListAdapter.OnTagClick childTagClick = new EditTagListAdapter.OnTagClick() {
        @Override
        public void OnTagLabelClick(int position, int id) {
            CusId=id;
            ChildPosition=position;
            dialog.show();
        }
    };
    /**
     * A header tap clears both fields, so the next choice applies to the whole class.
     */
    private View.OnClickListener tagClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CusId=null;
            ChildPosition=null;
            dialog.show();
        }
    };

    private View.OnClickListener expandClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (childView.getVisibility() == View.VISIBLE){
                // INVISIBLE keeps the list's layout space while it is hidden, whereas GONE would
                // collapse it.
                childView.setVisibility(View.INVISIBLE);
            }else{
                childView.setVisibility(View.VISIBLE);
            }
        }
    };
    private String defTag;
    private DialogInterface.OnClickListener dialogclick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // `which` indexes dialogItems in the order the tags were read in initDialog.
            String selectLabel = dialogItems[which];
            dialog.dismiss();
            if (ChildPosition != null){
                // 修改某个子项
                persons.put(ChildPosition, selectLabel);
                adapter.notifyDataSetChanged();
            }else{
                // 修改了总的标签，清空原有的子
                persons.clear();
                // Once persons is emptied, the new label becomes the adapter's default and the
                // header text.
                adapter.setDefaultTag(selectLabel);
                tagView.setText(selectLabel);
            }
            // The post runs in both branches, so a row choice is sent with that row's id and a
            // header choice with a null id.
            SubmitChange(selectLabel);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_sum_select);
        type = getIntent().getIntExtra("type", -1);
        Seachdate = getIntent().getStringExtra("date");
        tagView = (TextView) findViewById(R.id.tagLabel);
        expandBtn = (Button) findViewById(R.id.expandBtn);
        expandBtn.setOnClickListener(expandClick);
        childView = (ListView) findViewById(R.id.childList);
        tagView.setOnClickListener(tagClick);
        // Parents are loaded into `list` before the adapter is built around the same `list` and
        // `persons` instances.
        initContat();
        adapter = new EditTagListAdapter(this, list, persons, defTag);
        adapter.setListener(childTagClick);
        childView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because this runs on every onStart, returning to the activity rebuilds the dialog and
        // fetches today's labels again.
        initView();
    }

    private void initContat(){
        // Appends without clearing; it is called only once, from onCreate.
        list.addAll(ac.getHelper().getUserDao().QueryForType(User.UserType.PARENT));
    }

    private void initView(){
        String headText = "";
        switch (type){
            case 1:
                headText = "饮食情况";
                // The same constant is used for fetching (lableTag) and for posting (tagpath). For
                // other types both stay 0 and the title stays empty.
                lableTag= Constain.$LABLE_LIFE_EAT_PATH;
                tagpath= Constain.$LABLE_LIFE_EAT_PATH;
                break;
            case 2:
                headText = "户外活动";
                lableTag=Constain.$LABLE_LIFE_OUTDOOR_PATH;
                tagpath=Constain.$LABLE_LIFE_OUTDOOR_PATH;
                break;
            case 4:
                headText= "午睡状态";
                lableTag=Constain.$LABLE_LIFE_SLEEP_PATH;
                tagpath= Constain.$LABLE_LIFE_SLEEP_PATH;
                break;
            default:
                break;
        }
        initDialog();
        // The logged-in grade's id is used as the class id for the fetch.
        getTodayTag(ac.getLoginGrade().getId(),lableTag,Seachdate);
        setTitle(headText);
    }

    /**
     * 初始化对话框
     */
    private void initDialog(){
        // Tags are queried with the same type value, so the dialog offers only labels for this
        // section.
        List<Tag> tags = ac.getHelper().getTagDao().QueryForType(type);
        dialogItems = new String[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            dialogItems[i] = tags.get(i).getName();
        }
        dialog = new AlertDialog.Builder(this)
                              .setItems(dialogItems, dialogclick).create();
    }

    /**
     * 提交更改
     * @param tag 标签
     */
    private void SubmitChange(final String tag){
        // A no-argument Handler binds to the current thread's looper; because this runs from a
        // dialog click, handleMessage runs on the UI thread.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        GoldCoinUtils.showCoinToast(ac, GoldCoinUtils.CoinType.LIFE);
                        // RESULT_OK is set only when a post succeeds, so the caller can tell that
                        // something changed.
                        setResult(RESULT_OK);
                        break;
                    case 0:
                        ErrorTip.ErrorTips(EditTodaySumActivity.this, (Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException)msg.obj).makeToast(EditTodaySumActivity.this);
                        break;
                }
            }
        };
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                try{
                    // This is a blocking network call on the worker thread, with tagpath, the
                    // chosen label, null and the current CusId.
                    Result r = ac.PostTag(tagpath, tag, null, CusId);
                    if(r.OK()){
                        msg.what=1;
                        msg.obj=r.getContent();
                    }else{
                        msg.what=0;
                        msg.obj=r.getErrcode();
                    }
                }catch (AppException e){
                    e.printStackTrace();
                    msg.what=-1;
                    msg.obj=e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 获取当天的贴标签
     * @param classid 班级id
     * @param lable 标签编号
     * @param date 日期
     */
    private void getTodayTag(final int classid,final int lable,final String date){

        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        TodayTag todayTag = (TodayTag) msg.obj;
                        // The class-wide label is copied to every row first, as each row's
                        // baseline.
                        if ( todayTag.getClassTag().getDaily_contents() != null){
                            tagView.setText(todayTag.getClassTag().getDaily_contents());
                            for (int i = 0; i< list.size();i++){
                                persons.put(i,todayTag.getClassTag().getDaily_contents());
                            }
                        }
                        // Per-user custom labels then overwrite the rows whose user id matches
                        // custom_id. For example, users [id 5, id 9], class label "good" and
                        // custom [{9, "little"}] give persons {0: "good", 1: "little"}. If a user
                        // has several entries, the last one wins.
                        if ( todayTag.getCustom().getCustomTagList().size() > 0){
                            for (int i =0;i< list.size(); i++){
                                for (int j = 0; j< todayTag.getCustom().getCustomTagList().size(); j++){
                                    if (todayTag.getCustom().getCustomTagList().get(j).getCustom_id() == list.get(i).getId() ){
                                        persons.put(i,todayTag.getCustom().getCustomTagList().get(j).getDaily_contents());
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case 0:
                        ErrorTip.ErrorTips(EditTodaySumActivity.this, (Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException)msg.obj).makeToast(EditTodaySumActivity.this);
                        break;
                }
            }
        };
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                try{
                    ObjResult<TodayTag> cResult=ac.GetTodayTag(classid,lable,date);
                    if(cResult.OK()){
                        msg.what=1;
                        msg.obj=cResult.getConObj();
                    }else{
                        msg.what=0;
                        msg.obj=cResult.getErrcode();
                    }
                }catch (AppException e){
                    e.printStackTrace();
                    msg.what=-1;
                    msg.obj=e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
}
