/*
 * A string field holding the description object it was loaded with. getDescriptionObject builds a
 * fresh object from the current text and the session's language, marked 'U' when an object was
 * loaded and 'I' when none was.
 */
package obvatia.swing;

import obvatia.bl.DescriptionObject;

/**
 * The text field of a record's description in the session's language. It keeps the description
 * object it shows, so a save changes that description ('U') or adds one ('I').
 */
public class JABSDescriptionField extends JABSStringTextField {

    private DescriptionObject descriptionObject;

    public JABSDescriptionField() {
        super();
    }

    public void setDescriptionObject(DescriptionObject description) {
        this.descriptionObject = description;
        // A null description shows as empty text but leaves the field in the 'I' state.
        setText(description == null ? "" : description.getDescription());
    }

    /** The description as typed, in the session's language. */
    public DescriptionObject getDescriptionObject() {
        // The loaded object only chooses the flag; its own language is not carried over.
        return new DescriptionObject(descriptionObject == null ? 'I' : 'U', ABSSettings.getCurrentLanguage(), getText());
    }
}
