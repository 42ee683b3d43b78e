/*
 * A text field that can show a value as one '*' per character while keeping the real value. It
 * also holds a copy of that value, taken when saveSecretValue is called.
 */
package obvatia.swing;

/**
 * Text field for free text. A masked entry (a number shown as '*') keeps its real value as the
 * secret value.
 */
public class JABSStringTextField extends JABSTextField {

    private String secretValue;
    private String savedSecretValue;

    public JABSStringTextField() {
        super();
    }

    public JABSStringTextField(int columns) {
        super(columns);
    }

    /** Shows the value masked with '*' and keeps the real value. */
    public void setSecretValue(String value) {
        secretValue = value;
        StringBuilder sb = new StringBuilder();
        // A null value shows an empty text, and "1234" shows "****".
        for (int i = 0; value != null && i < value.length(); i++) {
            sb.append('*');
        }
        setText(sb.toString());
    }

    public String getSecretValue() {
        return secretValue;
    }

    /** Keeps the current secret value, e.g. before the field is cleared for a new entry. */
    public void saveSecretValue() {
        // The saved copy is kept apart from secretValue, so a later setSecretValue does not change
        // it.
        savedSecretValue = secretValue;
    }

    public String getSavedSecretValue() {
        return savedSecretValue;
    }
}
