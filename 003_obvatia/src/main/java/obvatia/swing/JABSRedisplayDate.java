/*
 * Keeps the date shown in a read-only field and renders it as text in the default locale's short
 * date style. A null date shows as empty text.
 */
package obvatia.swing;

import java.text.DateFormat;
import java.util.Date;

/**
 * A read-only field that shows a date.
 */
public class JABSRedisplayDate extends JABSRedisplayField {

    private Date date;

    public JABSRedisplayDate(int columns) {
        super(columns);
    }

    public void setDate(Date date) {
        this.date = date;
        // getDate returns the kept Date, and the text is only its rendering, so clearField sets
        // both to empty.
        setText(date == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT).format(date));
    }

    public Date getDate() {
        return date;
    }

    public void clearField() {
        setDate(null);
    }
}
