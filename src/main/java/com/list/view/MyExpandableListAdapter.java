/*
 * Builds a two-level list from an array of dictionary entry ids. The constructor splits the ids
 * into groups and their children using each entry's mark, and the expandable-list callbacks then
 * serve group titles and child rows from those lists. getCurrPosition maps a group and child back
 * to an index in idx, and getChildView uses that index to read the entry's mark and pick a row
 * layout. A parallel set of section helpers computes a flat list of header and row cells, using
 * groups_expand as the expanded state kept by GroupExpand and GroupCollapse. Row clicks reach
 * subclasses only through onRowItemClick.
 */
package com.list.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.weldalio.LexDic;

import cz.weldalio.handylex.R;

import java.util.ArrayList;

public abstract class MyExpandableListAdapter extends BaseExpandableListAdapter	implements AdapterView.OnItemClickListener  {

	/**
	 * One flag per group at the same index as groups; only the section helpers and
	 * getSectionHeaderView read it.
	 */
	private ArrayList<Boolean> groups_expand = new ArrayList<Boolean>();
	private ArrayList<String> groups = new ArrayList<String>();
	/**
	 * For each group, a list of child rows; each row is a list holding one word string, read back
	 * with get(0) in getChildView.
	 */
	private ArrayList<ArrayList<ArrayList<String>>> children= new ArrayList<ArrayList<ArrayList<String>>>();
	private Context context;
	private long[] idx;
	private  LayoutInflater inflater;
	
	public MyExpandableListAdapter(Context context,long[] idx) {
		this.context = context;
		this.idx=idx;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// s counts the groups created so far, so s-1 is the current group; r is the index of the
		// next child in that group and is reset when a group starts.
		int s=1,r=0;		
		// The first entry always heads the first group whatever its mark, which is why both
		// branches of the loop skip i equal to 0.
		groups.add(LexDic.wordRead(idx[0],1));
		children.add(new ArrayList<ArrayList<String>>());
		groups_expand.add(false);
		
		// entries marked 2 start a new group, the others are its children
		for(int i=0;i<idx.length;i++){
			if (LexDic.getMark(idx[i])==2 && i>0) {
				groups.add(LexDic.wordRead(idx[i],1));
				children.add(new ArrayList<ArrayList<String>>());
				groups_expand.add(false);
				s++;				
				r=0; 				
			} else if (i>0) {				
				children.get(s-1).add(new ArrayList<String>());
				// Example: marks 2,0,1,2,0 give group 0 from idx[0] with children idx[1] and
				// idx[2], and group 1 from idx[3] with child idx[4].
				children.get(s-1).get(r).add(LexDic.wordRead(idx[i],1));					
				r++;
			}		
		}	
	}

