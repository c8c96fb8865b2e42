/*
 * Binds Note items to rows of the evaluate_item layout. A ViewHolder is stored in each row's tag,
 * so recycled rows skip the findViewById lookups. Each bind writes the title, content and start
 * time. It shows the red-point badge with the reply count only when that count is above zero.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.Note;

import java.util.List;

/**
 * Notices with title, content, start time and a badge with the count of new replies.
 */
public class NoteAdapter extends BaseAdapter {
	private Context context;
	private List<Note> notes;

	public NoteAdapter(Context context, List<Note> notes) {
		this.context = context;
		this.notes = notes;
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public Note getItem(int position) {
		return notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.evaluate_item, null, false);
			h = new ViewHolder();
			h.title = (TextView) convertView.findViewById(R.id.circle_item_title);
			h.content = (TextView) convertView.findViewById(R.id.circle_item_content);
			h.time = (TextView) convertView.findViewById(R.id.circle_item_time);
			h.redpoint = convertView.findViewById(R.id.layout_redpoint);
			h.count = (TextView) convertView.findViewById(R.id.redpoint_count);
			// The else branch relies on every row built here carrying its holder in the tag.
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		Note note = getItem(position);
		h.title.setText(note.getTitle());
		h.content.setText(note.getContent());
		h.time.setText(note.getStartTime());
		// A count of 0 or less hides the badge; for example, a count of 3 shows it with the text
		// "3".
		h.redpoint.setVisibility(note.getReplyCount() > 0 ? View.VISIBLE : View.GONE);
		// Concatenating with an empty string turns the count into text before it reaches setText.
		// The text is written even while the badge is hidden.
		h.count.setText("" + note.getReplyCount());
		return convertView;
	}

	/**
	 * Holds the view lookups for one row, filled once when the row is inflated.
	 */
	private class ViewHolder {
		TextView title, content, time, count;
		View redpoint;
	}
}
