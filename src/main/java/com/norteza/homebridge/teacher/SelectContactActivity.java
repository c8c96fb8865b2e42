/*
 * Shows an expandable list of possible recipients in two groups. The first group, "全部", holds one
 * synthetic whole-class user; the second, unnamed group holds the parent users from the DAO. When
 * the menu action is tapped, the users checked in ContactExAdapter go back to the caller as a
 * serializable list under DATA_LIST, with RESULT_OK, and the activity finishes.
 */
package com.norteza.homebridge.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;

import com.norteza.homebridge.teacher.adapter.ContactExAdapter;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.bean.UserGroup;
import com.norteza.homebridge.teacher.db.dao.UserDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectContactActivity extends com.norteza.homebridge.teacher.BaseActivity {

    public final static String DATA_LIST = "dataList";
    public final static String TEACHER = "teacher";
    public final static String PARENT = "parent";
    public final static String CLASS = "class";

    private ExpandableListView contactList;
    /**
     * The adapter is given this same list, so the groups added in initData appear once
     * notifyDataSetChanged is called.
     */
    private List<UserGroup> list;
    private ContactExAdapter adapter;
    private HashMap<String, Integer> alphaIndexer = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_contat_list_view);
        contactList = (ExpandableListView) findViewById(R.id.contact_list);

        list = new ArrayList<UserGroup>();
        adapter = new ContactExAdapter(SelectContactActivity.this, list, true);
        contactList.setAdapter(adapter);
        // Must run after setAdapter, because initData expands groups that come from the adapter.
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        menu.findItem(R.id.menu_ok).getActionView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only what the adapter reports as checked is returned; if nothing is checked, an
                // empty or null selection goes back, depending on the adapter.
                List<User> temp = adapter.getSelecitem();
                Intent intent = new Intent();
                Bundle data = new Bundle();
                // SendArtActivity reads this back under the same DATA_LIST key.
                data.putSerializable(DATA_LIST, (Serializable) temp);
                intent.putExtras(data);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        return true;
    }

    private void initData() {
        // This group is added first, so it is group 0 and appears above the parent group.
        UserGroup allgroup = new UserGroup();
        allgroup.setGroupName("全部");
        ArrayList<User> AllChild = new ArrayList<User>();
        UserDao userdao = ac.getHelper().getUserDao();

        // This is a synthetic "全班" entry with id -1 and type ALL. SendArtActivity treats any ALL
        // user as a send to the whole class.
        User wholeClass = new User();
        wholeClass.setId(-1);
        wholeClass.setUserName("全班");
        wholeClass.setType(User.UserType.ALL);
        AllChild.add(wholeClass);
        allgroup.setUserList(AllChild);
        list.add(allgroup);
        // No group name is set for this group, unlike the "全部" group above.
        UserGroup classgroup = new UserGroup();
        classgroup.setUserList(userdao.QueryForType(User.UserType.PARENT));
        list.add(classgroup);
        adapter.notifyDataSetChanged();
        // Expands every group, so all entries show without the user tapping the group headers.
        for (int i = 0; i < list.size(); i++) {
            contactList.expandGroup(i);
        }
    }

}