	/**
	 * Steps section up until the cells before it exceed position, then returns the one before.
	 * Example: section 0 expanded with two children and section 1 collapsed; for position 3 the
	 * counts 0 and 3 are not above 3 but 4 is, so it returns 1.
	 */
	protected int getSection(int position) {
		int section = 0;
		while (numberOfCellsBeforeSection(section) <= position)
			section++;
		return section - 1;
	}
	/**
	 * Counts one header cell per section plus its visible rows for every section below the given
	 * one; the min cap stops the loop at the last group.
	 */
	protected int numberOfCellsBeforeSection(int section) {
		int count = 0;
		for (int i = 0; i < Math.min(numberOfSections(), section); i++) {
			if (hasSectionHeaderView(i))
				count += 1;
			count = count + numberOfRows(i);
		}
	     return count;
	}
	protected int numberOfRows(int section) {
		// A collapsed section adds no row cells.
		return groups_expand.get(section)? getChildrenCount(section):0;
	}
	protected int numberOfSections() {
		return getGroupCount();
	}
	protected boolean hasSectionHeaderView(int section) {
		return true;
	}
	protected boolean isSectionHeader(int position) {
		int section = getSection(position);
		// A position is a header only when it is exactly the first cell of its section, e.g.
		// position 3 in the example above.
		return hasSectionHeaderView(section) && (numberOfCellsBeforeSection(section) == position);
	}
	protected int getRowInSection(int position) {
		int section = getSection(position);	
		int row = position - numberOfCellsBeforeSection(section);			
		// Subtracts the header cell so the first child under a header is row 0; in the example,
		// position 2 gives row 1.
		return hasSectionHeaderView(section) ? row - 1 : row;
	}
	protected View getSectionHeaderView(int position) {
		// No view is passed for reuse, so a new header view is inflated on every call.
		return getGroupView(position, groups_expand.get(position),null,null);
	}
	protected void GroupExpand(int groupPosition) {
		groups_expand.set(groupPosition,true);
	}
	protected void GroupCollapse(int groupPosition) {
		groups_expand.set(groupPosition,false);
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Drops the id and forwards; because onItemClick is final, subclasses override
		// onRowItemClick instead.
		onRowItemClick(parent,view,position);
	}
	public void onRowItemClick(AdapterView<?> parent, View view, int position) {}
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	@Override
	public ArrayList<String> getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	static class ViewHolder {
		TextView Text;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		// Index of this child in idx, needed because the mark is read from the entry and is not
		// kept in children.
		int s = getCurrPosition(groupPosition,childPosition);
		int strana = LexDic.getMark(idx[s]);
		ViewHolder holder=null;		
		if (convertView==null){
			// Entries with mark 0 use item_1, and every other mark uses item_2.
			if (strana==0)	convertView = inflater.inflate(R.layout.expendablelist_item_1, null);
			else convertView = inflater.inflate(R.layout.expendablelist_item_2, null);
			holder =new ViewHolder();	
			holder.Text = (TextView) convertView.findViewById(R.id.title);						
			convertView.setTag(holder);			
		}
		else {
			holder = (ViewHolder) convertView.getTag();	
			// When the view's id differs from the needed layout's id, the title's background and
			// text colour are copied from a freshly inflated template of that layout.
			if (strana==0 && convertView.getId()!=R.layout.expendablelist_item_1){
				holder.Text.setBackgroundDrawable(inflater.inflate(R.layout.expendablelist_item_1, null).findViewById(R.id.title).getBackground());
				holder.Text.setTextColor(((TextView) inflater.inflate(R.layout.expendablelist_item_1, null).findViewById(R.id.title)).getCurrentTextColor() );
			}				
			else if (strana!=0 && convertView.getId()!=R.layout.expendablelist_item_2){
				holder.Text.setBackgroundDrawable(inflater.inflate(R.layout.expendablelist_item_2, null).findViewById(R.id.title).getBackground());
				holder.Text.setTextColor(((TextView) inflater.inflate(R.layout.expendablelist_item_2, null).findViewById(R.id.title)).getCurrentTextColor() );
			}				
		}
		holder.Text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		holder.Text.setText(Html.fromHtml(getChild(groupPosition, childPosition).get(0)));
		return convertView;
	}
	public int getCurrPosition(int groupPosition,int childPosition){
		// The +1 skips the group's own entry in idx, and each earlier group adds its children plus
		// its header entry. Example: group 1, child 0, with two children in group 0, gives 1 + 3 =
		// 4.
		int ret=childPosition+1;
		for(int i=0;i<groupPosition;i++)
			ret=ret + this.getChildrenCount(i)+1;
		return 	ret;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}
	@Override
	public String getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}
	@Override
	public int getGroupCount() {
		return groups.size();
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {		
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.expendablelist_header,null);			
		}
		TextView text = (TextView) convertView.findViewById(R.id.title);
		if (isExpanded)	text.setText(Html.fromHtml(getGroup(groupPosition)));
		else text.setText(Html.fromHtml(getGroup(groupPosition)+" ("+getChildrenCount(groupPosition)+")"));
		return convertView;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
			return true;
	}
}
