/*
 * Shared RGB colour constants for the client's screens: a red, a green, a yellow and a light blue.
 */
package obvatia.util;

import java.awt.Color;

/**
 * The colours that the client's screens share.
 */
public class ABSStyleProperties {

  public static final Color NEW_RED_COLOR = new Color(255, 102, 102);
  public static final Color NEW_GREEN_COLOR = new Color(102, 204, 102);
  public static final Color NEW_YELLOW_COLOR = new Color(255, 230, 102);
  public static final Color freshBlue = new Color(153, 204, 255);
}
