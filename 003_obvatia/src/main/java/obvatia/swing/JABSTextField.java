/*
 * Single-line entry field whose document filter checks every insert against the field's flags.
 * With allowOnlyDigits, a string that contains any non-digit is refused. With uppercase, the
 * string is upper-cased. With a positive noOfChars, it is cut to the room left. A document
 * listener recolours the field after each change: a mandatory field that is enabled, editable and
 * blank shows the not-null colour, and it gets its normal background back once filled. isKeyValid
 * and isValueValid let callers check a keystroke or the whole entry against the same flags.
 */
package obvatia.swing;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * The text field of the data-entry forms: a maximum number of characters, digits only or upper case
 * on request, and a mandatory flag that colours the empty field.
 */
public class JABSTextField extends JTextField implements ABSDataEntryField {

    public static final Color NOT_NULL_COLOR = new Color(255, 255, 200);

    private int noOfChars;
    private boolean notNull;
    private boolean allowOnlyDigits;
    private boolean uppercase;
    /**
     * Background captured at construction and restored whenever the mandatory colour no longer
     * applies.
     */
    private Color normalBackground;

    public JABSTextField() {
        this(0);
    }

    public JABSTextField(int columns) {
        super(columns);
        normalBackground = getBackground();
        ((AbstractDocument) getDocument()).setDocumentFilter(new EntryFilter());
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                refreshBackground();
            }

            public void removeUpdate(DocumentEvent e) {
                refreshBackground();
            }

            public void changedUpdate(DocumentEvent e) {
                refreshBackground();
            }
        });
    }

    public void setNoOfChars(int noOfChars) {
        this.noOfChars = noOfChars;
        // Only a field created without columns is sized here. Example: noOfChars 100 gives 40
        // columns, and 8 gives 8.
        if (getColumns() == 0 && noOfChars > 0) {
            setColumns(Math.min(noOfChars, 40));
        }
    }

    public int getNoOfChars() {
        return noOfChars;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
        refreshBackground();
    }

    public boolean isFilled() {
        return getText() != null && getText().trim().length() > 0;
    }

    public void setAllowOnlyDigits(boolean allowOnlyDigits) {
        this.allowOnlyDigits = allowOnlyDigits;
    }

    public boolean isAllowOnlyDigits() {
        return allowOnlyDigits;
    }

    public void setUppercase(boolean uppercase) {
        this.uppercase = uppercase;
    }

    public boolean isUppercase() {
        return uppercase;
    }

    public void clearField() {
        setText("");
    }

    /** True when the key would be accepted: a control key, or a character the field's rules allow. */
    public boolean isKeyValid(KeyEvent e) {
        char c = e.getKeyChar();
        // Keys with no character and control keys such as backspace always pass, because they add
        // no text.
        if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c)) {
            return true;
        }
        if (!isEditable() || !isEnabled()) {
            return false;
        }
        if (allowOnlyDigits && !Character.isDigit(c)) {
            return false;
        }
        // Example: limit 5 and text "abcde" with "cd" selected gives 5 - 2 = 3 < 5, so a key that
        // replaces the selection is accepted. With nothing selected, 5 < 5 fails.
        return noOfChars <= 0 || getText().length() - (getSelectedText() == null ? 0 : getSelectedText().length()) < noOfChars;
    }

    /** Whether the text is a valid entry for this field; the number fields check their format. */
    public boolean isValueValid() {
        return !notNull || isFilled();
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshBackground();
    }

    protected void refreshBackground() {
        // normalBackground is null while the JTextField constructor runs, before it is assigned,
        // so calls made from there are skipped.
        if (normalBackground == null) {
            return;
        }
        if (notNull && isEnabled() && isEditable() && !isFilled()) {
            // A colour set in UIManager under this key takes precedence over NOT_NULL_COLOR.
            Color c = UIManager.getColor("ABSDataEntryField.notNullColor");
            setBackground(c != null ? c : NOT_NULL_COLOR);
        } else {
            setBackground(normalBackground);
        }
    }

    /** Checks one typed or pasted string against the field's rules; returns the text to insert. */
    protected String filterInput(String text) {
        if (text == null) {
            return null;
        }
        if (allowOnlyDigits) {
            for (int i = 0; i < text.length(); i++) {
                // One non-digit refuses the whole string, so pasting "12a" inserts nothing rather
                // than "12".
                if (!Character.isDigit(text.charAt(i))) {
                    return null;
                }
            }
        }
        return uppercase ? text.toUpperCase() : text;
    }

    private class EntryFilter extends DocumentFilter {
        public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
                throws BadLocationException {
            replace(fb, offset, 0, text, attr);
        }

        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                throws BadLocationException {
            String s = filterInput(text);
            if (s == null) {
                // A null or empty text is a removal and is let through; text that filterInput
                // refused is dropped.
                if (text == null || text.length() == 0) {
                    super.replace(fb, offset, length, text, attrs);
                }
                return;
            }
            int newLength = fb.getDocument().getLength() - length + s.length();
            if (noOfChars > 0 && newLength > noOfChars) {
                // Example: limit 10 and 8 characters, replacing 2 of them with "abcdef". newLength
                // is 12 and room is 10 - 6 = 4, so "abcd" is inserted.
                int room = noOfChars - (fb.getDocument().getLength() - length);
                if (room <= 0) {
                    return;
                }
                s = s.substring(0, room);
            }
            super.replace(fb, offset, length, s, attrs);
        }
    }
}
