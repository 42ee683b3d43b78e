/*
 * Checked exception that carries only a message, so every caller must catch or declare it.
 */
package obvatia.swing.table;

/**
 * Thrown when a row cannot be put in a table model because it breaks one of the model's rules.
 */
public class TableModelConstraintException extends Exception {

    public TableModelConstraintException(String message) {
        super(message);
    }
}
