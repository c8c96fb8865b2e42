/*
 * Lists users to choose from for likes. In send mode the list holds only parent users from the
 * local user table; otherwise the logged-in user comes first, followed by those parents. Tapping a
 * row opens the post-like screen in send mode or that user's like list otherwise.
 */
package com.norteza.homebridge.teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.LikeSelectAdapter;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.db.dao.UserDao;

import java.util.ArrayList;

/**
 * 选择学生发点赞
 *
 */
public class LikeSelectActivity extends BaseActivity {

    private ArrayList<User> students = new ArrayList<>();
    private LikeSelectAdapter adapter;
    private ListView listView;
    private boolean isSend;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_select);

        // Defaults to false, the browse mode, when the extra is missing.
        isSend = getIntent().getBooleanExtra("send", false);

        adapter = new LikeSelectAdapter(this, students, isSend);
        listView = (ListView) findViewById(R.id.like_list_list);
        listView.setAdapter(adapter);
        // The list is filled synchronously from the local database before the click listener is
        // set.
        initdata();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> adapterView,  View view, int i, long l) {
                User user = (User) adapterView.getAdapter().getItem(i);
                if(isSend)
                    UIHelper.showPostLike(LikeSelectActivity.this, user);
                else
                    UIHelper.showLikeList(LikeSelectActivity.this, user);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows when the screen returns, without reloading the students list.
        adapter.notifyDataSetChanged();
    }

    private void initdata(){
        UserDao userDao = ac.getHelper().getUserDao();
        if(!isSend){
            // The logged-in user sits at position 0 only in browse mode.
            students.add(ac.getLoginInfo());
        }
        students.addAll(userDao.QueryForType(User.UserType.PARENT));
        adapter.notifyDataSetChanged();
    }
}
