/*
 * Checks the rules the jobs rest on: Dict's text cleaning, de-duplication and reading of result
 * arrays; per-set history and favourites in preferences; option bits; favourite reordering and
 * removal; the pager's position-to-entry mapping; and the grouping of the result and morphology
 * lists. Most tests install the sample package and start the activity so that the engine is
 * loaded. The first and third tests call only static helpers.
 */
package cz.weldalio.handylex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.view.View;

import com.list.view.MyExpandableListAdapter;
import com.list.view.MyExpandableListView;
import com.list.view.MyListView;
import com.mobeta.android.dslv.DragSortListView;
import com.weldalio.Dict;
import com.weldalio.LexDic;
import com.weldalio.Phone;
import com.weldalio.Utils;
import com.weldalio.adapters.PageAdapter;
import com.weldalio.handylex.fragments.FavFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest extends AppTest {
	/**
	 * W and F are placed among ids in the arrays passed to showItems and markFtx. HOME equals the
	 * starting value that AppTest gives to ACT.
	 */
	private static final long W = 0x2000000, F = 0x4000000, HOME = 0x7FFFFF;

	@Test
	public void dictCleansTextSortsWhispersAndReadsResultArrays() {
		// removeAccent strips quotes, question marks, a combining accent, parentheses and a
		// trailing period, but keeps a precomposed é.
		assertEquals("dog", Dict.removeAccent("\"dog?\""));
		assertEquals("kote", Dict.removeAccent("ko\u0301t(e)"));
		assertEquals("café", Dict.removeAccent("café."));
		// removeDuplicates also drops empty strings and sorts what is left: b, empty, a, b gives
		// a, b.
		assertArrayEquals(new String[] { "a", "b" }, Dict.removeDuplicates(new String[] { "b", "", "a", "b" }));

		// These cases give false for null and for one id after W, whether or not an F part
		// follows. They give true for two ids after W, and for no id before F with one after it.
		assertFalse(Dict.showItems(new long[] { W, 5, F, 9 }));
		assertFalse(Dict.showItems(new long[] { W, 5 }));
		assertFalse(Dict.showItems(null));
		assertTrue(Dict.showItems(new long[] { W, 5, 7 }));
		assertTrue(Dict.showItems(new long[] { W, F, 9 }));

		// markFtx returns true and sets the FTX flag when the id comes after F, and clears both
		// when the id comes before F.
		assertTrue(Dict.markFtx(new long[] { W, 5, F, 9 }, 9) && Dict.isFTX());
		assertFalse(Dict.markFtx(new long[] { W, 5, F, 9 }, 5) || Dict.isFTX());
	}

	@Test
	public void historyAndFavouritesMoveToFrontPerSet() {
		install();
		Dict.afterCreate(ctx);
		// Saving moves an id to the front and keeps a single copy: 5, 3, 7, 3 gives 3, 7, 5, and
		// HOME is not stored.
		Utils.saveHistoryNum(ctx, 5);
		Utils.saveHistoryNum(ctx, 3);
		Utils.saveHistoryNum(ctx, 7);
		Utils.saveHistoryNum(ctx, 3);
		Utils.saveHistoryNum(ctx, HOME);
		assertArrayEquals(new long[] { 3, 7, 5 }, Utils.getHistoryNum(ctx));
		Utils.saveFavorite(ctx, 4);
		// saveFavorites replaces the whole list, so the earlier save of 4 is not doubled.
		Utils.saveFavorites(ctx, new long[] { 4, 9 });
		assertArrayEquals(new long[] { 4, 9 }, Utils.getFavorite(ctx));

		// The lists are kept per dictionary set, and set 1 starts with none.
		LexDic.setActDictSet(1);
		assertNull(Utils.getHistoryNum(ctx));
		assertNull(Utils.getFavorite(ctx));
		// Favourites are stored under FAVORITE plus the set code as ids joined by |, and an empty
		// field reads as 0.
		ctx.getSharedPreferences(Utils.PREFS, 0).edit().putString(Utils.FAVORITE + "lg_ende", "5||7").commit();
		assertArrayEquals(new long[] { 5, 0, 7 }, Utils.getFavorite(ctx));
		// Switching back shows set 0's history unchanged.
		LexDic.setActDictSet(0);
		assertArrayEquals(new long[] { 3, 7, 5 }, Utils.getHistoryNum(ctx));
	}

	@Test
	public void optionsGiveWhisperThresholdAndFindBits() {
		// Default options give a threshold of 0 and find bits of 15. Options holding SOUND and
		// MORF without WHISPER give a threshold of WHISPER and leave only the MORF find bit.
		assertEquals(0, Utils.showWhisper(ctx));
		assertEquals(15, Utils.getFindOptions(ctx));
		Utils.setActOptions(ctx, Utils.SOUND + Utils.MORF);
		assertEquals(Utils.WHISPER, Utils.showWhisper(ctx));
		assertEquals(Utils.MORF, Utils.getFindOptions(ctx));
	}

	@Test
	public void favouriteRemovalAndDropKeepIdsInStepWithRows() throws Exception {
		// removeItem drops every copy of the id, so removing 5 from 5, 7, 5, 9 leaves 7, 9.
		assertArrayEquals(new long[] { 7, 9 }, FavFragment.removeItem(5, new long[] { 5, 7, 5, 9 }));
		install();
		start();
		long[] ids = { Dict.entrFind("cat", 0)[1], Dict.entrFind("dog", 0)[1], Dict.entrFind("egg", 0)[1], Dict.entrFind("fish", 0)[1] };
		Utils.saveFavorites(ctx, ids);
		click(R.id.action_favorite);
		FavFragment fav = (FavFragment) frag(R.id.content_frame);
		// The drop and remove listeners are private fields, so they are called here as the drag
		// list would call them. Dropping row 1 at 3 moves dog behind fish, giving cat, egg, fish,
		// dog.
		listener(fav, "onDrop", DragSortListView.DropListener.class).drop(1, 3);
		assertArrayEquals(new long[] { ids[0], ids[2], ids[3], ids[1] }, Utils.getFavorite(ctx));
		// Removing row 0 drops cat from both the stored ids and the rows, leaving egg, fish, dog.
		listener(fav, "onRemove", DragSortListView.RemoveListener.class).remove(0);
		assertArrayEquals(new long[] { ids[2], ids[3], ids[1] }, Utils.getFavorite(ctx));
		DragSortListView list = (DragSortListView) act.findViewById(R.id.listFavorite);
		assertEquals("egg", list.getItemAtPosition(0));
		assertEquals("dog", list.getItemAtPosition(2));
	}

	private static <T> T listener(Object fragment, String name, Class<T> type) throws Exception {
		// A wrong field name throws NoSuchFieldException, and a field of another type fails the
		// cast.
		Field f = FavFragment.class.getDeclaredField(name);
		f.setAccessible(true);
		return type.cast(f.get(fragment));
	}

	@Test
	public void pagerMapsPositionsToNeighbourEntries() throws Exception {
		install();
		start();
		// Starting from HOME, page 0 is HOME and page n is entry n, so 100 pages plus the home
		// page give 101.
		PageAdapter home = new PageAdapter(act.getSupportFragmentManager(), HOME, 100, act);
		assertEquals(101, home.getCount());
		assertEquals(HOME, home.getItemId(0));
		assertEquals(7, home.getItemId(7));

		// Starting from entry 5, four pages lie to its left: page 0 is entry 1, page 4 is entry 5
		// and page 5 is entry 6.
		PageAdapter fifth = new PageAdapter(act.getSupportFragmentManager(), 5, 100, act);
		assertEquals(4, fifth.getLeftPages());
		assertEquals(1, fifth.getItemId(0));
		assertEquals(5, fifth.getItemId(4));
		assertEquals(6, fifth.getItemId(5));

		// The last entry is found by stepping on until hasNext fails, and it has no pages to its
		// right.
		long last = 1;
		while (LexDic.hasNext(last))
			last++;
		assertEquals(0, new PageAdapter(act.getSupportFragmentManager(), last, 100, act).getRightPages());
		// Ids with the high bit set are sign-extended by the shift. From 0x80000003's id, page 0
		// is 0x80000001's id.
		long second = 0x80000003L << 32 >> 32;
		assertEquals(0x80000001L << 32 >> 32, new PageAdapter(act.getSupportFragmentManager(), second, 100, act).getItemId(0));
	}

	@Test
	public void resultListGroupsUnderHeadsAndClicksIndexTheIds() throws Exception {
		install();
		start();
		final long[] ids = Dict.entrFind("house", 0);
		final List<Integer> clicked = new ArrayList<Integer>();
		MyExpandableListAdapter adapter = new MyExpandableListAdapter(act, ids) {
			@Override
			public void onRowItemClick(AdapterView<?> parent, View view, int position) {
				clicked.add(position);
			}
		};
		// The house results form two groups: one child in the first and ids.length minus 3 in the
		// second, so three array slots are not rows. Child 1 of group 1 maps to index 4 of ids.
		assertEquals(2, adapter.getGroupCount());
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals(ids.length - 3, adapter.getChildrenCount(1));
		assertEquals("Results", adapter.getGroup(0));
		assertEquals(4, adapter.getCurrPosition(1, 1));

		MyExpandableListView view = new MyExpandableListView(act);
		view.setAdapter(adapter);
		view.expandGroup(1);
		// The click reaches onRowItemClick with that array index, 4, rather than the child
		// position.
		view.performItemClick(null, view.getFlatListPosition(MyExpandableListView.getPackedPositionForChild(1, 1)), 0);
		assertEquals(4, (int) clicked.get(0));
	}

	@Test
	public void morphologyListReadsSectionsAndOpensTheirBodies() throws Exception {
		install();
		start();
		find("drink");
		click(R.id.action_morfology);
		MyListView forms = (MyListView) frag(R.id.content_frame).getView();
		// Two section titles, five forms in the first section and two in the second give 9 rows.
		// Row 6 is the Noun title, and row 8 opens its second form.
		assertEquals(2 + 5 + 2, forms.getCount());
		assertEquals("Noun", forms.getItemAtPosition(6));
		forms.performItemClick(null, 8, 8);
		Phone.settle();
		assertTrue(html(frag(R.id.content_frame).getView()).contains("drinks</div><div>plural"));
	}
}
