/*
 * Starts a local server and puts four bands of different types in range. It then launches the
 * welcome screen with a launcher intent and prints its visible texts. After that it waits for that
 * screen to start the next one and prints that screen too. The server is stopped at the end
 * whatever happens.
 */
package com.braremex.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braremex.stub.band.Bands;
import com.braremex.stub.band.FiiBand;
import com.braremex.stub.band.O2Band;
import com.braremex.stub.band.T1Band;
import com.braremex.stub.band.T2Band;
import com.braremex.stub.server.ObandServer;
import com.braremex.touchfitapp.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (./start): the stand-in server on the port of the app's setting, a stand-in band of each
 * type in range, the app started as
 * Android starts it (ObandApplication, then the manifest's launcher), and the first screen printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		ObandServer server = new ObandServer(18765);
		server.start();
		Bands.inRange(new T1Band("Oband", "C0:00:00:00:00:01"), new T2Band("T2", "C0:00:00:00:00:02"),
				new O2Band("Aurora O2", "C0:00:00:00:00:03"), new FiiBand("FiiBand", "C0:00:00:00:00:04"));
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity activity = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
			print(activity);
			Intent next = null;
			// Runs up to 250 rounds, 20 ms apart, of running queued main-looper work and checking
			// for a started activity, which is at most about 5 seconds of sleep before giving up.
			for (int i = 0; i < 250 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				Thread.sleep(20);
			}
			if (next != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				print(Robolectric.buildActivity(c, next).setup().get());
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Prints the screen's class name, followed by its texts in view-tree order.
	 */
	private static void print(Activity activity) {
		StringBuilder text = new StringBuilder();
		texts(activity.getWindow().getDecorView(), text);
		System.out.println("== " + activity.getClass().getSimpleName() + text);
	}

	private static void texts(View view, StringBuilder out) {
		// Invisible and gone views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Each non-empty text goes on its own indented line, including buttons, since they are
		// TextViews.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("\n   ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
