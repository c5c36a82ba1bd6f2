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
 * As on a device, the tab shown before is paused, and FLAG_ACTIVITY_CLEAR_TOP restarts an activity.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
	private ActivityController<? extends Activity> current;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> c = started.get(id);
		if (current != null && current != c) {
			current.pause();
		}
		if (c != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			if (c == current) {
				c.pause();
			}
			c.stop().destroy();
			c = null;
		}
		if (c == null) {
			try {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			started.put(id, c);
		}
		current = c;
		return c.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}
}
