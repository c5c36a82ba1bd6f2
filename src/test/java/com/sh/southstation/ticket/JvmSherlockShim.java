/*
 * Replaces HoloEverywhere's two registered ActionBarSherlock implementations with the public
 * Native and Compat classes here. install looks up the nested classes by name and unregisters
 * them, then registers these two, and throws if either name cannot be loaded. Both subclasses keep
 * their superclass's behaviour except getThemedContext, which prefers the support action bar
 * context of a HoloEverywhere activity and otherwise falls back to the superclass. The api values
 * in their annotations are what ActionBarSherlock compares with the platform level to choose one.
 */
package com.sh.southstation.ticket;

import android.app.Activity;
import android.content.Context;
import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.internal.ActionBarSherlockCompat;
import com.actionbarsherlock.internal.ActionBarSherlockNative;

/**
 * Host glue: HoloEverywhere registers private nested action-bar classes that ActionBarSherlock
 * builds without setAccessible, which a JVM refuses. These are public copies of them.
 */
public final class JvmSherlockShim {
	/**
	 * Holds only nested classes and a static method, so it is never built.
	 */
	private JvmSherlockShim() {
	}

	@ActionBarSherlock.Implementation(api = 14)
	public static class Native extends ActionBarSherlockNative {
		public Native(Activity activity, int flags) {
			super(activity, flags);
		}

		@Override
		protected Context getThemedContext() {
			// Null when the activity is not a HoloEverywhere activity, which sends the call to the
			// superclass.
			Context holo = holoContext(mActivity);
			return holo != null ? holo : super.getThemedContext();
		}
	}

	@ActionBarSherlock.Implementation(api = 7)
	public static class Compat extends ActionBarSherlockCompat {
		public Compat(Activity activity, int flags) {
			super(activity, flags);
		}

		@Override
		protected Context getThemedContext() {
			Context holo = holoContext(mActivity);
			return holo != null ? holo : super.getThemedContext();
		}
	}

	/** HoloEverywhere's action-bar context for its own activities, else null. */
	private static Context holoContext(Activity activity) {
		return activity instanceof org.holoeverywhere.app.Activity
				? ((org.holoeverywhere.app.Activity) activity).getSupportActionBarContext() : null;
	}

	@SuppressWarnings("unchecked")
	public static void install() {
		for (String n : new String[] { "HoloActionBarSherlockNative", "HoloActionBarSherlockCompat" }) {
			try {
				// The '$' form is the binary name of a nested class, which Class.forName needs.
				ActionBarSherlock.unregisterImplementation((Class<? extends ActionBarSherlock>) Class
						.forName("org.holoeverywhere.addon.AddonSherlock$" + n));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		ActionBarSherlock.registerImplementation(Native.class);
		ActionBarSherlock.registerImplementation(Compat.class);
	}
}
