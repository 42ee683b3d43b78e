package obvatia.forms;

import obvatia.TestServer;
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
}
