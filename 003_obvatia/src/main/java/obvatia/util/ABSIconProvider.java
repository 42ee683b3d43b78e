/*
 * Lazily created singleton that caches one ImageIcon per path for the life of the process. Both
 * the instance lookup and the icon lookup are synchronized, so threads share one cache.
 */
package obvatia.util;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Loads the client's icons from the classpath (/obvatia/icons/...) once and hands them out.
 */
public class ABSIconProvider {

  private static ABSIconProvider instance;

  private final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

  public static synchronized ABSIconProvider getInstance() {
    if (instance == null)
      instance = new ABSIconProvider();
    return instance;
  }

  /** The icon at that classpath location; an empty icon when there is none. */
  public synchronized ImageIcon getImageIcon(String path) {
    ImageIcon icon = icons.get(path);
    // An icon cached earlier, even an empty one, skips the resource lookup.
    if (icon == null) {
      URL url = ABSIconProvider.class.getResource(path);
      // A missing resource yields an empty ImageIcon that is cached too, so callers never get null
      // and never pay for the lookup twice.
      icon = url != null ? new ImageIcon(url) : new ImageIcon();
      icons.put(path, icon);
    }
    return icon;
  }
}
