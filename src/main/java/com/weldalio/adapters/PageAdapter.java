/*
 * Feeds a ViewPager with one HtmlFragment per dictionary entry index, centred on a starting index.
 * The constructor works out how many pages fit left and right of that index by probing
 * LexDic.hasPrev and hasNext. getItem and getItemId turn a pager position into an entry index with
 * the same arithmetic, so the page shown and the id reported agree. Word and sound clicks from
 * every page are forwarded to the one listener set on the adapter.
 */
package com.weldalio.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weldalio.LexDic;
import com.weldalio.handylex.fragments.HtmlFragment;
import com.listeners.OnWebviewListener;

public class PageAdapter extends FragmentPagerAdapter{
	private long idx;
	private int leftPages;
	private int rightPages;
	private static final long HOME = 0x007FFFFF;
	private Context ctx;
	private OnWebviewListener mOnWebviewListener;
	
	public void setOnWebviewListener(OnWebviewListener onWebviewListener) {
		this.mOnWebviewListener = onWebviewListener;
	}
	
	public PageAdapter(FragmentManager fm,long idx, int pageNum, Context c){
		super(fm);
		this.ctx = c;
		this.idx = idx;
		// At HOME no pages go left and all pageNum pages go right, so position p later maps
		// straight to index p.
		if(idx == HOME){
			leftPages = 0;
			rightPages = pageNum;
		} else {
			leftPages = maxLeft(pageNum);
			rightPages = maxRight(pageNum);
		}
	}
	
	/**
	 * Returns i+1 for the largest i below num with hasPrev(idx - i), so at most num pages go
	 * left.
	 */
	private int maxLeft(int num) {
		for(int i=num-1; i >= 0; i--){
			if(LexDic.hasPrev(idx - i)){
				return i+1;
			}
		}
		return 0;
	}
	
	/**
	 * Works like maxLeft in the other direction: with num 100 and hasNext(idx + i) true only for i
	 * up to 4, the loop falls from 99 to 4 and returns 5.
	 */
	private int maxRight(int num) {
		for(int i=num-1; i >= 0; i--){
			if(LexDic.hasNext(idx + i)){
				return i+1;
			}
		}
		return 0;
	}
	
	public int getLeftPages() {
		return leftPages;
	}

	public void setLeftPages(int leftPages) {
		this.leftPages = leftPages;
	}

	public int getRightPages() {
		return rightPages;
	}

	public void setRightPages(int rightPages) {
		this.rightPages = rightPages;
	}

	@Override
	public int getCount() {
		// The extra page is the starting entry itself, at position leftPages.
		return leftPages + rightPages+1;
	}
	
	@Override
	public Fragment getItem(int position) {
		long newIdx = idx;
		// Example: idx 500 and leftPages 3 give 497 for position 0, 500 for position 3 and 502 for
		// position 5.
		if(position < leftPages){
			newIdx = idx - leftPages + position;
		} else if(position > leftPages){
			if(idx == HOME){
				newIdx = position;
			} else {
				newIdx = idx + position - leftPages;
			}
		}
		HtmlFragment h = new HtmlFragment(newIdx, ctx);
		// The wrapper reads mOnWebviewListener at click time, so a listener set after the page was
		// built still gets its clicks.
		h.setOnWebviewListener(new OnWebviewListener() {
			
			@Override
			public void onWordClick(String value) {
				if(mOnWebviewListener != null){
					mOnWebviewListener.onWordClick(value);
				}
			}
			
			@Override
			public void onSoundClick(long value) {
				if(mOnWebviewListener != null){
					mOnWebviewListener.onSoundClick(value);
				}
			}
			
			@Override
			public void onWordClick(long value) {
				if(mOnWebviewListener != null){
					mOnWebviewListener.onWordClick(value);
				}
			}
		});
		return h; 
		
	}
	
	@Override
	public long getItemId(int position){
		long newIdx = idx;
		if(position < leftPages){
			newIdx = idx - leftPages + position;
		} else if(position > leftPages){
			if(idx == HOME){
				newIdx = position;
			} else {
				newIdx = idx + position - leftPages;
			}
		}
		return newIdx;
	}
}
