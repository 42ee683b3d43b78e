/*
 * Right-aligns numeric cells and formats them with the default locale's number format, always with
 * exactly the set number of decimals; other values render as they normally would.
 */
package obvatia.swing.table;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a number right-aligned with a fixed number of decimals (2 unless set).
 */
public class AmountCellRenderer extends DefaultTableCellRenderer {

    protected final NumberFormat format = NumberFormat.getNumberInstance();

    public AmountCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
        setFractionDigits(2);
    }

    public void setFractionDigits(int digits) {
        format.setMinimumFractionDigits(digits);
        // Setting the minimum and maximum to the same value fixes the number of decimals: with 2,
        // 1234.5 shows as 1,234.50 in an English locale.
        format.setMaximumFractionDigits(digits);
    }

    protected void setValue(Object value) {
        if (value instanceof Number) {
            setText(format.format(((Number) value).doubleValue()));
        } else {
            super.setValue(value);
        }
    }
}
