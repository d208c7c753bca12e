/*
 * Runs the dictionary's main screen. On first launch it installs the data; after that it shows the
 * current entry in a pager and swaps search, relations, full-text, morphology, history and
 * favourite views into fixed frames, with side panels and pop-up dialogs on tablets. Control comes
 * in through lifecycle calls, the action-bar listeners wired in setButtonViews, onKeyDown, and the
 * TaskCallback methods called by the search box, the installer and the fragments. Every route ends
 * in a displayView overload: it either shows entry ACT in a PagerFragment right away or builds
 * another fragment on a worker thread. The static fields ACT, WORD, ACTVIEW and HIST_POS outlive
 * each activity instance, and they drive button state and the back key.
 */
package cz.weldalio.handylex;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dialog.view.TabletDialog;
import com.weldalio.DataInstaller;
import com.weldalio.Dict;
import com.weldalio.LexDic;
import com.weldalio.Utils;
import com.weldalio.adapters.ClearableAutoCompleteTextView;
import com.weldalio.handylex.fragments.FavFragment;
import com.weldalio.handylex.fragments.FtxFragment;
import com.weldalio.handylex.fragments.HistFragment;
import com.weldalio.handylex.fragments.MorfFragment;
import com.weldalio.handylex.fragments.MorfViewFragment;
import com.weldalio.handylex.fragments.PagerFragment;
import com.weldalio.handylex.fragments.RelsFragment;
import com.weldalio.handylex.fragments.SearchFragment;
import com.weldalio.handylex.fragments.SettingFragment;
import com.listeners.TaskCallback;

