/*
 * Every insert and replacement is upper-cased before it reaches the document.
 */
package obvatia.swing;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Turns everything typed or pasted into upper case.
 */
public class UpperCaseDocumentFilter extends DocumentFilter {

    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        // String.toUpperCase uses the default locale, and a null text is passed through unchanged
        // to the superclass.
        super.insertString(fb, offset, text == null ? null : text.toUpperCase(), attr);
    }

    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException {
        super.replace(fb, offset, length, text == null ? null : text.toUpperCase(), attrs);
    }
}
