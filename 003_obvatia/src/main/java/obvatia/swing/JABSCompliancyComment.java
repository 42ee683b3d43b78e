/*
 * A text area of three rows and forty columns, named at construction, that refuses any text with a
 * line longer than the per-line limit before the parent class's own check runs. It also holds a
 * type and the start and end date fields that bound the period of the comment.
 */
package obvatia.swing;

/**
 * The comment text of a contract (e.g. its comment on invoices), whose compliancy rule names it;
 * the comment is valid between two dates and is limited in lines and characters per line.
 */
public class JABSCompliancyComment extends JABSTextArea {

    private int type;
    private int maxCharsPerLine;
    private JABSDateField dfStartDate;
    private JABSDateField dfEndDate;

    public JABSCompliancyComment(String componentName) {
        super(3, 40);
        setName(componentName);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public JABSDateField getDfStartDate() {
        return dfStartDate;
    }

    public void setDfStartDate(JABSDateField dfStartDate) {
        this.dfStartDate = dfStartDate;
    }

    public JABSDateField getDfEndDate() {
        return dfEndDate;
    }

    public void setDfEndDate(JABSDateField dfEndDate) {
        this.dfEndDate = dfEndDate;
    }

    /** At most this many characters on a line (0: no limit); longer lines are refused. */
    public void setMaxCharsPerLine(int maxCharsPerLine) {
        this.maxCharsPerLine = maxCharsPerLine;
    }

    public int getMaxCharsPerLine() {
        return maxCharsPerLine;
    }

    protected boolean fits(String text) {
        if (maxCharsPerLine > 0) {
            // The limit -1 keeps trailing empty strings, so a text that ends in a newline still
            // yields its last, empty line; "abc\n" gives "abc" and "", and both pass a limit of
            // 40.
            for (String line : text.split("\n", -1)) {
                if (line.length() > maxCharsPerLine) {
                    return false;
                }
            }
        }
        // Only when every line fits does the parent class's check decide.
        return super.fits(text);
    }
}
