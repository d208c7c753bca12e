/*
 * Runs the app's first start with no data installed and answers the install prompt. Accepting must
 * fetch or extract the dictionary package and open the home page; declining, a failed download or
 * a refused package must leave the data path empty. A test that needs the download service starts
 * a DictionaryService on port 443, and the @After hook stops it so the next test can bind the port
 * again.
 */
package cz.weldalio.handylex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;

import com.listeners.TaskCallback;
import com.weldalio.DataInstaller;
import com.weldalio.DictionaryService;
import com.weldalio.Phone;
import com.weldalio.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the first start, without data, against the download service stand-in. */
public class FirstStartTest extends AppTest {
	/**
	 * Passed straight to a DataInstaller in the refused-request test, together with a package name
	 * other than the app's own.
	 */
	private static final String SERVICE = "https://dictionary-service.example/dct/action.aspx";
	private DictionaryService service;

	@After
	public void stopService() {
		if (service != null)
			service.stop();
	}

	/**
	 * Waits through Phone.settle, with a limit of 5, for any dialog, and fails the test if none
	 * appears; it then presses the given button on the latest dialog.
	 */
	private void answer(int button) throws Exception {
		assertTrue(Phone.settle(() -> ShadowDialog.getLatestDialog() != null, 5));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	/**
	 * Holds only when the latest dialog is showing and titled with the downloading error; a dialog
	 * that was only created, or one with another title, does not count.
	 */
	private boolean errorShown() throws Exception {
		String error = ctx.getString(R.string.downloadingError);
		return Phone.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& error.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()), 20);
	}

	@Test
	public void yesDownloadsTheDataAndOpensTheDictionary() throws Exception {
		service = new DictionaryService(443);
		start();
		answer(Dialog.BUTTON_POSITIVE);
		// The data path is written only after installation ends, so a non-empty path marks the end
		// of the background work.
		assertTrue(Phone.settle(() -> !Utils.getDataPath(ctx).isEmpty(), 30));
		Phone.settle();
		assertTrue(Utils.hasData(new File(Utils.getDataPath(ctx))));
		assertTrue(page().contains("English → Czech"));
		assertEquals(View.VISIBLE, act.findViewById(R.id.action_fulltext).getVisibility());
	}

	@Test
	public void packageAlreadyInPlaceIsExtractedWithoutConnecting() throws Exception {
		// No service is started in this test, so the home page can appear only if the zip written
		// here is used. The zip goes to external storage when an SD card is available and to the
		// app's files directory otherwise.
		File zip = new File(Utils.isSdAvail() ? Environment.getExternalStorageDirectory() : ctx.getFilesDir(), ctx.getPackageName() + ".zip");
		Files.write(zip.toPath(), DictionaryService.zip(DictionaryService.FOLDER.toPath()));
		start();
		answer(Dialog.BUTTON_POSITIVE);
		assertTrue(Phone.settle(() -> !Utils.getDataPath(ctx).isEmpty(), 30));
		Phone.settle();
		assertTrue(page().contains("English → Czech"));
		// Every dialog shown during the run has to be closed by the end.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
	}

	@Test
	public void noLeavesTheAppWithoutData() throws Exception {
		service = new DictionaryService(443);
		start();
		answer(Dialog.BUTTON_NEGATIVE);
		// The sleep gives any background work started by the answer time to run before the check
		// that nothing was installed.
		Thread.sleep(1000);
		Phone.settle();
		assertFalse(Utils.InstaledData(ctx));
		assertEquals("", Utils.getDataPath(ctx));
	}

	@Test
	public void failedDownloadShowsTheErrorDialog() throws Exception {
		// No service is started, so the download cannot connect.
		start();
		answer(Dialog.BUTTON_POSITIVE);
		assertTrue(errorShown());
		assertEquals("", Utils.getDataPath(ctx));
	}

	@Test
	public void refusedRequestShowsTheErrorDialog() throws Exception {
		service = new DictionaryService(443);
		start();
		answer(Dialog.BUTTON_NEGATIVE);
		// A second install is started by hand after the first prompt is declined, so the error
		// comes from the service's answer rather than from a missing connection.
		new DataInstaller(act, SERVICE, "unknown.package", (TaskCallback) act).execute();
		answer(Dialog.BUTTON_POSITIVE);
		assertTrue(errorShown());
		assertEquals("", Utils.getDataPath(ctx));
	}
}
