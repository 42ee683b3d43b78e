/*
 * Option model for plant process frequencies: 19 minute intervals valued 1 to 19, then the fixed
 * codes, each labelled from the PlantProcess resource bundle.
 */
package obvatia.models.applicationaccess;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/**
 * The frequencies of a plant process, as the scheduler reads them: 1 to 19 every interval of
 * minutes; 20 daily, 21 to 25 daily except some weekdays; 31 to 37 weekly, Monday to Sunday;
 * 41 the first, 42 the 15th and 43 the last day of the month.
 */
public class FrequencyComboModel extends ABSRBBtnGroupModel {

  /**
   * Option value k shows INTERVAL_MINUTES[k-1]; value 4, for example, reads 15 minutes.
   */
  private static final int[] INTERVAL_MINUTES = { 1, 5, 10, 15, 20, 30, 45, 60, 90, 120, 180, 240, 300, 360, 480, 600,
      720, 960, 1080 };

  public FrequencyComboModel() {
    ABSResourceBundle res = ABSResourceBundle.getBundle("PlantProcess_Res");
    int n = INTERVAL_MINUTES.length;
    // The 19 intervals plus six, seven and three fixed codes make 35 options, so a new code needs
    // this sum changed too.
    optionValues = new int[n + 6 + 7 + 3];
    optionText = new String[optionValues.length];
    int i = 0;
    for (; i < n; i++) {
      optionValues[i] = i + 1;
      optionText[i] = String.format(res.getString("freqEveryMinutes"), INTERVAL_MINUTES[i]);
    }
    // i carries on from the interval loop, so code 20 lands at index 19.
    for (int f = 20; f <= 25; f++, i++) {
      optionValues[i] = f;
      optionText[i] = res.getString("freq" + f);
    }
    for (int f = 31; f <= 37; f++, i++) {
      optionValues[i] = f;
      optionText[i] = res.getString("freq" + f);
    }
    for (int f = 41; f <= 43; f++, i++) {
      optionValues[i] = f;
      optionText[i] = res.getString("freq" + f);
    }
  }

  public int[] getOptionValues() {
    return optionValues;
  }
}