/**
 * Suppressed because the two slide handles in setButtonViews use touch listeners that consume
 * every event and never call performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends ActionBarActivity implements TaskCallback {
	/**
	 * Codes for displayView's opt argument. ACTVIEW keeps the last one shown in the content frame,
	 * and 0 (SHOW) means the entry pager is showing.
	 */
	private final static int SHOW = 0;
	private final static int SEARCH = 1;
	private final static int RELS = 2;
	private final static int FTX = 3;
	private final static int MORF = 4;
	private final static int HIST = 5;
	private final static int FAV = 6;
	private static final int MORFVIEW=7;
	private static final int FIRST=8;
	

	/**
	 * Entry index used when no entry has been chosen. It is the default when reading saved state,
	 * and restartDictionary and closeDictionary reset ACT to it.
	 */
	private static final long HOME = 0x7FFFFF;
 	/**
 	 * Assigned only in onCreateOptionsMenu, which is why findCallback checks it for null before
 	 * hiding the keyboard.
 	 */
 	private static ClearableAutoCompleteTextView searchView;
 	private static int ACTVIEW=0;
 	/**
 	 * Index of the entry now shown. It is static, so it survives a new activity object, and it is
 	 * also written to the saved-state bundle.
 	 */
 	private static long ACT = HOME;
	/**
	 * Cursor into the array from Utils.getHistoryNum. Stepping back adds one modulo the length;
	 * stepping forward subtracts one and wraps to the last element.
	 */
	private static int HIST_POS = 0;
 	/**
 	 * Last searched text. While it is empty, the entry and direction buttons do not run a new
 	 * search.
 	 */
 	private static String WORD = "";
 	private static boolean TABLET = false;
 	/**
 	 * Index into the per-theme arrays in Utils (THEMES, BTN_ENABLE, BTN_DISABLE, FAVORITE_BTN,
 	 * NOT_FAVORITE_BTN).
 	 */
 	private static int THEME = 0;

	private DrawerLayout mDrawerLayout;
	private Context context;
	/**
	 * Pager currently shown. The tablet left and right buttons page it, and they do nothing while
	 * it is null.
	 */
	private PagerFragment pFragment = null;
	private Fragment settingFragment = null;
	/**
	 * Most recent tablet dialog. Only this one can be dismissed by hideDialogs.
	 */
	private TabletDialog dialog = null;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stores the current entry so that a recreated activity, for example after rotation,
		// reopens the same entry.
		savedInstanceState.putLong("ACT", ACT);
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads the same key onCreate already read. A missing key gives HOME.
		ACT = savedInstanceState.getLong("ACT", HOME);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/* ZACHYCENI TEXTU JINOU APLIKACI */
	public boolean checkIntent() {
		// Any exception is swallowed and treated as "nothing shared", so onResume falls back to
		// the clipboard check.
		try {
			Intent intent = getIntent();
			String action = intent.getAction();
			String type = intent.getType();

			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if ("text/plain".equals(type)) {
					String sharedText = intent
							.getStringExtra(Intent.EXTRA_TEXT);
					// getIntent keeps returning the same intent on every resume. Removing the
					// extra stops the shared text from being looked up again.
					intent.removeExtra(Intent.EXTRA_TEXT);
					if (sharedText != null && sharedText.length() > 0) {
						findCallback(sharedText);
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/* ZACHYCENI TEXTU Z CLIPBOARDU */
	public boolean checkClipboard() {
		try {
			// Uses the older text-only ClipboardManager. Any failure here also just returns false.
			ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			if (myClipboard.hasText()) {
				String text = myClipboard.getText().toString();
				// Clearing the clipboard stops the same text from being searched on the next
				// resume.
				myClipboard.setText("");
				findCallback(text);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shared text takes priority. The clipboard is read only when no share was handled and the
		// CLIPBOARD preference is above 0.
		if (!checkIntent())
			if (Utils.getIntPref(context, Utils.CLIPBOARD) > 0)
				checkClipboard();
	}

	/* VYTVORENI */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// reload data while turn screen
		if (savedInstanceState != null)
			ACT = savedInstanceState.getLong("ACT", HOME);
	
		context = this;

		// PREDNASTAVENI TEMATU
		THEME = Utils.getActTheme(context);
		// The theme has to be set before setContentView, or the inflated views would not take it.
		setTheme(Utils.THEMES[THEME]);
		
		setContentView(R.layout.activity_main);

		TABLET = Utils.isTablet(context);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Without installed data, DataInstaller is started with this activity as its callback.
		// downloadCallback performs the same two steps as the else branch, plus setButtonViews.
		if (!Utils.InstaledData(context)) {
			String urlService = "https://dictionary-service.example/dct/action.aspx";
			DataInstaller dataInstaller = new DataInstaller(context,
					urlService, context.getPackageName(), this);
			dataInstaller.execute();
		} else {
			// Dict must be prepared before afterCreate, because displayView and the button checks
			// query Dict and LexDic.
			Dict.afterCreate(context);
			// First construction after installation or setting changes
			afterCreate();
		}

	}

	/**
	 * Builds the initial screen: entry ACT in the pager, the settings fragment in the drawer and,
	 * on a tablet, the FIRST view in the search frame.
	 */
	private void afterCreate() {
		displayView(ACT, false);

		settingFragment = new SettingFragment(context);
		if (settingFragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			// commitAllowingStateLoss avoids the exception a plain commit throws once state has
			// been saved, which can happen when this runs from the installer callback.
			fragmentManager.beginTransaction()
					.replace(R.id.left_drawer, settingFragment)
					.commitAllowingStateLoss();
		}
		
		if (TABLET) {
			displayView(FIRST,R.id.find_frame);
		}

	}

	/**
	 * Syncs the controls with entry ACT. On a phone it enables or greys the relations and
	 * full-text buttons. On a tablet it loads those views into their panels and slides each panel
	 * in or out.
	 */
	private void setButtonsVisibility() {
		if (!TABLET) {
			ImageButton rels = (ImageButton) findViewById(R.id.action_relations);
			long[] r = Dict.makeRels(ACT);
			if (r != null && r.length >= 1)
				butoonEnabled(rels, true);
			else
				butoonEnabled(rels, false);

			ImageButton ftx = (ImageButton) findViewById(R.id.action_fulltext);
			String ftx_str = Dict.showFtx(ACT);
			if (ftx_str.length() == 0)
				butoonEnabled(ftx, false);
			else
				butoonEnabled(ftx, true);
		} else {
			RelativeLayout ftxLayout = (RelativeLayout) findViewById(R.id.fxt_layout);
			String ftx_str = Dict.showFtx(ACT);
			if (ftx_str.isEmpty()) {
				if (ftxLayout.getVisibility() == View.VISIBLE) {
					// The panel slides down by its own height over 300 ms before it becomes GONE.
					// The animation runs only if the panel was visible.
					TranslateAnimation animate = new TranslateAnimation(0, 0, 0,
							ftxLayout.getHeight());
					animate.setDuration(300);
					ftxLayout.startAnimation(animate);
				}
				ftxLayout.setVisibility(View.GONE);
			} else {
				// The full-text fragment is rebuilt on every entry change, so the panel always
				// matches ACT.
				displayView(FTX, R.id.ftx_frame);
				if (ftxLayout.getVisibility() != View.VISIBLE) {
					// Slides the panel up from its own height into place, but only when it was
					// hidden before.
					TranslateAnimation animate = new TranslateAnimation(0, 0,
							ftxLayout.getHeight(), 0);
					animate.setDuration(300);
					ftxLayout.startAnimation(animate);
				}
				ftxLayout.setVisibility(View.VISIBLE);
			}

			RelativeLayout relsLayout = (RelativeLayout) findViewById(R.id.rels_layout);
			long[] r = Dict.makeRels(ACT);
			if (r != null && r.length >= 1) {
				// Rebuilds the relations panel for the new ACT whenever Dict.makeRels returns at
				// least one element.
				displayView(RELS, R.id.rels_frame);
				if (relsLayout.getVisibility() != View.VISIBLE) {
					TranslateAnimation animate = new TranslateAnimation(0, 0,
							relsLayout.getHeight(), 0);
					animate.setDuration(300);
					relsLayout.startAnimation(animate);
				}
				relsLayout.setVisibility(View.VISIBLE);
			} else {
				if (relsLayout.getVisibility() == View.VISIBLE) {
					TranslateAnimation animate = new TranslateAnimation(0, 0, 0,
							relsLayout.getHeight());
					animate.setDuration(300);
					relsLayout.startAnimation(animate);
				}
				relsLayout.setVisibility(View.GONE);
			}
		}
		// set favorite button
		setFavButton();

		ImageButton morf = (ImageButton) findViewById(R.id.action_morfology);
		if (morf != null) {
			// A result of 0 greys the morphology button. Any other result enables it.
			if (LexDic.existMrf(ACT)==0)
				butoonEnabled(morf, false);
			else
				butoonEnabled(morf, true);
		}
	}

	/**
	 * Enables or disables the button and tints it with the theme's enabled or disabled colour,
	 * using MULTIPLY so the icon's shape stays.
	 */
	private void butoonEnabled(ImageButton b, boolean e) {
		b.setEnabled(e);
		if (e)
			b.setColorFilter(getResources().getColor(Utils.BTN_ENABLE[THEME]),
					PorterDuff.Mode.MULTIPLY);
		else
			b.setColorFilter(
					getResources().getColor(Utils.BTN_DISABLE[THEME]),
					PorterDuff.Mode.MULTIPLY);
	}

	private void setFavButton() {
		ImageButton favorite_button = (ImageButton) findViewById(R.id.action_favorite);
		// Null when the current layout has no favourite button. The icon then simply isn't
		// updated.
		if (favorite_button != null) {
			if (Utils.isFavorite(context, ACT))
				favorite_button.setImageResource(Utils.FAVORITE_BTN[THEME]);
			else
				favorite_button.setImageResource(Utils.NOT_FAVORITE_BTN[THEME]);
		}

	}

	/**
	 * Attaches the listeners to the action-bar buttons: one set for phones, one for tablets, then
	 * the buttons both share.
	 */
	private void setButtonViews() {
		// Uprava horniho menu - Button FTX a RELS
		if (!TABLET) {
			// Uprava horniho menu ento Button
			ImageButton results = (ImageButton) findViewById(R.id.action_entry);
			results.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (WORD.isEmpty())
						return;
					displayView(WORD);
				}
			});

			ImageButton keyboard = (ImageButton) findViewById(R.id.action_keyboard);
			keyboard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					closeDrawer();
					// The drawer is closed first so that the keyboard opens over the search box
					// rather than over the settings.
					Utils.showSoftKeyboard(context, searchView);
				}
			});

			ImageButton rels = (ImageButton) findViewById(R.id.action_relations);
			rels.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					displayView(RELS);
				}
			});

			ImageButton ftx = (ImageButton) findViewById(R.id.action_fulltext);
			ftx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					displayView(FTX);
				}
			});
			// The full-text button is hidden entirely when Utils.hasFtx reports no full text. It
			// is not just greyed out.
			if (!Utils.hasFtx()) {
				ftx.setVisibility(View.GONE);
			} else
				ftx.setVisibility(View.VISIBLE);

		} else {
			ImageButton left = (ImageButton) findViewById(R.id.action_left);
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (pFragment != null)
						pFragment.prevPage();
				}
			});

			ImageButton right = (ImageButton) findViewById(R.id.action_right);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (pFragment != null)
						pFragment.nextPage();
				}
			});
			
			ImageButton histLeft = (ImageButton) findViewById(R.id.action_hist_left);
			histLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final long[] history_prev = Utils.getHistoryNum(context);
					if (history_prev == null || history_prev.length <= 0)
						return;
					Dict.setFTX(false);
					// prepocet pozice
					HIST_POS = (HIST_POS + 1) % history_prev.length;
					displayView(history_prev[HIST_POS], false);
				}
			});

			ImageButton histRight = (ImageButton) findViewById(R.id.action_hist_right);
			histRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final long[] history_next = Utils.getHistoryNum(context);
					if (history_next == null || history_next.length <= 0)
						return;
					Dict.setFTX(false);
					// Steps forward. From position 0 with 5 entries, it wraps to 4.
					HIST_POS = HIST_POS - 1;
					if (HIST_POS < 0)
						HIST_POS = history_next.length - 1;
					displayView(history_next[HIST_POS], false);
				}
			});
			
			final RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.left_layout), relsLayout = (RelativeLayout) findViewById(R.id.rels_layout), ftxLayout = (RelativeLayout) findViewById(R.id.fxt_layout);

			// Restores the panel sizes saved when a drag ends.
			Utils.setLayoutHeight(context, Utils.FTX_SIZE, ftxLayout);
			Utils.setLayoutHeight(context, Utils.RELS_SIZE, relsLayout);			
			Utils.setLayoutWidth(context, Utils.LEFT_SIZE, leftLayout);

			final ImageButton ftxSize = (ImageButton) findViewById(R.id.slide_fxt);

			ftxSize.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ftxLayout
							.getLayoutParams();

					// Dragging the handle resizes the full-text panel. y is the finger position
					// relative to the handle, minus 10, and is subtracted from the height, so
					// dragging up makes the panel taller. For example, a height of 200 with getY()
					// of -30 gives y = -40 and a height of 240.
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						int y = (int) event.getY() - 10;

						// get display height
						Rect rect = new Rect();
						Window win = getWindow();
						win.getDecorView().getWindowVisibleDisplayFrame(rect);
						// The upper limit is the visible window height minus 149. A visible frame
						// 800 px tall therefore caps the panel at 651, and the lower limit is 56.
						int sbh = rect.bottom - rect.top
								- 149;

						// set new height

						params.height -= y;
						if (params.height < 56)
							params.height = 56;
						else if (params.height > sbh)
							params.height = sbh;
						ftxLayout.setLayoutParams(params);

					} else if (event.getAction() == MotionEvent.ACTION_UP) {

						// Only the final height is saved, when the finger lifts.
						Utils.saveIntPref(context, Utils.FTX_SIZE, params.height);
					}
					// Returning true for every event, ACTION_DOWN included, is what keeps the
					// later move events coming to this listener.
					return true;
				}
			});

			final ImageButton relsSize = (ImageButton) findViewById(R.id.slide_rels);

			relsSize.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relsLayout
							.getLayoutParams();
					RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) leftLayout
							.getLayoutParams();

					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						int y = (int) event.getY() - 10;
						// One drag sets both the relations panel height (same rule as the
						// full-text panel) and the left column width. x is the finger position
						// minus the current width, and it is added to that width.
						int x = (int) event.getX() - params2.width;

						// get display height
						Rect rect = new Rect();
						Window win = getWindow();
						win.getDecorView().getWindowVisibleDisplayFrame(rect);
						int sbh = rect.bottom - rect.top
								- 149;
						int sbw = rect.right - rect.left;

						// set new height
						params.height -= y;						
						if (params.height < 56)
							params.height = 56;
						else if (params.height > sbh)
							params.height = sbh;
						
						// set new width
						params2.width += x;
						// The width is kept between 300 and half the visible width. With a 1280 px
						// frame, the maximum is 640.
						if (params2.width < 300)
							params2.width = 300;
						else if (params2.width > Math.round(sbw/2) )
							params2.width = Math.round(sbw/2);										
						
						relsLayout.setLayoutParams(params);
						leftLayout.setLayoutParams(params2);

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// Both sizes are saved when the finger lifts, and the next setButtonViews
						// call reapplies them.
						Utils.saveIntPref(context, Utils.RELS_SIZE, params.height);
						Utils.saveIntPref(context, Utils.LEFT_SIZE, params2.width);											
					}
					return true;
				}
			});
		}

		// Direction button
		ImageButton direction = (ImageButton) findViewById(R.id.action_direction);
		direction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeDrawer();
				// Switches the dictionary direction, then repeats the last search, if there was
				// one, in the new direction.
				LexDic.SwitchDict();
				if (WORD.isEmpty())
					return;
				displayView(WORD);
			}
		});

		// History Choice Button. Button - Shows lists(dialogs) of results that
		// were shown last time
		final ImageButton history = (ImageButton) findViewById(R.id.action_history);
		history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!TABLET) {
					displayView(HIST);
				} else {
					int[] pos = new int[2];
					history.getLocationOnScreen(pos);
					// The tablet dialog opens 175 px left of the button, below the action bar.
					int x = pos[0] - 175;
					int y = (int) getResources().getDimension(
							R.dimen.activity_action_bar_default_height_dark2);
					// Opens a 400 by 500 history dialog at that position. A phone shows the
					// history view in the content frame instead.
					showDialog(x, y, 400, 500, TabletDialog.HISTORY_DIALOG, "");
				}
			}
		});

		final ImageButton favorite = (ImageButton) findViewById(R.id.action_favorite);
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!TABLET) {
					displayView(FAV);
				} else
				{
					int[] pos = new int[2];
					favorite.getLocationOnScreen(pos);
					int x=pos[0]-175;
					int y = (int) getResources().getDimension(
							R.dimen.activity_action_bar_default_height_dark2);
					showDialog(x, y, 400, 500, TabletDialog.FAVORITE_DIALOG, "");
				}
			}
		});

		ImageButton morf = (ImageButton) findViewById(R.id.action_morfology);
		morf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!TABLET) {
					displayView(MORF);
				} else {
					// The tablet morphology dialog is placed at 0,0 with a fixed 500 by 500 size.
					showDialog(0,0, 500, 500, TabletDialog.MORFOLOGY_DIALOG, "");
				}
			}
		});

		// When existMrf(0) returns -1, the morphology button is removed. Other results leave it
		// visible, and setButtonsVisibility then enables or greys it per entry.
		if (LexDic.existMrf(0)==-1)
			morf.setVisibility(View.GONE);
		else
			morf.setVisibility(View.VISIBLE);

		// Button - Shows or hides settings drawer
		ImageButton setting = (ImageButton) findViewById(R.id.action_settings);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The drawer is always addressed with RIGHT | BOTTOM, matching closeDrawer,
				// onOptionsItemSelected and onKeyDown.
				if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT | Gravity.BOTTOM)) {
					mDrawerLayout.closeDrawers();
				} else {
					mDrawerLayout.openDrawer(Gravity.RIGHT | Gravity.BOTTOM);
				}
			}
		});
	}

	private void hideDialogs() {
		if (dialog != null && dialog.isVisible())
			dialog.animatedDismiss();
	}

	private void showDialog(int x, int y, int width, int height, int type,
			String content) {
		// Each call creates a new dialog and replaces the reference, so hideDialogs can only
		// dismiss the latest one.
		dialog = TabletDialog.newInstance(type,ACT);
		dialog.setX(x);
		dialog.setY(y);
		dialog.setWidth(width);
		dialog.setHeight(height);
		dialog.setContent(content);
		dialog.show(getSupportFragmentManager(), "");
	}

	private void closeDrawer() {
		if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT | Gravity.BOTTOM))
			mDrawerLayout.closeDrawers();
	}

	/**
	 * Shows a view chosen by code in the main content frame.
	 */
	private void displayView(int opt) {
		displayView(opt, "", 0L, R.id.content_frame);
	}

	private void displayView(int opt, int frag) {
		displayView(opt, "", 0L, frag);
	}

	/**
	 * Sets the full-text flag in Dict, then shows entry idx in the content frame.
	 */
	private void displayView(Long idx, Boolean ftx) {
		Dict.setFTX(ftx);
		displayView(SHOW, "", idx, R.id.content_frame);
	}

	/**
	 * A search goes to the content frame on a phone but to the side search frame on a tablet, so
	 * the entry stays visible.
	 */
	private void displayView(String str) {
		int frag = R.id.content_frame;
		if (TABLET)
			frag = R.id.find_frame;
		displayView(SEARCH, str, 0L, frag);
	}

	private void displayView(final int opt, final String str, final Long idx,
			final int frag) {
		switch (opt) {
		// Runs on the calling thread. It updates ACT and the buttons, records the entry through
		// Utils.saveHistoryNum, and puts a new pager for it into the frame.
		case SHOW: {
			ACTVIEW=0;
			
			// ACT must be set before setButtonsVisibility, which reads it.
			ACT = idx;
			setButtonsVisibility();
			
			Utils.saveHistoryNum(context, idx);

			pFragment = new PagerFragment(idx, context, TABLET);

			if (pFragment != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(frag, pFragment)
						.commitAllowingStateLoss();
			}

		}
			break;

		default: {
			 closeDrawer();
			 // Fragment construction runs on a new thread, so ACTVIEW and WORD change only after
			 // displayView has returned. Only a view in the content frame replaces the entry for the
			 // back key; the tablet's side frames leave ACTVIEW as it is.
			 new Thread(new Runnable() {
				 public void run() {
					// For an opt not listed below, fragment stays null and nothing is committed.
					Fragment fragment = null;
					if (frag == R.id.content_frame)
						ACTVIEW=opt;
					switch (opt) {
					case SEARCH:
						WORD = str;
						fragment = new SearchFragment(str, context);
						break;

					case RELS:
						// These views read ACT when the worker thread runs, not when displayView
						// was called.
						fragment = new RelsFragment(ACT, context);
						break;

					case FTX:
						fragment = new FtxFragment(ACT, context);
						break;

					case MORF: {
						fragment = new MorfFragment(ACT, context);
						break;
					}
					
					case HIST: {
						fragment = new HistFragment(context);
						break;
					}

					case FAV: {
						fragment = new FavFragment(ACT, context);
						break;
					}

					case MORFVIEW: {
						fragment = new MorfViewFragment(str,context);
						break;
					}
					case FIRST: {
						// FIRST puts a relations view built with index -1 into the tablet search
						// frame.
						fragment = new RelsFragment(-1L, context);						
						break;
					}

					}

					if (fragment != null) {
						FragmentManager fragmentManager = getSupportFragmentManager();
						fragmentManager.beginTransaction().replace(frag, fragment).commitAllowingStateLoss();
					}
				}
			 }).start();
			}
			break;
		}
	}

	// Pokud existuje hornı menu, nahraje menu z main.xml
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		// Now displaying custom view
		ActionBar actionBar = getSupportActionBar();
		// Shows only the custom view, which replaces the title and home icon.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.actionbar_layout, null);

		searchView = (ClearableAutoCompleteTextView) v
				.findViewById(R.id.search_box);
		// The search box reports typed words and chosen entries back through this activity's
		// TaskCallback methods.
		searchView.setCallback(this);
		searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				closeDrawer();
				// The keyboard is hidden whenever the search box loses focus.
				if (!hasFocus)
					Utils.hideSoftKeyboard(context, searchView);
			}
		});

		actionBar.setCustomView(v);
		// Runs after setCustomView, so views in the inflated action-bar layout are in the window
		// when setButtonViews looks them up.
		setButtonViews();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar home/up action should open or close the drawer
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT | Gravity.BOTTOM)) {
				mDrawerLayout.closeDrawers();
			} else {
				mDrawerLayout.openDrawer(Gravity.RIGHT | Gravity.BOTTOM);
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/*
	 * ZACHYCENI STISKU KLAVESY - Back navigates between views and history,
	 * volume keys adjust the music stream
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// An open drawer takes the back press first, and it only closes the drawer.
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT | Gravity.BOTTOM)) {
				mDrawerLayout.closeDrawers();
			} else {
				// From another view, back returns to the entry; from MORFVIEW it returns to
				// the morphology list. From the entry itself, an app opened through a share goes
				// to the background; otherwise back steps through history with wrap-around.
				if (ACTVIEW!=0) {
					// Back from the morphology detail returns to the morphology list. Back from
					// any other view returns to the current entry.
					if (ACTVIEW==MORFVIEW)
						displayView(MORF);
					else
						displayView(ACT, false);						
				} else {
					Intent intent = getIntent();
					String action = intent.getAction();
					// When the activity was opened by a share, back hands control back to the
					// sharing app instead of walking history.
					if (Intent.ACTION_SEND.equals(action)) {						
						moveTaskToBack(true);
					} else {
						final long[] history_prev = Utils.getHistoryNum(context);
						// With no history, back is left unhandled.
						if (history_prev == null || history_prev.length <= 0)
							return false;
						Dict.setFTX(false);
						// prepocet pozice
						HIST_POS = (HIST_POS + 1) % history_prev.length;
						displayView(history_prev[HIST_POS], false);
					}
				}
			}
			return false;
		}

		case KeyEvent.KEYCODE_VOLUME_UP: {
			// Volume keys change the music stream and show the system volume UI, and the event is
			// consumed.
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		}

		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		}

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void menuCallback(int state) {
	}

	@Override
	public void downloadCallback() {
		// Runs after the data install finishes. It repeats onCreate's installed branch, then
		// rewires the buttons, because their visibility depends on the installed data
		// (Utils.hasFtx, LexDic.existMrf).
		Dict.afterCreate(context);
		// first construction after install data
		afterCreate();
		setButtonViews();
	}

	@Override
	public void searchCallback(long idx) {
		searchCallback(idx, false);
	}

	@Override
	public void searchCallback(long idx, boolean ftx) {
		// On a tablet, picking an entry also dismisses the dialog the pick came from.
		displayView(idx, ftx);
		if (TABLET)
			hideDialogs();
	}

	@Override
	public void pagerCallback(long idx) {
		// A page change inside the pager only moves ACT and refreshes the buttons. The pager is
		// not replaced and no history entry is written.
		ACT = idx;
		setButtonsVisibility();
	}

	@Override
	public void findCallback(String word) {

		if (searchView != null)
			Utils.hideSoftKeyboard(
					context.getApplicationContext(), searchView);

		WORD = word;
		// Only element 1 of the search result is used as the entry to open.
		long[] idx = Dict.entrFind(word, 0);
		if (idx != null && idx.length > 0) {
			if (!TABLET) {
				// On a phone, Dict.showItems decides whether the result list or the entry is
				// shown. A tablet shows both: the list in the search frame and the entry in the
				// content frame.
				if (Dict.showItems(idx))
					displayView(word);
				else
					displayView(idx[1], false);
			} else {
				displayView(word);
				displayView(idx[1], false);
			}
		}
	}

	@Override
	public void morfCallback(String body) {
		// On a tablet the morphology detail is a dialog. On a phone it becomes the MORFVIEW view,
		// which the back key returns from to the list.
		if (TABLET)
			showDialog(0,0, 500, 500, TabletDialog.MORFOLOGY_DIALOG_VIEW, body);
		else
			displayView(MORFVIEW, body, 0L, R.id.content_frame);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls, in checkIntent and on the back key, see this
		// intent and not the one that started the activity.
		setIntent(intent);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			displayView(query);
		}
	}

	@Override
	public void restartDictionary() {
		// Resets the entry and search word, then rebuilds the screen from HOME.
		ACT = HOME;
		WORD = "";
		afterCreate();
		// The buttons that a set without full text or morphology hides.
		setButtonViews();
	}

	@Override
	public void closeDictionary() {
		// The static fields are reset before finishing so that a later instance in the same
		// process starts at HOME with no search word.
		ACT = HOME;
		WORD = "";
		finish();
	}

	@Override
	public void changeFavorite() {
		setFavButton();
	}

	@Override
	public void restartApplication() {
		
		// Relaunching with the same intent runs onCreate again, so the theme and other settings
		// read there are applied.
		finish();
		startActivity(getIntent());		
	}

}
