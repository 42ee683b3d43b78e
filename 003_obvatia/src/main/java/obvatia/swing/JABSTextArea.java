/*
 * Wraps a word-wrapping JTextArea in a scroll pane and refuses any edit whose resulting text would
 * break the character or line limit. A document filter on the area builds the text that an insert
 * or replace would produce and lets the edit through only when fits accepts it. Typing, pasting
 * and setText are therefore all held to the same limits. isKeyValid runs the same check before a
 * keystroke arrives. A limit of zero or less means no limit, which is the state until the setters
 * are called.
 */
package obvatia.swing;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A multi-line text entry in its own scroll pane, limited to a number of characters and lines.
 */
public class JABSTextArea extends JScrollPane implements ABSDataEntryField {

    protected final JTextArea textArea;
    /**
     * Both limits are read by fits on every edit; changing them later does not trim text that is
     * already there.
     */
    private int noOfChars;
    private int maxLines;
    private boolean notNull;

    public JABSTextArea() {
        this(0, 0);
    }

    public JABSTextArea(int rows, int columns) {
        textArea = new JTextArea(rows, columns);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        setViewportView(textArea);
        ((AbstractDocument) textArea.getDocument()).setDocumentFilter(new DocumentFilter() {
            public void insertString(FilterBypass fb, int offset, String s, AttributeSet a) throws BadLocationException {
                // An insert is a replace of length 0, so one path does the check.
                replace(fb, offset, 0, s, a);
            }

            public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet a)
                    throws BadLocationException {
                String current = fb.getDocument().getText(0, fb.getDocument().getLength());
                // Example: text "ab\ncd", offset 1, length 2 and s "X" give "aXcd". A null s
                // stands for a pure removal.
                String next = current.substring(0, offset) + (s == null ? "" : s) + current.substring(offset + length);
                // An edit that does not fit is dropped whole rather than cut to fit, and the
                // document stays unchanged.
                if (fits(next)) {
                    super.replace(fb, offset, length, s, a);
                }
            }
        });
    }

    protected boolean fits(String text) {
        if (noOfChars > 0 && text.length() > noOfChars) {
            return false;
        }
        // split with limit -1 keeps trailing empty strings, so "a\n" counts as two lines and a
        // trailing newline uses up a line.
        return maxLines <= 0 || text.split("\n", -1).length <= maxLines;
    }

    public JTextArea getTextArea() {
        return textArea;
    }

    public String getText() {
        return textArea.getText();
    }

    public void setText(String text) {
        textArea.setText(text);
    }

    public void setNoOfChars(int noOfChars) {
        this.noOfChars = noOfChars;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setRows(int rows) {
        textArea.setRows(rows);
    }

    public void setEditable(boolean editable) {
        textArea.setEditable(editable);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textArea.setEnabled(enabled);
    }

    /** True when the key would change the text within the limits. */
    public boolean isKeyValid(KeyEvent e) {
        char c = e.getKeyChar();
        // Keys with no character, and control keys other than newline, add no text and pass.
        // Newline is checked because it adds a line.
        if (c == KeyEvent.CHAR_UNDEFINED || (Character.isISOControl(c) && c != '\n')) {
            return true;
        }
        String sel = textArea.getSelectedText();
        int pos = textArea.getCaretPosition();
        String text = textArea.getText();
        // A selection is replaced by the key, so the candidate text drops everything from the
        // selection's start to its end.
        int start = sel == null ? pos : textArea.getSelectionStart();
        int end = sel == null ? pos : textArea.getSelectionEnd();
        return textArea.isEditable() && fits(text.substring(0, start) + c + text.substring(end));
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    public boolean isFilled() {
        return getText() != null && getText().trim().length() > 0;
    }

    /** Key listeners listen to the text area. */
    public void addKeyListener(KeyListener l) {
        // While the JScrollPane constructor runs, textArea has not been assigned and is null. A
        // listener added then goes to the pane itself.
        if (textArea == null) {
            super.addKeyListener(l);
        } else {
            textArea.addKeyListener(l);
        }
    }
}
