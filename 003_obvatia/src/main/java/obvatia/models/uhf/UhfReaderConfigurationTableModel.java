/*
 * Groups the option models of the UHF reader configuration; the nested radio-button group pairs
 * each option value with its label from the UhfReaderConfiguration_Res bundle.
 */
package obvatia.models.uhf;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/**
 * The options of a UHF reader's configuration.
 */
public class UhfReaderConfigurationTableModel {

  /** How the reader's frequencies are chosen: 1 automatically, 2 by hand (the selected ones). */
  public static class FrequencyAutoSetRBBtnGroup extends ABSRBBtnGroupModel {

    public FrequencyAutoSetRBBtnGroup() {
      ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");
      // optionValues and optionText are parallel arrays: index 0 is value 1 with the auto-set
      // text, and index 1 is value 2 with the manual text.
      optionValues = new int[] { 1, 2 };
      optionText = new String[] { res.getString("rbFrequencyAutoSet"), res.getString("rbFrequencyManual") };
    }
  }
}
