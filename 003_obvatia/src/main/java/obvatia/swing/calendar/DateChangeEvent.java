/*
 * Carries the date a field held before a change and the date it holds now, along with the source
 * field. The constructor does not check either date for null.
 */
package obvatia.swing.calendar;

import java.util.Date;
import java.util.EventObject;

/**
 * Sent by a date field when the user has changed its date.
 */
public class DateChangeEvent extends EventObject {

    private final Date oldDate;
    private final Date newDate;

    public DateChangeEvent(Object source, Date oldDate, Date newDate) {
        super(source);
        this.oldDate = oldDate;
        this.newDate = newDate;
    }

    public Date getOldDate() {
        return oldDate;
    }

    public Date getNewDate() {
        return newDate;
    }
}
