/*
 * Hosts a ViewPager of entry pages that PageAdapter builds around a starting index, with prev and
 * next buttons on phones only. setPager rebuilds the adapter for a new index and selects the
 * starting page. Each page selection reports that page's entry index to the TaskCallback, plays
 * the page's sound when Utils.playSound is positive, and on phones shows each arrow only if a page
 * exists in that direction. Clicks inside pages go to findCallback, searchCallback or a
 * SoundPlayer. setPager, prevPage and nextPage need onCreateView to have found the pager first.
 */
package com.weldalio.handylex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.weldalio.Dict;
import com.weldalio.SoundPlayer;
import com.weldalio.Utils;
import com.weldalio.adapters.PageAdapter;
import com.listeners.OnWebviewListener;
import com.listeners.TaskCallback;

import cz.weldalio.handylex.R;

public class PagerFragment extends Fragment {

	private long pos;
	private PageAdapter pageAdapter;
	private ViewPager viewPager;
	private TaskCallback taskCallback;
	private Context ctx;
	private ImageButton next,prev;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private boolean tablet;
	
	/**
	 * Upper bound on pages each side of the starting entry, passed to PageAdapter as pageNum.
	 */
	private int PAGE_NUM = 100;
	
	public PagerFragment(){
		
	}
	
	public PagerFragment(long pos, Context c, boolean tablet) {
		this.pos = pos;
		this.ctx = c;
		this.tablet = tablet;
		taskCallback = (TaskCallback) ctx;
		pageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Dict.setFTX(false);
			}

			@Override
			public void onPageSelected(int position) {
				// getItemId gives the page's entry index, not its position, using the same mapping
				// that chose the page.
				taskCallback.pagerCallback(pageAdapter.getItemId(position));
				playActSound();
				if (!tablet) {
					// Example: with 7 pages, item 0 hides prev and shows next, while item 6 shows
					// only prev.
					setCursorButtons(prev, getItem(0) > 0);
					setCursorButtons(next, getItem(0) < pageAdapter.getCount() - 1);
				}
			}
		};	
	}

	private int getItem(int i) {
		return viewPager.getCurrentItem() + i;
	}
	
	public void prevPage() {
		viewPager.setCurrentItem(getItem(-1), true);
	}

	public void nextPage() {
		viewPager.setCurrentItem(getItem(+1), true);
	}
	
	/**
	 * A visible button gets full image alpha, then fades from 1.0 to 0.0 over 3000 ms and is left
	 * at image alpha 0, so it turns invisible yet still takes clicks.
	 */
	private void setCursorButtons(final ImageButton b, boolean visible) {
		if (!visible) {
			b.setVisibility(ImageButton.GONE);
		} else {
			b.setVisibility(ImageButton.VISIBLE);
			b.setAlpha(255);
			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(3000);
			b.setAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					b.setAlpha(0);
				}
			});
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pager, container, false);
		if (ctx != null) {
			viewPager = (ViewPager) rootView.findViewById(R.id.pager);
			next = (ImageButton) rootView.findViewById(R.id.Next);
			prev = (ImageButton) rootView.findViewById(R.id.Prev);
			if (!tablet) {
				next.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						nextPage();
					}
				});
				prev.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						prevPage();
					}
				});
			} else {
				next.setVisibility(ImageButton.GONE);
				prev.setVisibility(ImageButton.GONE);
			}
			setPager(pos);
		}
		return rootView;
	}

	public void setPager(long pos){
		// The pages live as child fragments of this fragment, and each call makes a new adapter,
		// so every page is rebuilt for the new index.
		pageAdapter = new PageAdapter(getChildFragmentManager(),pos, PAGE_NUM,ctx);
		pageAdapter.setOnWebviewListener(new OnWebviewListener() {
			
			@Override
			public void onWordClick(String value) {
				taskCallback.findCallback(value);				
			}

			@Override
			public void onSoundClick(long value) {
				new SoundPlayer().execute(value);
			}

			@Override
			public void onWordClick(long value) {
				taskCallback.searchCallback(value);	
			}
		});
		// Keeps three pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setAdapter(pageAdapter);
		// Position leftPages is the starting entry under PageAdapter's mapping.
		viewPager.setCurrentItem(pageAdapter.getLeftPages(), true);
		if(!tablet){
			// Sets the arrows' starting state from the page counts; later onPageSelected updates
			// them from the current item.
			setCursorButtons(prev, pageAdapter.getLeftPages() != 0);
			setCursorButtons(next, pageAdapter.getRightPages() != 0);
		}
	}
	
	private void playActSound() {
		if (Utils.playSound(ctx) > 0) {
			if (viewPager != null && pageAdapter != null) {
				// instantiateItem hands back the fragment the manager already holds for this
				// position, so the sound comes from the page on screen; a sound index of 0 is
				// skipped.
				HtmlFragment frag = (HtmlFragment) pageAdapter.instantiateItem(viewPager,viewPager.getCurrentItem());
				long sound = frag.getSoundIdx();
				if (sound != 0) {
					new SoundPlayer().execute(sound);
				}
			}
		}
	}
}
