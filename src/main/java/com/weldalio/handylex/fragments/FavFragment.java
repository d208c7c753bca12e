/*
 * Shows the stored favourite entries in a drag-sortable list and lets the user toggle the current
 * entry in or out of favourites, or clear them all. The favorite array holds entry ids in the same
 * order as the adapter's names. Toggling, dragging, swipe removal and clearing each change the
 * stored favourites through Utils and then tell the TaskCallback via changeFavorite. setFavorite
 * reloads the array from storage and rebuilds the adapter and drag controller. Views are wired
 * only when the fragment was built through the two-argument constructor, which supplies the
 * context.
 */
package com.weldalio.handylex.fragments;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.dialog.view.ConfirmDialog;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.weldalio.Dict;
import com.weldalio.LexDic;
import com.weldalio.Utils;
import com.listeners.TaskCallback;

import cz.weldalio.handylex.R;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("ClickableViewAccessibility")
public class FavFragment extends Fragment {

	private TaskCallback mListener;
	private Context ctx;
	private ArrayAdapter<String> adapter;
	private DragSortListView listView;
	
	public void setListener(TaskCallback taskCallback) {
		this.mListener = taskCallback;
	}
	public FavFragment(){
		
	}
	public FavFragment(long id, Context c){
		this.ctx = c;
		this.id = id;
		// The context has to implement TaskCallback, or this cast throws ClassCastException.
		mListener = (TaskCallback) ctx;
	}

	private long[] favorite;
	/**
	 * Position of the shown entry among favourites, or -1 when absent; only its sign is tested, to
	 * pick the toggle icon and action.
	 */
	private int isInList = -1;
	private long id;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
		if(ctx != null){
			listView = (DragSortListView) rootView.findViewById(R.id.listFavorite);
			TextView title = (TextView) rootView.findViewById(R.id.textFavorite);
			title.setText(Dict.getString(ctx, Dict.IDS_FAVOURITES));
			// Read before the buttons are set up, because it decides whether the toggle starts
			// with the remove icon.
			isInList = Utils.getFavoritePos(ctx,id);
			ImageButton del = (ImageButton) rootView.findViewById(R.id.Delete);
			del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					ConfirmDialog d = new ConfirmDialog(ctx);
					d.setDialogListener(new ConfirmDialog.DialogListener() {
						
						@Override
						public void onCompleted() {
							Utils.clearFavorite(ctx);
							// The shown entry is no favourite any more, so the toggle adds it.
							favorite = null;
							isInList = -1;
							((ImageButton) getView().findViewById(R.id.Favorite)).setImageResource(Utils.ADD_BTN[Utils.getActTheme(ctx)]);
							if(adapter != null){
								adapter.clear();
								adapter.notifyDataSetChanged();	
								mListener.changeFavorite();
							}
						}
						
						@Override
						public void onCanceled() {
						}
					});
					d.show();				
				}
			});

			final ImageButton add = (ImageButton) rootView.findViewById(R.id.Favorite);
			if(isInList >= 0){
				add.setImageResource(Utils.REMOVE_BTN[Utils.getActTheme(ctx)]);
			}
			add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Removing filters the id out of the array and saves the rest. Adding saves
					// just the id, and setFavorite then reloads the list so the new name appears,
					// after which isInList takes the last index of the reloaded array.
					if(isInList >= 0){
						add.setImageResource(Utils.ADD_BTN[Utils.getActTheme(ctx)]);
						favorite = removeItem(id, favorite);
						Utils.saveFavorites(ctx, favorite);
						setFavorite();
						isInList = -1;
					} else {
						add.setImageResource(Utils.REMOVE_BTN[Utils.getActTheme(ctx)]);
						Utils.saveFavorite(ctx, id);
						setFavorite();
						isInList = favorite.length-1;
					}
					mListener.changeFavorite();
				}
			});
			setFavorite();
		}
		return rootView;
	}
	
	private void setFavorite(){
		favorite = Utils.getFavorite(ctx);
		if(favorite != null){	
			// Each call builds a fresh adapter and controller from storage. Item clicks index
			// favorite by position, which relies on getNames keeping the ids' order.
			adapter = new ArrayAdapter<String>(ctx, R.layout.favorite_item, R.id.whispText, getNames(favorite));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					mListener.searchCallback(favorite[position]);
				}
			});
			listView.requestFocus();
			listView.setAdapter(adapter);
			listView.setDropListener(onDrop);
			listView.setRemoveListener(onRemove);
			DragSortController controller = new DragSortController(listView);
			controller.setDragHandleId(R.id.drag_handle);
			controller.setRemoveEnabled(true);
			controller.setSortEnabled(true);
			controller.setDragInitMode(DragSortController.ON_DRAG);
			listView.setFloatViewManager(controller);
			listView.setOnTouchListener(controller);
			listView.setDragEnabled(true);
		} else if(adapter != null){
			adapter.clear();
			adapter.notifyDataSetChanged();		
		}
	}
	
	
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                String item = adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);
                // move the id the same way the adapter moved the item
                long a = favorite[from];
                // Example: ids [a,b,c,d] dragged from 1 to 3: the copy shifts c and d down to
                // [a,c,d,d], then slot 3 takes b, giving [a,c,d,b], the same order the adapter's
                // remove and insert produced.
                if (from < to) {
                    System.arraycopy(favorite, from + 1, favorite, from, to - from);
                } else {
                    System.arraycopy(favorite, to, favorite, to + 1, from - to);
                }
                favorite[to] = a;
                Utils.saveFavorites(ctx,favorite);
            }
        }
    };
    
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
        	// favorite[which] is read before the array shrinks; removeItem drops every copy of
        	// that id, not only the one at which.
        	adapter.remove(adapter.getItem(which));
        	favorite = removeItem(favorite[which],favorite);
            Utils.saveFavorites(ctx,favorite);
            mListener.changeFavorite();
        }
    };

	/**
	 * Compacts arr in place, moving each element unequal to toSearch forward in order, then
	 * returns a copy cut to the kept count; the input array is overwritten along the way. Example:
	 * [5,7,5,9] without 5 gives [7,9].
	 */
	public static long[] removeItem(long toSearch, long[] arr) {
		int i=0; int j=0;
		for (; j < arr.length; j++)
			if (arr[j] != toSearch){
				arr[i++]=arr[j];
		}
		return Arrays.copyOf(arr, i);
	}
	
	
	/**
	 * Each name is read with LexDic.wordRead mode 0 and turned from HTML into plain text.
	 */
	private ArrayList<String> getNames(long[] arr) {
		ArrayList<String> s = new ArrayList<String>();
		for(int i = 0; i<arr.length;i++){
			s.add(Html.fromHtml(LexDic.wordRead(arr[i],0)).toString());
		}	
		return s;
	}
}
