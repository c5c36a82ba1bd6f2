package com.sh.southstation.ticket;

/** Host glue: the Application Robolectric uses in tests (its Test* naming rule); installs the JVM shim. */
public class TestTicketApplication extends TicketApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		JvmSherlockShim.install();
	}
}
