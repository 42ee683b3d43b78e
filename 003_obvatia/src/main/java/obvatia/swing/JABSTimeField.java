/*
 * Time field that parses its text strictly with a SimpleDateFormat built from format and rounds
 * the minutes down to stepMinute. setTime writes the same format back. A filled text that does not
 * parse makes the entry invalid. A blank text is invalid only when the field is mandatory.
 */
package obvatia.swing;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A time entry field, in the given format (HH:mm unless set); minutes may be bound to a step.
 */
public class JABSTimeField extends JABSTextField {

    private String format = "HH:mm";
    private int stepMinute = 1;

    public JABSTimeField() {
        super(5);
    }

    public void setFormat(String format) {
        this.format = format;
        // The character limit follows the pattern's length, e.g. 8 for "HH:mm:ss". Until this is
        // called, no character limit is set.
        setNoOfChars(format.length());
    }

    public void setStepMinute(int stepMinute) {
        // A step below 1 becomes 1, so the rounding in getTime never divides by zero.
        this.stepMinute = stepMinute < 1 ? 1 : stepMinute;
    }

    private SimpleDateFormat sdf() {
        // A new formatter is built on each call. It is non-lenient, so "25:00" fails instead of
        // rolling over into the next day.
        SimpleDateFormat f = new SimpleDateFormat(format);
        f.setLenient(false);
        return f;
    }

    /** The time shown, rounded down to the minute step; null when empty or not a time. */
    public Time getTime() {
        String s = getText().trim();
        if (s.length() == 0) {
            return null;
        }
        try {
            long ms = sdf().parse(s).getTime();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(ms);
            // Integer division rounds down. Example: 10:37 with step 15 gives 37 / 15 * 15 = 30,
            // so the result is 10:30.
            c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) / stepMinute * stepMinute);
            return new Time(c.getTimeInMillis());
        } catch (ParseException e) {
            return null;
        }
    }

    public void setTime(Time time) {
        setText(time == null ? "" : sdf().format(time));
    }

    public boolean isValueValid() {
        if (!isFilled()) {
            return !isNotNull();
        }
        return getTime() != null;
    }
}
