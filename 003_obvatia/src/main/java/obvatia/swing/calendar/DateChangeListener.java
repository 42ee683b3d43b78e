/*
 * Callback interface; dateChanged receives each DateChangeEvent a date field sends.
 */
package obvatia.swing.calendar;

import java.util.EventListener;

/**
 * Listens to the date changes of a date field.
 */
public interface DateChangeListener extends EventListener {

    void dateChanged(DateChangeEvent e);
}
