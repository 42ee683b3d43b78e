package obvatia.swing;

import obvatia.bl.PersistentObject;

/**
 * A form that edits one record through a presentation object: the data-entry dialog of a grid, or
 * a data-entry panel. The presentation object reaches its form through this interface.
 */
public interface DataEntryFormIC {

    int getAccessLevel();

    void setAccessLevel(int accessLevel);

    int getMode();

    void setMode(int mode);

    PersistentObject getParentObject();

    JABSPresentationObject getPresentationObject();

    /** Saves the record being edited; false when it was not saved. */
    boolean actionSave();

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
