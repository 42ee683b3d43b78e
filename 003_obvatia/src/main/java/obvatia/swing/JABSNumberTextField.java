/*
 * A right-aligned text field for a whole number. getLongValue parses the trimmed text as a long,
 * and getValue turns a missing or unparsable value into 0. isValueValid checks in turn: whether
 * the field is mandatory, whether the text parses, the sign when positive is set, and then the
 * optional bounds. filterInput accepts only digits, plus '-' when negatives are allowed.
 */
package obvatia.swing;

import javax.swing.SwingConstants;

/**
 * Text field for a whole number, optionally bounded and positive.
 */
public class JABSNumberTextField extends JABSTextField {

    /**
     * Bounds are null until set, and a null bound is not checked; both bounds are inclusive.
     */
    private Long minValue;
    private Long maxValue;
    private boolean positive;

    public JABSNumberTextField() {
        super();
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    /** The number shown; 0 when the field is empty or holds no number. */
    public long getValue() {
        Long v = getLongValue();
        // An empty field and a field holding 0 both give 0 here; use getLongValue to tell them
        // apart.
        return v == null ? 0 : v.longValue();
    }

    /** The number shown, or null when the field is empty or holds no number. */
    public Long getLongValue() {
        String s = getText().trim();
        if (s.length() == 0) {
            return null;
        }
        try {
            // Text outside the long range, or a lone "-", throws NumberFormatException and so
            // gives null.
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void setValue(long value) {
        setText(Long.toString(value));
    }

    public void setValue(int value) {
        setText(Integer.toString(value));
    }

    public void setMinValue(long minValue) {
        this.minValue = Long.valueOf(minValue);
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = Long.valueOf(maxValue);
    }

    public void setMaxValue(Long maxValue) {
        this.maxValue = maxValue;
    }

    public void setPositive(boolean positive) {
        this.positive = positive;
    }

    public boolean isValueValid() {
        // An empty field is valid only when it is not mandatory.
        if (!isFilled()) {
            return !isNotNull();
        }
        Long v = getLongValue();
        if (v == null) {
            return false;
        }
        // Positive rejects only negatives, so 0 still passes; e.g. -3 fails here before the bounds
        // are checked.
        if (positive && v.longValue() < 0) {
            return false;
        }
        if (minValue != null && v.longValue() < minValue.longValue()) {
            return false;
        }
        return maxValue == null || v.longValue() <= maxValue.longValue();
    }

    protected String filterInput(String text) {
        if (text == null) {
            return null;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A '-' is accepted anywhere in the inserted text, so "1-2" can be typed; getLongValue
            // then returns null and isValueValid returns false.
            if (!Character.isDigit(c) && !(c == '-' && !positive)) {
                return null;
            }
        }
        return text;
    }
}
