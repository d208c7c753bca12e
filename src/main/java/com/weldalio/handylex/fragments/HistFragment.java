/*
 * Lists the stored history entries by name and opens a tapped entry through the TaskCallback
 * searchCallback. The id array read from Utils is captured by the click listener, so a row
 * position maps straight to an id. The delete button asks for confirmation, then clears the stored
 * history and empties the list. When no history is stored or the fragment has no context, nothing
 * is wired, not even the delete button.
 */
package com.weldalio.handylex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dialog.view.ConfirmDialog;
import com.weldalio.Dict;
import com.weldalio.LexDic;
import com.weldalio.Utils;
import com.listeners.TaskCallback;

import cz.weldalio.handylex.R;

import java.util.ArrayList;

public class HistFragment extends Fragment {
	private TaskCallback mListener;
	private Context ctx;

	public void setListener(TaskCallback taskCallback) {
		this.mListener = taskCallback;
	}
	public HistFragment(){
	
	}
	public HistFragment(Context c){
		this.ctx = c;
		// The context has to implement TaskCallback, or this cast throws ClassCastException.
		mListener = (TaskCallback) ctx;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_history, container, false);
		if(ctx != null){
			ListView listView = (ListView) rootView.findViewById(R.id.listHistory);
			TextView title = (TextView) rootView.findViewById(R.id.textHistory);
			title.setText(Dict.getString(ctx, Dict.IDS_HISTR));
			final long[] h = Utils.getHistoryNum(ctx);
			if(h != null){
				// Rows come from getNames in the same order as the id array, which the click
				// handler indexes by position.
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.history_item, getNames(h));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mListener.searchCallback(h[position]);
					}
				});
				listView.requestFocus();
				listView.setAdapter(adapter);
				ImageButton del = (ImageButton) rootView.findViewById(R.id.Delete);
				del.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						ConfirmDialog d = new ConfirmDialog(ctx);
						d.setDialogListener(new ConfirmDialog.DialogListener() {
							
							@Override
							public void onCompleted() {
								// The captured id array keeps its old ids afterwards, but the
								// emptied adapter leaves no row that could reach them.
								Utils.clearHistoryNum(ctx);
								if(adapter != null){
									adapter.clear();
									adapter.notifyDataSetChanged();		
								}
							}
							
							@Override
							public void onCanceled() {
							}
						});
						d.show();				
					}
				});
			}
		}
		return rootView;
	}
	
	private ArrayList<String> getNames(long[] arr) {
		ArrayList<String> s = new ArrayList<String>();
		for(int i = 0; i<arr.length;i++){
			// Unlike the favourites list, names are read here with wordRead mode 1 before the HTML
			// is turned into plain text.
			s.add(Html.fromHtml(LexDic.wordRead(arr[i],1)).toString());
		}	
		return s;
	}
}
