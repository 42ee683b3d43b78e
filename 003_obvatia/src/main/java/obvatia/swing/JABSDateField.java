/*
 * A panel combining a text field and a button that keeps the entered date as a java.sql.Date.
 * Typed text is parsed on Enter or when focus leaves, and the button commits the reference date.
 * Both paths go through commit, which stores the date, rewrites the text in the current format and
 * notifies listeners only when the value actually changed. setDate and reinit only store and show,
 * so changes made by code notify no one.
 */
package obvatia.swing;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSUtil;

/**
 * A date entry field: the date is typed in the format of the "ABSDateField.format" UI setting
 * (dd-MM-yyyy unless set); the button next to it puts in the reference date (today unless reinit
 * gave another). Listeners hear of each date the user commits, property listeners as "selectedItem"
 * (the name the contract forms read) and "date".
 */
public class JABSDateField extends JPanel implements ABSDataEntryField {

    private final JABSTextField textField = new JABSTextField(10);
    private final JButton btnToday = new JButton("...");
    private final ArrayList<DateChangeListener> listeners = new ArrayList<DateChangeListener>();
    private java.sql.Date date;
    private Date referenceDate;
    private boolean endDateField;

    public JABSDateField() {
        super(new BorderLayout());
        // Ten characters fit the default dd-MM-yyyy pattern exactly.
        textField.setNoOfChars(10);
        add(textField, BorderLayout.CENTER);
        btnToday.setMargin(new Insets(0, 2, 0, 2));
        // The button takes no focus, so clicking it does not trigger the text field's focus-lost
        // commit first.
        btnToday.setFocusable(false);
        add(btnToday, BorderLayout.EAST);
        btnToday.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Uses the reference date when reinit set one, otherwise the current time,
                // including its time of day.
                commit(new java.sql.Date((referenceDate != null ? referenceDate : new Date()).getTime()));
            }
        });
        textField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commitText();
            }
        });
        textField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                commitText();
            }
        });
    }

    /**
     * The format is rebuilt on each call, so a changed UI setting applies to the next parse or
     * display; non-lenient parsing refuses values such as a 31st of February instead of rolling
     * them into the next month.
     */
    private SimpleDateFormat format() {
        String pattern = UIManager.getString("ABSDateField.format");
        SimpleDateFormat sdf = new SimpleDateFormat(pattern != null ? pattern : "dd-MM-yyyy");
        sdf.setLenient(false);
        return sdf;
    }

    private java.sql.Date parse(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return new java.sql.Date(format().parse(text.trim()).getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    private void commitText() {
        String text = textField.getText();
        java.sql.Date parsed = parse(text);
        // Only empty text may commit null; that clears the date and notifies listeners if a date
        // was set.
        if (parsed == null && text.trim().length() > 0) {
            return; // an invalid entry stays for the user to correct
        }
        commit(parsed);
    }

    private void commit(java.sql.Date newDate) {
        java.sql.Date old = date;
        setDate(newDate);
        // Null-safe comparison: null to null is no change, while null to a date or a date to null
        // is one.
        if (old == null ? newDate != null : !old.equals(newDate)) {
            DateChangeEvent e = new DateChangeEvent(this, old, newDate);
            // Iterates over a copy, so a listener may add listeners while being notified without
            // breaking the loop.
            for (DateChangeListener l : new ArrayList<DateChangeListener>(listeners)) {
                l.dateChanged(e);
            }
            // Both property names carry the same old and new values, so listeners of either name
            // hear every change.
            firePropertyChange("selectedItem", old, newDate);
            firePropertyChange("date", old, newDate);
        }
    }

    public void addDateChangeListener(DateChangeListener l) {
        listeners.add(l);
    }

    /** The date shown, as a java.sql.Date; null when the field is empty, the open end (ABS max date) for an end date field. */
    public java.sql.Date getSQLDate() {
        return date == null && endDateField ? ABSUtil.getABSMaxDate() : date;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date d) {
        // Copies into a new java.sql.Date, so later changes to the caller's Date object do not
        // reach the field; the text is formatted from the stored value.
        date = (d == null) ? null : new java.sql.Date(d.getTime());
        textField.setText(date == null ? "" : format().format(date));
    }

    /** Resets the field to the reference date that the date button puts in from now on. */
    public void reinit(Date reference) {
        referenceDate = reference;
        // Goes through setDate, not commit, so the reset fires no change events.
        setDate(reference);
    }

    /** Marks this field as the end of a period: left empty, it stands for the open end. */
    public void setEndDateField() {
        endDateField = true;
    }

    public boolean isEndDateField() {
        return endDateField;
    }

    public void clearField() {
        setDate(null);
    }

    public String getText() {
        return textField.getText();
    }

    public boolean isFilled() {
        return date != null;
    }

    /** False when the text is not a date in the field's format, or when a mandatory field is empty. */
    public boolean isValueValid() {
        String text = textField.getText();
        if (text.trim().length() == 0) {
            // An empty field is valid exactly when it is not mandatory.
            return !isNotNull();
        }
        // Checks the text itself, so an invalid entry left by commitText is reported even though
        // the stored date is the previous one.
        return parse(text) != null;
    }

    public boolean isNotNull() {
        return textField.isNotNull();
    }

    public void setNotNull(boolean notNull) {
        textField.setNotNull(notNull);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        btnToday.setEnabled(enabled);
    }

    public void setEditable(boolean editable) {
        textField.setEditable(editable);
        // The button stays off when the panel is disabled, even if the field is editable.
        btnToday.setEnabled(editable && isEnabled());
    }

    public boolean requestFocusInWindow() {
        return textField.requestFocusInWindow();
    }
}
