/*
 * Shows a list of users, each row holding the user's name and a tag label, and reports taps on a
 * label to an OnTagClick listener. The tag text for a row comes from a SparseArray keyed by
 * position, falling back to a shared default tag that setDefaultTag can change and redraw. Each
 * bind stores the user's position and id on the label, so the one click listener made at inflation
 * reports whichever user the row currently shows.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.User;

import java.util.List;

public class EditTagListAdapter extends BaseAdapter {
    private Context context;
    private List<User> contacts;
    /**
     * Tag texts keyed by list position, not by user id; a position with no entry shows defaultTag.
     */
    private SparseArray<String> person;
    private OnTagClick listener;
    private String defaultTag;

    public void setListener(OnTagClick listener) {
        this.listener = listener;
    }

    public EditTagListAdapter(Context mcontext, List<User> contact, SparseArray<String> persons, String defTag) {
        context = mcontext;
        contacts = contact;
        person = persons;
        defaultTag = defTag;
    }

    public void setDefaultTag(String defaultTag) {
        this.defaultTag = defaultTag;
        // Redraws the visible rows so positions without their own tag pick up the new default.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder h;
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.edittagitem, null, false);
            h = new Holder();
            h.name = (TextView) convertView.findViewById(R.id.edittagItem_name);
            h.tag = (TextView) convertView.findViewById(R.id.edittagItem_tag);
            // Created only when a row is inflated; it reads position and id from the view's tag at
            // click time, so it stays correct after the row is recycled for another user.
            h.tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TagCLickBean t = (TagCLickBean) v.getTag();
                    if (listener != null) {
                        listener.OnTagLabelClick(t.getPosition(), t.getId());
                    }

                }
            });
            convertView.setTag(h);

        } else {
            h = (Holder) convertView.getTag();

        }
        User c = contacts.get(position);
        h.name.setText(c.getUserName());
        TagCLickBean t = new TagCLickBean();
        t.setId(c.getId());
        t.setPosition(position);
        // Example: if persons holds only key 2, row 2 shows that text and every other row shows
        // defaultTag.
        h.tag.setText(person.get(position, defaultTag));   //如果合集中没有就用默认标签
        // Replaced on every bind; without this a recycled label would report the user it showed
        // before.
        h.tag.setTag(t);
        return convertView;
    }

    private class TagCLickBean {
        private int id;
        private int position;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }


        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    private class Holder {
        TextView name;
        TextView tag;
    }

    public interface OnTagClick {
        void OnTagLabelClick(int position, int id);
    }
}
