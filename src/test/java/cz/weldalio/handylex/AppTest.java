package cz.weldalio.handylex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.weldalio.Phone;
import com.weldalio.Utils;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a phone would, on the sample package from stubs/, and reads its screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected final Context ctx = RuntimeEnvironment.getApplication();
	protected ActivityController<MainActivity> app;
	protected MainActivity act;

	@Before
	public void host() throws Exception {
		Phone.sign(ctx);
		// MainActivity keeps its state in static fields, which outlive one test's activity.
		set("ACT", 0x7FFFFFL);
		set("WORD", "");
		set("HIST_POS", 0);
	}

	private static void set(String field, Object value) throws Exception {
		Field f = MainActivity.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected void install() {
		ctx.getSharedPreferences(Utils.PREFS, 0).edit().putString(Utils.DATA_DIR, new File("stubs/package").getAbsolutePath()).commit();
	}

	protected MainActivity start() throws Exception {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	protected MainActivity start(Intent intent) throws Exception {
		app = Robolectric.buildActivity(MainActivity.class, intent).setup();
		Phone.show(app);
		act = app.get();
		Phone.settle();
		return act;
	}

	protected void click(int id) throws Exception {
		act.findViewById(id).performClick();
		Phone.settle();
	}

	protected Fragment frag(int frame) {
		return act.getSupportFragmentManager().findFragmentById(frame);
	}

	protected ViewPager pager() {
		return (ViewPager) act.findViewById(R.id.pager);
	}

	/** The HTML given to a web view. */
	protected static String html(View v) {
		return shadowOf((WebView) v).getLastLoadDataWithBaseURL().data;
	}

	/** The web view of the pager's current page. */
	protected View web() {
		ViewPager p = pager();
		return ((Fragment) p.getAdapter().instantiateItem(p, p.getCurrentItem())).getView();
	}

	protected String page() {
		return html(web());
	}

	/** Follows a link of a web view as a touch would. */
	protected void link(View web, String href) throws Exception {
		shadowOf((WebView) web).getWebViewClient().shouldOverrideUrlLoading((WebView) web, "file:///android_asset/" + href);
		Phone.settle();
	}

	/** Presses the back key. */
	protected void back() throws Exception {
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Phone.settle();
	}

	/** Types the word into the search box and presses the keyboard's search action. */
	protected void find(String word) throws Exception {
		TextView box = (TextView) act.findViewById(R.id.search_box);
		box.setText(word);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Phone.settle();
	}
}
