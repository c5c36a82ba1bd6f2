/*
 * Keeps one ActivityController per tab id in started and remembers the shown tab in current. The
 * resumed flag makes dispatchPause and dispatchResume act once each, so a tab is never paused or
 * resumed twice in a row.
 */
package com.sh.southstation.ticket;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host glue: Robolectric cannot launch embedded activities through ActivityThread, so this builds them.
 * As on a device, the tab shown before is paused, FLAG_ACTIVITY_CLEAR_TOP restarts an activity, and the
 * group's pause and resume reach the tab shown.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
	private ActivityController<? extends Activity> current;
	private boolean resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> c = started.get(id);
		// Showing a different tab, or a first one, pauses the tab shown until now.
		if (current != c) {
			dispatchPause(false);
		}
		if (c != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			dispatchPause(false);
			// A tab started again with FLAG_ACTIVITY_CLEAR_TOP is stopped and destroyed, then
			// built afresh below from the new intent.
			c.stop().destroy();
			c = null;
		}
		if (c == null) {
			try {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				// The same lifecycle order as a normal launch: create, start, postCreate, then
				// resume.
				c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			started.put(id, c);
		}
		current = c;
		// The controller becomes the shown tab and counts as resumed, so the group's next pause
		// reaches it.
		resumed = true;
		return c.get().getWindow();
	}

	@Implementation
	protected void dispatchResume() {
		if (current != null && !resumed) {
			current.resume();
			resumed = true;
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (current != null && resumed) {
			current.pause();
			resumed = false;
		}
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}
}
