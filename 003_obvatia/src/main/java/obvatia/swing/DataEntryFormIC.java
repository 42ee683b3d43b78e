/*
 * Declares behaviour only, no state: each implementing form keeps its own access level and parent
 * record behind these calls. The boolean results of opening and destroying report whether that
 * step went through.
 */
package obvatia.swing;

import obvatia.bl.PersistentObject;

/**
 * A form that edits one record through a presentation object: the data-entry dialog of a grid, or
 * a data-entry panel. The grid opens it, and the presentation object reaches it, through this
 * interface.
 */
public interface DataEntryFormIC {

    /**
     * An access level such as JABSPresentationObjectGeneric.ACCESS_FULL, the value
     * JABSAvailableOptions compares against.
     */
    void setAccessLevel(int accessLevel);

    PersistentObject getParentObject();

    void setParentObject(PersistentObject parentObject);

    /** Opens the form in this mode on the selected row of the grid. */
    boolean actionOpen(int mode, JABSTablePanel tablePanel);

    /** Opens the form in this mode on the selected row of the grid, under this parent screen part. */
    boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject);

    /** Releases the form; false when it may not close now. */
    boolean actionDestroy();

    /** Enables or disables the buttons that save or leave the form. */
    void enableSaveExitButtons(boolean enabled);
}
