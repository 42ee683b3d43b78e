package obvatia.forms;

import java.awt.Window;

import obvatia.TestServer;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSProperties;

/** The screen tests' server: the tests' one server (TestServer) on the screens' database, with the client logged in as ADMIN. */
public final class ScreenServer {

	private ScreenServer() {
	}

	public static ABSProperties start() throws Exception {
		return TestServer.startOn("screens");
	}

	public static void execute(String... statements) throws Exception {
		TestServer.execute(statements);
	}

	/** The data-entry dialog that a grid opened (modal: it shows while the grid waits for it). */
	public static JDataEntryDialog shownDialog() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDataEntryDialog && w.isShowing())
					return (JDataEntryDialog) w;
			}
		}
		throw new IllegalStateException("the dialog did not open");
	}
}
