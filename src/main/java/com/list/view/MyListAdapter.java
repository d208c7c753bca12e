/*
 * Adapts two parallel lists into a sectioned Android list, where each position's row value picks
 * its layout, view type and whether it can be clicked. Title rows are disabled and inflated from
 * the header layout, item rows from the item layout, and labels are rendered as HTML. As its own
 * click listener, the adapter turns a clicked position into a section index by counting titles and
 * passes both to onRowItemClick, which subclasses override.
 */
package com.list.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.weldalio.handylex.R;

import java.util.List;

/**
 * A flat list of sections: rows holds 0 for a section title and 1 for an item, labels holds the
 * text of each row. A click on an item reaches onRowItemClick with its section index.
 */
public abstract class MyListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * rows and labels are read by the same position, so they must have the same length.
	 */
	private List<Integer> rows;
	private List<String> labels;
	private LayoutInflater inflater;

	public MyListAdapter(Context context, List<Integer> rows, List<String> labels) {
		this.rows = rows;
		this.labels = labels;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Titles are already disabled; this guard also covers a direct performItemClick on a title
		// row.
		if (rows.get(position) == 0)
			return;
		// The section counts titles at or before the position, starting from -1: with rows
		// 0,1,1,0,1, position 4 gives section 1 and position 2 gives section 0.
		int section = -1;
		for (int i = 0; i <= position; i++)
			if (rows.get(i) == 0)
				section++;
		onRowItemClick(parent, view, section, position, id);
	}

	public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public String getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The raw row value is the view type, so it must stay 0 or 1 to fit the two types declared
		// above.
		return rows.get(position);
	}

	@Override
	public boolean isEnabled(int position) {
		return rows.get(position) != 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view comes from the same view type, so only a fresh view needs the layout
		// chosen by row kind.
		if (convertView == null)
			convertView = inflater.inflate(rows.get(position) == 0 ? R.layout.expendablelist_header : R.layout.expendablelist_item_1, null);
		((TextView) convertView.findViewById(R.id.title)).setText(Html.fromHtml(getItem(position)));
		return convertView;
	}
}
