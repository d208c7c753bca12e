/*
 * Robolectric tests run under the large-screen qualifier that drive the app through AppTest's
 * helpers and check the tablet layout. They cover the search, full-text and relations panels shown
 * together, resizing the full-text panel by dragging its handle, and history and morphology
 * opening as TabletDialog fragments. Each test calls install() and then start(). After any step
 * that posts work, idles() drains the main looper before the page or the fragments are checked.
 */
package cz.weldalio.handylex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dialog.view.TabletDialog;
import com.weldalio.Utils;
import com.weldalio.handylex.fragments.FtxFragment;
import com.weldalio.handylex.fragments.HistFragment;
import com.weldalio.handylex.fragments.MorfViewFragment;
import com.weldalio.handylex.fragments.RelsFragment;
import com.weldalio.handylex.fragments.SearchFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 15: tablets. */
@Config(qualifiers = "large")
public class TabletTest extends AppTest {

	/** Phone.settle, bounded: false when the main looper still has work after a thousand tasks. */
	private static boolean idles() throws InterruptedException {
		// Each of the fifteen rounds runs tasks one at a time until the looper is idle, then
		// sleeps 20 ms so that worker threads can post their results for the next round.
		for (int i = 0; i < 15; i++, Thread.sleep(20))
			for (int task = 0; !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
				// The task count starts again each round, so a looper that keeps asking for frames
				// makes this return false instead of spinning forever.
				if (task == 1000)
					return false;
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		return true;
	}

	@Test
	public void tabletShowsPanelsResizesAndOpensDialogs() throws Exception {
		install();
		start();
		assertTrue(frag(R.id.find_frame) instanceof RelsFragment);
		find("house");
		assertTrue(frag(R.id.find_frame) instanceof SearchFragment);
		assertTrue(page().contains(">house<"));
		View ftx = act.findViewById(R.id.fxt_layout);
		assertEquals(View.VISIBLE, ftx.getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.rels_layout).getVisibility());
		assertTrue(frag(R.id.ftx_frame) instanceof FtxFragment && frag(R.id.rels_frame) instanceof RelsFragment);

		// The size is read back from the preferences right after the UP event, with no looper run
		// in between, so the drag has to be saved synchronously while the touch events are
		// dispatched.
		int height = ftx.getLayoutParams().height;
		View handle = act.findViewById(R.id.slide_fxt);
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, -40, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(height + 50, Utils.getIntPref(ctx, Utils.FTX_SIZE));

		find("egg");
		// Searching for egg hides the relations panel that house showed, and the left history
		// arrow then brings house back.
		assertEquals(View.GONE, act.findViewById(R.id.rels_layout).getVisibility());
		click(R.id.action_hist_left);
		assertTrue(page().contains(">house<"));

		click(R.id.action_history);
		// The dialog is found by the tag the app adds it with, and its history list sits in the
		// dialog's own child fragment manager under hist_frame.
		Fragment dialog = act.getSupportFragmentManager().findFragmentByTag("");
		assertTrue(dialog instanceof TabletDialog);
		assertTrue(dialog.getChildFragmentManager().findFragmentById(R.id.hist_frame) instanceof HistFragment);

		// Choosing in the dialog slides it away; the arrows then slide the panels, and the frames
		// of both move the clock past the lists' scroll-bar fade, which must come to an end.
		ListView list = (ListView) dialog.getView().findViewById(R.id.listHistory);
		// Clicking the history row at position 1 must show egg and also remove the dialog, which
		// only happens once the slide-away has been run on the looper.
		list.performItemClick(null, 1, 0);
		assertTrue(idles());
		assertTrue(page().contains(">egg<") && !dialog.isAdded());
		// Two steps back and one step forward must end on house, and idles() after each click lets
		// the slide finish before the next arrow is pressed.
		for (int arrow : new int[] { R.id.action_hist_left, R.id.action_hist_left, R.id.action_hist_right }) {
			act.findViewById(arrow).performClick();
			assertTrue(idles());
		}
		assertTrue(page().contains(">house<"));
	}

	@Test
	public void backStepsHistoryAndTheFormDialogOutlivesATurn() throws Exception {
		install();
		start();
		find("cat");
		find("go");
		// Back after two searches returns to the first one, cat.
		back();
		assertTrue(page().contains(">cat<"));

		find("go");
		click(R.id.action_morfology);
		// The morphology dialog reuses hist_frame for its list, so it is reached through the same
		// child manager as the history.
		Fragment morf = act.getSupportFragmentManager().findFragmentByTag("").getChildFragmentManager().findFragmentById(R.id.hist_frame);
		((ListView) morf.getView()).performItemClick(null, 2, 2);
		assertTrue(idles());
		// Recreating the controller replaces the activity as a screen turn does, so act must be
		// fetched again, and the dialog and its form fragment are looked up in the new activity.
		app.recreate();
		act = app.get();
		assertTrue(idles());
		Fragment form = act.getSupportFragmentManager().findFragmentByTag("").getChildFragmentManager().findFragmentById(R.id.hist_frame);
		assertTrue(form instanceof MorfViewFragment && html(form.getView()).contains("goes"));
	}
}
