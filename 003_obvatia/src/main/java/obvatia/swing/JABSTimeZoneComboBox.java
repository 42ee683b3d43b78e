/*
 * Fills the combo box with every id from TimeZone.getAvailableIDs in alphabetical order and starts
 * with nothing selected.
 */
package obvatia.swing;

import java.util.Arrays;
import java.util.TimeZone;

import javax.swing.DefaultComboBoxModel;

/**
 * A combo box of the time zone ids that Java knows, sorted.
 */
public class JABSTimeZoneComboBox extends JABSComboBox {

    public JABSTimeZoneComboBox() {
        super();
        String[] ids = TimeZone.getAvailableIDs();
        Arrays.sort(ids);
        setModel(new DefaultComboBoxModel(ids));
        setSelectedIndex(-1);
    }
}
