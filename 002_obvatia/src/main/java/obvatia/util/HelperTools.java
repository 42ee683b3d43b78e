package obvatia.util;

public class HelperTools {

	public static void makeFolder(String p0) {
		throw new UnsupportedOperationException("HelperTools.makeFolder");
	}

}
