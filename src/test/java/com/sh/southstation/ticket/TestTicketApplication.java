package com.sh.southstation.ticket;

/** Host glue: the Application Robolectric uses in tests (its Test* naming rule); installs the JVM shim. */
public class TestTicketApplication extends TicketApplication {
	@Override
	public void onCreate() {
		// HoloEverywhere's LayoutInflater looks these packages up with Package.getPackage, which on a
		// JVM finds them only once one of their classes is loaded.
		android.webkit.WebView.class.getName();
		android.support.v4.view.ViewPager.class.getName();
		super.onCreate();
		JvmSherlockShim.install();
	}
}
