/*
 * Starts the app from its splash screen under Robolectric and follows it to the main screen,
 * recording each screen on the way. The splash is set up, then the looper clock is pushed on until
 * the splash either finishes or shows its update-info view. next() then requires that the splash
 * started AppMainActivity, and builds it. show prints a screen's visible texts and draws its
 * window into a PNG named after the step.
 */
package com.sh.southstation.ticket;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.sh.southstation.ticket.activity.AppMainActivity;
import com.sh.southstation.ticket.activity.single.SplashActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host: the launcher opens against the stand-in server and
 * follows the app into the main screen. Each screen's visible texts are printed and a PNG of it is
 * saved under target/screens. Run with: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show("splash", splash);
		waitFor("the version check", () -> {
			// Advances the looper clock 100 ms per poll so that delayed posts in the splash can
			// run; waitFor's own idle only runs tasks already due.
			idleFor(100);
			return splash.isFinishing() || isShown(splash, R.id.app_update_info);
		});
		AppMainActivity main = next(splash, AppMainActivity.class);
		show("main", main);
	}

	private static boolean isShown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void show(String name, Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		System.out.println("== " + name + " (" + a.getClass().getSimpleName() + "): " + texts);
		// Bitmap.createBitmap rejects a zero size, so a window not yet laid out still gives a 1×1
		// image instead of an exception.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Depth-first, so texts come in view-tree order; isShown is false when the view or any
	 * ancestor is hidden, so a hidden view ends its whole branch, and TextViews with empty text
	 * are skipped.
	 */
	private static void collect(View v, List<String> texts) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
