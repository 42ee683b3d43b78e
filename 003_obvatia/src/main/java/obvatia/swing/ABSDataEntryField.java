/*
 * Lets a field be marked mandatory or not and reports whether it currently holds a value.
 */
package obvatia.swing;

/**
 * A data-entry field that can be mandatory: a form checks isNotNull() and isFilled() before it saves.
 */
public interface ABSDataEntryField {

    boolean isNotNull();

    void setNotNull(boolean notNull);

    boolean isFilled();
}
