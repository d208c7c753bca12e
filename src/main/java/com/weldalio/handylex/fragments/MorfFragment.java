/*
 * Builds a sectioned list from the flat string array that LexDic.showMrf returns for the entry and
 * the current localization. Parsing fills parallel lists: row marks each line as a header (0) or
 * an item (1), sel holds every line's text, and web holds only the items' links. A clicked item's
 * link is found by discounting the headers before it. If the array yields no rows, the plain
 * inflated layout is shown instead.
 */
package com.weldalio.handylex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.weldalio.LexDic;
import com.list.view.MyListAdapter;
import com.list.view.MyListView;
import com.listeners.TaskCallback;

import cz.weldalio.handylex.R;

import java.util.ArrayList;
import java.util.List;

public class MorfFragment extends Fragment {

	private long idx;
	private Context ctx;
	private TaskCallback mListener;

	public void setListener(TaskCallback taskCallback) {
		this.mListener = taskCallback;
	}

	public MorfFragment() {

	}

	public MorfFragment(long idx, Context c) {
		this.idx = idx;
		this.ctx = c;
		mListener = (TaskCallback) ctx;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_morf, container, false);
		if (ctx != null) {
			final MyListView lv;
			String[] pom = LexDic.showMrf(idx,LexDic.getActLocalizationString());
			List<Integer> row = new ArrayList<Integer>();
			List<String> sel = new ArrayList<String>();
			final List<String> web = new ArrayList<String>();
			
			// each section: title, item count, then (label, link) pairs
			if(pom != null){
	            for(int i = 0;i<pom.length;){
	        		row.add(0);
	        		sel.add(pom[i++]);
	        		// Example: ["Nouns","2","a","x","b","y"] gives row [0,1,1], sel [Nouns,a,b]
	        		// and web [x,y]. A count that is not a number throws NumberFormatException.
	        		for(int j=0,num = Integer.parseInt(pom[i++]);j<num;j++){
						row.add(1);
						sel.add(pom[i++]);
						web.add(pom[i++]);
	        		}    		
	            }	
			}
		
			lv = new MyListView(ctx);
			if(row.size() > 0){
				lv.setAdapter(new MyListAdapter(ctx,row,sel) {
					
					@Override
					public void onRowItemClick(AdapterView<?> parent, View view,
							int section, int row, long id) {
						super.onRowItemClick(parent, view, section, row, id);
						// When row counts headers too and section is zero-based, row - section - 1
						// is the number of items before this one: in [header,a,b,header,c], c at
						// row 4 in section 1 maps to web index 2.
						mListener.morfCallback(web.get(row-section-1));
					}

				});
				return lv;
			}
		}
		return rootView;
	}
}
