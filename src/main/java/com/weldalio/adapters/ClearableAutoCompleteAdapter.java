/*
 * Keeps an auto-complete view offering its full word list no matter what is typed. The filter it
 * hands out never narrows anything: each filtering pass reports the whole items array, and
 * publishing only asks the view to redraw.
 */
package com.weldalio.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

public class ClearableAutoCompleteAdapter extends ArrayAdapter<String>{
     public String[] items;
     /**
      * Created once per adapter, so every getFilter call returns this same instance.
      */
     private Filter filter = new NoFilter();
	 
	public ClearableAutoCompleteAdapter(Context context,
                int textViewResourceId, String[] list) {
            super(context, textViewResourceId, list);
            items = list;
    }

	@Override
    public Filter getFilter() {
         return filter;
    }
	 
	 // Returns all items unfiltered, whatever the constraint
	 private class NoFilter extends Filter {

		 @Override
         protected FilterResults performFiltering(CharSequence constraint) {
			 FilterResults res = new FilterResults();
             res.values = items;
             res.count = items.length;
             return res;
          }
	    
		 @Override
         protected void publishResults(CharSequence constraint, FilterResults results) {
             // The results are not copied anywhere, because the list given to the constructor
             // already holds every item, so a change notice is enough.
             notifyDataSetChanged();
         }      
    }
}
