/*
 * Drives the main activity through user-level jobs on the installed sample package: search and
 * whispers, paging and links, sounds, relations, full text, morphology, history, favourites,
 * direction, settings, incoming intents, keys and recreation. Each test calls install before start
 * so that the activity finds data. It then acts through the AppTest helpers and checks either the
 * HTML loaded into the pager's current web view or the fragment shown in the content frame.
 */
package cz.weldalio.handylex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldalio.Dict;
import com.weldalio.LexDic;
import com.weldalio.Phone;
import com.weldalio.Utils;
import com.weldalio.adapters.ClearableAutoCompleteTextView;
import com.weldalio.handylex.fragments.FavFragment;
import com.weldalio.handylex.fragments.FtxFragment;
import com.weldalio.handylex.fragments.HistFragment;
import com.weldalio.handylex.fragments.MorfFragment;
import com.weldalio.handylex.fragments.MorfViewFragment;
import com.weldalio.handylex.fragments.RelsFragment;
import com.weldalio.handylex.fragments.SearchFragment;
import com.list.view.MyListView;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** One test a job of ../shared/JOBS.md, run on a phone with the sample package installed. */
public class JobsTest extends AppTest {

	/**
	 * Takes element 1 of Dict.entrFind's result as the word's entry id; the sound and favourite
	 * checks need that id alone.
	 */
	private long id(String word) {
		return Dict.entrFind(word, 0)[1];
	}

	/**
	 * The group must be expanded first, because a child of a collapsed group has no flat list
	 * position for the click to reach.
	 */
	private void clickChild(int group, int child) throws Exception {
		ExpandableListView lv = (ExpandableListView) frag(R.id.content_frame).getView();
		lv.expandGroup(group);
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		Phone.settle();
	}

