/*
 * The host's part that Robolectric leaves out, for the start and the tests: the app's signing
 * certificate (a self-made one, stubs/app-cert.der, as a phone reports the APK's signature), the
 * window shown with the focus, running the main looper while
 * the app's worker threads and downloads finish, and timed fades that end.
 */
package com.weldalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;
import android.graphics.Interpolator;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class Phone {

	public static void sign(Context ctx) throws Exception {
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).signatures =
				new Signature[] { new Signature(Files.readAllBytes(new File("stubs/app-cert.der").toPath())) };
	}

	/** Shows the activity's window as the window manager does: visible, with the focus. */
	public static void show(ActivityController<?> activity) {
		activity.windowFocusChanged(true);
		ReflectionHelpers.callInstanceMethod(((Activity) activity.get()).getWindow().getDecorView().getViewRootImpl(),
				"handleAppVisibility", ClassParameter.from(boolean.class, true));
	}

	/** Runs the main looper until done holds, for at most the given seconds; tells whether it held. */
	public static boolean settle(BooleanSupplier done, int seconds) throws InterruptedException {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Runs the main looper while the fragments built on worker threads come in. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Robolectric's legacy graphics leave Interpolator's native half empty, so a timed fade, such as
	 * a list's scroll bars fading out, never reaches its end and asks for a new frame for ever. As on
	 * a phone, the values here run from key frame to key frame and freeze after the last one.
	 */
	@Implements(Interpolator.class)
	public static class ShadowInterpolator {
		private final Map<Integer, Integer> times = new TreeMap<>();
		private final Map<Integer, float[]> frames = new TreeMap<>();

		@Implementation
		protected void setKeyFrame(int index, int msec, float[] values, float[] blend) {
			times.put(index, msec);
			frames.put(index, values.clone());
		}

		@Implementation
		protected Interpolator.Result timeToValues(int msec, float[] values) {
			Integer before = null;
			for (int i : times.keySet()) {
				if (msec < times.get(i)) {
					float part = before == null ? 0 : (float) (msec - times.get(before)) / (times.get(i) - times.get(before));
					for (int v = 0; v < values.length; v++)
						values[v] = before == null ? frames.get(i)[v] : frames.get(before)[v] + part * (frames.get(i)[v] - frames.get(before)[v]);
					return before == null ? Interpolator.Result.FREEZE_START : Interpolator.Result.NORMAL;
				}
				before = i;
			}
			if (before != null)
				System.arraycopy(frames.get(before), 0, values, 0, values.length);
			return Interpolator.Result.FREEZE_END;
		}
	}
}
