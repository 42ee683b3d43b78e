/*
 * A right-aligned text field for a decimal number. Formatting and parsing both use a NumberFormat
 * for the default locale, with grouping off and exactly fractionDigits decimals when formatting. A
 * value counts only when the whole trimmed text parses. filterInput limits typing to digits, '-',
 * '.' and ','.
 */
package obvatia.swing;

import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.SwingConstants;

/**
 * Text field for a decimal number with a fixed number of decimals.
 */
public class JABSRealTextField extends JABSTextField {

    /**
     * Two decimals unless set otherwise; a new format is built on each call, so a change applies
     * to the next setValue.
     */
    private int fractionDigits = 2;

    public JABSRealTextField() {
        super();
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    public JABSRealTextField(int noOfChars, int fractionDigits) {
        this();
        setNoOfChars(noOfChars);
        setFractionDigits(fractionDigits);
    }

    public void setFractionDigits(int fractionDigits) {
        this.fractionDigits = fractionDigits;
    }

    public int getFractionDigits() {
        return fractionDigits;
    }

    private NumberFormat format() {
        // The default locale decides the decimal separator, so setValue(1.5) with 2 decimals shows
        // "1.50" where the separator is a point and "1,50" where it is a comma.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setGroupingUsed(false);
        nf.setMinimumFractionDigits(fractionDigits);
        nf.setMaximumFractionDigits(fractionDigits);
        return nf;
    }

    /** The number shown; 0 when the field is empty or holds no number. */
    public double getValue() {
        Number n = parse();
        return n == null ? 0.0 : n.doubleValue();
    }

    public void setValue(double value) {
        setText(format().format(value));
    }

    private Number parse() {
        String s = getText().trim();
        if (s.length() == 0) {
            return null;
        }
        ParsePosition pos = new ParsePosition(0);
        Number n = format().parse(s, pos);
        // Text left unparsed makes the value invalid, e.g. "1.5x" stops at index 3 of 4 and gives
        // null; a separator other than the locale's also stops the parse early.
        return pos.getIndex() == s.length() ? n : null;
    }

    public boolean isValueValid() {
        if (!isFilled()) {
            // An empty field is valid only when it is not mandatory.
            return !isNotNull();
        }
        return parse() != null;
    }

    protected String filterInput(String text) {
        if (text == null) {
            return null;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Both '.' and ',' can be typed, but only the locale's separator parses as a decimal
            // point.
            if (!Character.isDigit(c) && c != '-' && c != '.' && c != ',') {
                return null;
            }
        }
        return text;
    }
}
