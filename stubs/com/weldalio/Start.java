/*
 * The start (stubs/start, see README.md): runs the app under Robolectric as a phone would, with the
 * engine and download service stand-ins. It launches MainActivity (sharing the word given with
 * -Dword), answers the first-start question (-Danswer, yes by default) while the service runs
 * (unless -Dservice=off), shares the word again once the package is in, then writes a picture of
 * the window to target/screen.png and prints the text on the screen and the HTML of each web view.
 */
package com.weldalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cz.weldalio.handylex.MainActivity;
import cz.weldalio.handylex.R;

import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class Start {

	@Test
	public void start() throws Exception {
		String word = System.getProperty("word", "");
		DictionaryService service = System.getProperty("service", "on").equals("off") ? null : new DictionaryService(443);
		try {
			Phone.sign(RuntimeEnvironment.getApplication());
			ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, share(word)).setup();
			Phone.show(app);
			Phone.settle(() -> ShadowDialog.getLatestDialog() != null, 10);
			AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
			boolean yes = System.getProperty("answer", "yes").equals("yes");
			question.getButton(yes ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
			// Waits for the answer's outcome: the data stored or the download's error after yes, the
			// installer's task ended after no.
			String error = app.get().getString(R.string.downloadingError);
			Phone.settle(() -> yes ? !Utils.getDataPath(app.get()).isEmpty() || error.equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()))
					: !question.isShowing() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0, 30);
			Phone.settle();
			if (!word.isEmpty() && !Utils.getDataPath(app.get()).isEmpty()) {
				app.pause().newIntent(share(word)).resume();
				Phone.settle();
			}
			View window = app.get().getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			print(window);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("-- dialog:");
				print(dialog.getWindow().getDecorView());
			}
		} finally {
			if (service != null)
				service.stop();
		}
	}

	private static Intent share(String word) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (word.isEmpty())
			return intent.setAction(Intent.ACTION_MAIN);
		return intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, word);
	}

	private static void print(View v) {
		if (!v.isShown())
			return;
		if (v instanceof WebView)
			System.out.println("[web] " + shadowOf((WebView) v).getLastLoadDataWithBaseURL().data);
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
