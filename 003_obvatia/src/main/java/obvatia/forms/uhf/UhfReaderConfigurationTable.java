/*
 * Builds the HTML tooltip for a list of UHF reader frequencies: one channel and frequency per
 * line, with inactive entries either labelled from the resource bundle or, with onlyActive,
 * skipped.
 */
package obvatia.forms.uhf;

import java.util.ArrayList;

import obvatia.bl.uhf.UhfReaderFrequency;
import obvatia.util.ABSResourceBundle;

/**
 * The configurations of the UHF readers: what their grid and fields show of them.
 */
public class UhfReaderConfigurationTable {

  /**
   * The tooltip of a list of frequencies: one line "channel | frequency" each, the inactive ones
   * marked (or left out with onlyActive); null for no frequency.
   */
  public static String buildToolTipForFrequencies(ArrayList<UhfReaderFrequency> frequencies, boolean onlyActive) {
    if (frequencies == null || frequencies.isEmpty())
      return null;
    ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");
    StringBuilder tip = new StringBuilder("<html>");
    int lines = 0;
    for (UhfReaderFrequency freq : frequencies) {
      if (onlyActive && !freq.isActive())
        continue;
      // The post-increment counts the line and puts a break before every line but the first.
      if (lines++ > 0)
        tip.append("<br>");
      tip.append(freq.getChannelIndex()).append(" | ").append(freq.getFrequency());
      if (!freq.isActive())
        tip.append(" (").append(res.getString("lblInactive")).append(')');
    }
    // If onlyActive filtered out every entry, null is returned, just as for an empty list.
    return lines == 0 ? null : tip.append("</html>").toString();
  }
}
