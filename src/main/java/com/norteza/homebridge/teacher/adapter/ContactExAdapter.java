/*
 * Shows contacts in an expandable list, one group per UserGroup and one child per User in that
 * group's list. When built in multi mode, each child shows a check box whose state is stored in
 * selectarray keyed by user id rather than by position, so it survives view recycling.
 * getSelecitem later turns those flags back into User objects by walking the groups in order. In
 * single mode the check boxes are hidden and no selection is recorded. All group and child ids are
 * zero and declared unstable.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.bean.UserGroup;
import com.norteza.homebridge.teacher.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactExAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<UserGroup> groupList;
    /**
     * Holder of the child view most recently bound; only used inside getChildView.
     */
    childHolder holder = null;
    /**
     * Fixed at construction; it controls both check box visibility and whether check changes are
     * recorded.
     */
    private boolean isMulit;

    public ContactExAdapter(Context context, List<UserGroup> groups, boolean mulit) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        groupList = groups;
        isMulit = mulit;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupList.get(groupPosition).getUserList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getUserList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_item_group, null, false);
            tv = (TextView) convertView.findViewById(R.id.contact_item_groupview);
            // The group row has only one dynamic view, so the TextView itself is stored as the tag
            // instead of a holder.
            convertView.setTag(tv);
        } else {
            tv = (TextView) convertView.getTag();
        }
        tv.setText(groupList.get(groupPosition).getGroupName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_item_child, null, false);
            holder = new childHolder();
            holder.check = (CheckBox) convertView.findViewById(R.id.contact_childitem_checkbox);
            holder.userimg = (ImageView) convertView.findViewById(R.id.contact_childitem_userimg);
            holder.username = (TextView) convertView.findViewById(R.id.contact_childitem_username);
            holder.userphone = (TextView) convertView.findViewById(R.id.contact_childitem_userphone);
            if (isMulit) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }
            // Attached once per inflated view; because views are recycled, it finds the user
            // through the check box tag, not a captured position.
            holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isMulit) {
                        buttonView.getText();
                        buttonView.getId();
                        // The tag holds the id of the user currently bound. The cast is reached
                        // only in multi mode, where the bind step always sets the tag first.
                        int userId = (Integer) buttonView.getTag();
                        selectarray.put(userId, isChecked);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (childHolder) convertView.getTag();
        }
        User u = groupList.get(groupPosition).getUserList().get(childPosition);
        if (isMulit) {
            // The tag is set before setChecked because setChecked fires the listener, which must
            // record the new state under this user's id rather than the one the recycled box last
            // showed.
            holder.check.setTag(u.getId());
            // SparseBooleanArray.get returns false for ids never toggled, so untouched users start
            // unchecked.
            holder.check.setChecked(selectarray.get(u.getId()));
        }
        holder.username.setText(u.getUserName());
        holder.userphone.setText(u.getPhone());
        ImageUtils.changeLogoImage(u, holder.userimg);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class childHolder {
        TextView username;
        TextView userphone;
        ImageView userimg;
        CheckBox check;
    }

    /**
     * One entry per user id, so a user listed in two groups shares a single checked state across
     * both.
     */
    private SparseBooleanArray selectarray = new SparseBooleanArray();

    /**
     * Walks the groups and their users in display order. A user appearing in two groups is added
     * once for each. Each call starts the list afresh.
     */
    public List<User> getSelecitem() {
        selecitem.clear();
        for (int i = 0; i < groupList.size(); i++) {
            List<User> temp = groupList.get(i).getUserList();
            for (User u : temp) {
                if (selectarray.get(u.getId())) {

                    selecitem.add(u);
                }
            }
        }
        // Returns the adapter's own list instance, so a list returned by an earlier call changes
        // when this runs again.
        return selecitem;
    }

    private List<User> selecitem = new ArrayList<>();
}
