/*
 * Formats a caption and up to two values into one line of text, skipping the parts that are null.
 */
package obvatia.swing;

/**
 * One line printed above a grid: a caption and the code and description of the record the grid
 * belongs to (e.g. "Customer: 1001 Acme").
 */
public class ABSPrintGridHeaderRow {

    private final String caption;
    private final Object code;
    private final Object description;

    /** A caption and one value (e.g. "Only active: true"). */
    public ABSPrintGridHeaderRow(String caption, Object value) {
        this(caption, value, null);
    }

    public ABSPrintGridHeaderRow(String caption, Object code, Object description) {
        this.caption = caption;
        this.code = code;
        this.description = description;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (caption != null) {
            sb.append(caption).append(": ");
        }
        if (code != null) {
            sb.append(code).append(' ');
        }
        if (description != null) {
            sb.append(description);
        }
        // trim drops the trailing space left when the description is null. Caption "Code", code 7
        // and description "Blue" give "Code: 7 Blue", and without the description "Code: 7". All
        // null gives an empty string.
        return sb.toString().trim();
    }
}
