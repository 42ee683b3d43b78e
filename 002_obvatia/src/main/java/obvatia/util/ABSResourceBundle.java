/*
 * A thin wrapper over java.util.ResourceBundle that only adds a fallback to the default locale;
 * lookups go straight through.
 */
package obvatia.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The texts of one screen or part, read from X_Res.properties on the classpath (X_Res_ll.properties
 * for another language).
 */
public class ABSResourceBundle {

	private final ResourceBundle bundle;

	private ABSResourceBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	public static ABSResourceBundle getBundle(String baseName) {
		return getBundle(baseName, Locale.getDefault());
	}

	public static ABSResourceBundle getBundle(String baseName, Locale locale) {
		// A null locale means the default. ResourceBundle.getBundle throws
		// MissingResourceException when no file for baseName is found.
		return new ABSResourceBundle(ResourceBundle.getBundle(baseName, locale != null ? locale : Locale.getDefault()));
	}

	public String getString(String key) {
		// A missing key throws MissingResourceException rather than returning null.
		return bundle.getString(key);
	}

	public Locale getLocale() {
		return bundle.getLocale();
	}
}
