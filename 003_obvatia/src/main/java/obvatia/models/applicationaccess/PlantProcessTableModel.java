/*
 * Static factories for the two option models of a plant process grid, its frequency choices and
 * its last-run states, both labelled from the PlantProcess bundle.
 */
package obvatia.models.applicationaccess;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/**
 * The option lists of a plant process: its frequencies and its states.
 */
public class PlantProcessTableModel {

  public static ABSRBBtnGroupModel createFrequencyComboModel() {
    return new FrequencyComboModel();
  }

  /** The state of the last run: 0 not run, 1 running, 2 done, 3 failed, 4 pre script failed, 5 script failed, 6 aborted. */
  public static ABSRBBtnGroupModel createStatusRBGroup() {
    return new ABSRBBtnGroupModel() {
      {
        ABSResourceBundle res = ABSResourceBundle.getBundle("PlantProcess_Res");
        optionValues = new int[] { 0, 1, 2, 3, 4, 5, 6 };
        optionText = new String[optionValues.length];
        // Each label comes from the key status plus the value, so value 3 reads status3.
        for (int i = 0; i < optionValues.length; i++)
          optionText[i] = res.getString("status" + optionValues[i]);
      }
    };
  }
}