	/**
	 * Presses a button of the latest dialog without waiting, so a dialog must already be showing
	 * when this is called.
	 */
	private void confirm(int button) throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		Phone.settle();
	}

	/** Lets the drawer's slide run frame by frame until done holds. */
	private static boolean frames(DrawerLayout drawer, BooleanSupplier done) {
		// Each round advances the main looper by one 16 ms frame and lets the drawer compute its
		// scroll. After 100 rounds, about 1.6 s, the loop gives up and the method reports the
		// final value of done.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
		return done.getAsBoolean();
	}

	@Test
	public void startWithDataSetsUpEngineFromStoredChoices() throws Exception {
		install();
		// The stored choices of 1 select the second dictionary set and the second interface
		// language, which the assertions read back as the English - German set and the translated
		// settings label.
		ctx.getSharedPreferences(Utils.PREFS, 0).edit().putInt(Utils.DEFDIC, 1).putInt(Utils.DEFLANG, 1).commit();
		start();
		assertEquals("English - German [lg_ende]", LexDic.getStringActDictSet());
		assertTrue(page().contains("English → German"));
		assertEquals("Slovníky", ((TextView) act.findViewById(R.id.optSlovniky)).getText().toString());
		assertEquals(2, ((Spinner) act.findViewById(R.id.spinnerSlovniky)).getCount());
	}

	@Test
	public void searchBoxWhispersLooksUpAndClears() throws Exception {
		install();
		start();
		final ClearableAutoCompleteTextView box = (ClearableAutoCompleteTextView) act.findViewById(R.id.search_box);
		box.requestFocus();
		box.setText("hors");
		// Whispers appear only after filtering has run, so the test waits for the popup instead of
		// checking it at once.
		assertTrue(Phone.settle(() -> box.isPopupShowing(), 5));
		assertEquals("horse", box.getAdapter().getItem(0));
		box.setListSelection(0);
		box.performCompletion();
		Phone.settle();
		// Completing the whisper looks the word up just as Enter would, opening its entry.
		assertTrue(page().contains(">horse<"));

		// An empty search leaves the entry that is shown in place.
		find("");
		assertTrue(page().contains(">horse<"));
		// A word with several matches opens the result list instead of a single entry.
		find("the");
		assertTrue(frag(R.id.content_frame) instanceof SearchFragment);
		clickChild(1, 0);
		// Child 0 of group 1 opens an entry whose page holds marked text.
		assertTrue(page().contains("<mark>"));
		// The entry action leads back to the result list, not to a single entry.
		click(R.id.action_entry);
		assertTrue(frag(R.id.content_frame) instanceof SearchFragment);

		// The touch lands 2 pixels inside the right edge, within the clear button, so the box
		// empties.
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, box.getWidth() - 2, 5, 0));
		assertEquals("", box.getText().toString());

		// Once the whisper option is cleared, the threshold cannot be reached and no popup opens
		// within the limit.
		Utils.setActOptions(ctx, Utils.getActOptions(ctx) & ~Utils.WHISPER);
		box.setText("hors");
		assertFalse(Phone.settle(() -> box.isPopupShowing(), 1));
	}

	@Test
	public void entryPagesBrowseAndFollowLinks() throws Exception {
		install();
		start();
		find("dog");
		// style.css shows that the theme's stylesheet was wrapped around the entry HTML.
		assertTrue(page().contains("style.css") && page().contains(">dog<"));
		// Next moves the pager to the following entry; stepping back one page without animation
		// returns to dog.
		click(R.id.Next);
		assertTrue(page().contains(">door<"));
		pager().setCurrentItem(pager().getCurrentItem() - 1, false);
		Phone.settle();
		assertTrue(page().contains(">dog<"));
		link(web(), "call?cmd=find&param=cat");
		assertTrue(page().contains(">cat<"));
		// goto takes a hex id. 80000001 is sign-extended by the shift to -2147483647, and the
		// expected word is read with the same conversion.
		link(web(), "call?cmd=goto&param=80000001");
		assertTrue(page().contains(">" + LexDic.wordRead(0x80000001L << 32 >> 32, 0) + "<"));
	}

	@Test
	public void soundLinkAndPronounceOptionPlayTheEntrySound() throws Exception {
		final AtomicInteger played = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
		install();
		start();
		find("dog");
		link(web(), "call?cmd=sound&param=" + id("dog"));
		// The 44-byte WAV header is subtracted, since only the sample data is counted as played.
		int wav = (int) new File("stubs/package/data/sounds/dog.wav").length() - 44;
		assertTrue(Phone.settle(() -> played.get() == wav, 5));

		played.set(0);
		// With the sound option on, opening an entry plays its sound. After father, Next reaches
		// fish, and only fish's sound is counted because played was reset.
		Utils.setActOptions(ctx, Utils.getActOptions(ctx) | Utils.SOUND);
		find("father");
		click(R.id.Next);
		int fish = (int) new File("stubs/package/data/sounds/fish.wav").length() - 44;
		assertTrue(Phone.settle(() -> played.get() == fish, 5));
	}

	@Test
	public void relationsListOpensAnEntryAndIsOffWithoutRelations() throws Exception {
		install();
		start();
		find("egg");
		// The relations action is disabled for an entry without relations and enabled for one that
		// has them.
		assertFalse(act.findViewById(R.id.action_relations).isEnabled());
		find("cat");
		assertTrue(act.findViewById(R.id.action_relations).isEnabled());
		click(R.id.action_relations);
		assertTrue(frag(R.id.content_frame) instanceof RelsFragment);
		clickChild(0, 0);
		assertTrue(page().contains(">dog<"));
	}

	@Test
	public void fullTextSamplesOpenTheirEntryInFullTextMode() throws Exception {
		install();
		start();
		find("house");
		click(R.id.action_fulltext);
		// The full-text fragment's own web view is read here, not the pager's.
		String samples = html(frag(R.id.content_frame).getView());
		assertTrue(frag(R.id.content_frame) instanceof FtxFragment && samples.contains("<mark>house</mark>"));
		// The first call link among the samples is followed. The page it opens must mark the word,
		// which shows the entry opened in full-text mode.
		Matcher m = Pattern.compile("href=\"(call[^\"]+)\"").matcher(samples);
		assertTrue(m.find());
		link(frag(R.id.content_frame).getView(), m.group(1));
		assertTrue(page().contains("<mark>house</mark>"));
	}

	@Test
	public void basicSetHidesFullTextAndMorphology() throws Exception {
		install();
		// Choosing set 1 alone is enough to hide both actions.
		ctx.getSharedPreferences(Utils.PREFS, 0).edit().putInt(Utils.DEFDIC, 1).commit();
		start();
		assertEquals(View.GONE, act.findViewById(R.id.action_fulltext).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.action_morfology).getVisibility());
	}

	@Test
	public void morphologyShowsAFormAndBackReturnsToTheList() throws Exception {
		install();
		start();
		find("arm");
		// The morphology action is disabled for arm and enabled for go.
		assertFalse(act.findViewById(R.id.action_morfology).isEnabled());
		find("go");
		click(R.id.action_morfology);
		MyListView forms = (MyListView) frag(R.id.content_frame).getView();
		// Position 2 is a form row, not a title, so the click opens that form's body.
		forms.performItemClick(null, 2, 2);
		Phone.settle();
		assertTrue(frag(R.id.content_frame) instanceof MorfViewFragment);
		assertTrue(html(frag(R.id.content_frame).getView()).contains("goes"));
		back();
		assertTrue(frag(R.id.content_frame) instanceof MorfFragment);
	}

	@Test
	public void historyListsOpensAndDeletesOnlyAfterConfirming() throws Exception {
		install();
		start();
		find("cat");
		find("dog");
		// Back returns to cat, and the history still holds both words.
		back();
		assertTrue(page().contains(">cat<"));
		click(R.id.action_history);
		assertTrue(frag(R.id.content_frame) instanceof HistFragment);
		ListView list = (ListView) act.findViewById(R.id.listHistory);
		assertEquals(2, list.getCount());
		// After back, cat is the newest entry, so row 1 holds dog.
		list.performItemClick(null, 1, 1);
		Phone.settle();
		assertTrue(page().contains(">dog<"));
		click(R.id.action_history);
		click(R.id.Delete);
		// Cancelling keeps both history entries. Only the positive button clears them, after which
		// getHistoryNum returns null rather than an empty array.
		confirm(Dialog.BUTTON_NEGATIVE);
		assertEquals(2, Utils.getHistoryNum(ctx).length);
		click(R.id.Delete);
		confirm(Dialog.BUTTON_POSITIVE);
		assertNull(Utils.getHistoryNum(ctx));
		assertEquals(0, ((ListView) act.findViewById(R.id.listHistory)).getCount());
	}

	@Test
	public void favouritesStarAddOpenAndDeleteAll() throws Exception {
		install();
		start();
		find("cat");
		ImageButton star = (ImageButton) act.findViewById(R.id.action_favorite);
		// Buttons are compared by the resource id of their drawable; index 0 is the default
		// theme's entry.
		assertEquals(Utils.NOT_FAVORITE_BTN[0], shadowOf(star.getDrawable()).getCreatedFromResId());
		click(R.id.action_favorite);
		assertTrue(frag(R.id.content_frame) instanceof FavFragment);
		// The Favorite button on the favourites screen adds the shown entry and turns the star on.
		click(R.id.Favorite);
		assertEquals(Utils.FAVORITE_BTN[0], shadowOf(star.getDrawable()).getCreatedFromResId());
		find("dog");
		click(R.id.action_favorite);
		ListView list = (ListView) act.findViewById(R.id.listFavorite);
		assertEquals(1, list.getCount());
		// Only cat was added, so the single row opens cat even though dog is the entry being
		// shown.
		list.performItemClick(null, 0, 0);
		Phone.settle();
		assertTrue(page().contains(">cat<"));
		click(R.id.action_favorite);
		ImageButton toggle = (ImageButton) act.findViewById(R.id.Favorite);
		assertEquals(Utils.REMOVE_BTN[0], shadowOf(toggle.getDrawable()).getCreatedFromResId());
		click(R.id.Delete);
		confirm(Dialog.BUTTON_POSITIVE);
		assertNull(Utils.getFavorite(ctx));
		assertEquals(Utils.NOT_FAVORITE_BTN[0], shadowOf(star.getDrawable()).getCreatedFromResId());
		// After deleting all, the toggle adds the shown entry again, and only it.
		assertEquals(Utils.ADD_BTN[0], shadowOf(toggle.getDrawable()).getCreatedFromResId());
		click(R.id.Favorite);
		assertArrayEquals(new long[] { id("cat") }, Utils.getFavorite(ctx));
	}

	@Test
	public void directionSwitchLooksTheWordUpInTheOtherDirection() throws Exception {
		install();
		// Only the whisper bit is left on in the options for this test.
		Utils.setActOptions(ctx, Utils.WHISPER);
		start();
		// The home page stays, so the word is not found in this direction. After switching
		// direction the result list appears, and its first child opens pes.
		find("pes");
		assertTrue(page().contains("English → Czech"));
		click(R.id.action_direction);
		assertTrue(Phone.settle(() -> frag(R.id.content_frame) instanceof SearchFragment, 5));
		clickChild(0, 0);
		assertTrue(page().contains(">pes<"));
	}

	@Test
	public void settingsChangeSetLanguageOptionsThemeAndExit() throws Exception {
		install();
		start();
		((Spinner) act.findViewById(R.id.spinnerSlovniky)).setSelection(1);
		Phone.settle();
		assertEquals("English - German [lg_ende]", LexDic.getStringActDictSet());
		assertEquals(View.GONE, act.findViewById(R.id.action_fulltext).getVisibility());
		((Spinner) act.findViewById(R.id.spinnerKomunikace)).setSelection(1);
		Phone.settle();
		assertEquals("Slovníky", ((TextView) act.findViewById(R.id.optSlovniky)).getText().toString());
		// Ticking the phonetic box flips only the FONETIC bit of the find options.
		int find = Utils.getFindOptions(ctx);
		click(R.id.checkFoneticke);
		assertEquals(find ^ Utils.FONETIC, Utils.getFindOptions(ctx));
		click(R.id.checkClipboard);
		assertEquals(1, Utils.getIntPref(ctx, Utils.CLIPBOARD));
		// The dark style saves theme 1 and finishes the activity with a restart, so a new start is
		// needed before its theme can be read.
		click(R.id.styleBlack);
		assertEquals(1, Utils.getActTheme(ctx));
		assertTrue(act.isFinishing() && shadowOf(act).getNextStartedActivity() != null);
		start();
		assertEquals(R.style.AppThemeDark, act.getThemeResId());
		click(R.id.buttonExit);
		assertTrue(act.isFinishing());
	}

	@Test
	public void sharedTextSearchIntentAndClipboardAreLookedUp() throws Exception {
		install();
		// Text shared to the app at start is looked up straight away.
		start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "cat"));
		assertTrue(page().contains(">cat<"));
		// A search intent for a word with several matches leads to the result list.
		app.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "the"));
		assertTrue(Phone.settle(() -> frag(R.id.content_frame) instanceof SearchFragment, 5));
		// With clipboard lookup on, resuming the activity looks up the clipboard text.
		Utils.saveIntPref(ctx, Utils.CLIPBOARD, 1);
		((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).setText("horse");
		app.pause().resume();
		Phone.settle();
		assertTrue(page().contains(">horse<"));
	}

	@Test
	public void keysCloseDrawerReturnFromListsAndChangeVolume() throws Exception {
		install();
		start();
		DrawerLayout drawer = (DrawerLayout) act.findViewById(R.id.drawer_layout);
		click(R.id.action_settings);
		// The drawer slides open and shut, so its state is polled frame by frame.
		assertTrue(frames(drawer, () -> drawer.isDrawerOpen(Gravity.RIGHT | Gravity.BOTTOM)));
		back();
		assertTrue(frames(drawer, () -> !drawer.isDrawerOpen(Gravity.RIGHT | Gravity.BOTTOM)));
		find("the");
		// Back from the result list returns to the home page.
		back();
		assertTrue(page().contains("English → Czech"));

		AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		// The activity's volume keys step the music stream by one, from 3 up to 4 and back to 3.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		act.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Back on an entry opened from shared text moves the task to the back.
		start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "cat"));
		back();
		assertTrue(shadowOf(act).isTaskMovedToBack());
	}

	@Test
	public void turningTheScreenKeepsTheEntry() throws Exception {
		install();
		start();
		find("cat");
		app.recreate();
		// recreate builds a new activity instance, so act must be read again before the page is
		// checked.
		act = app.get();
		Phone.settle();
		assertTrue(page().contains(">cat<"));
	}
}
