/*
 * Holds the state every record screen part shares: the record and its parent record, the parent
 * part, the form and the frame, the access level, the mode, and the changed flags. The getters for
 * the parent record and the frame fall back to other sources when nothing was set. getControls
 * walks the component tree so that subclasses can treat every field alike. setSomethingChanged is
 * where a part tells its form that there are unsaved changes.
 */
package obvatia.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JPanel;

import obvatia.bl.PersistentObject;

/**
 * What every screen part that shows a record keeps: the record, its parent record and parent
 * screen part, the form it sits in, the access level (0 full, 1 read only) and the mode it was
 * opened in (1 add, 2 modify, 3 view, 4 duplicate, 6 add from a wizard).
 */
public class JABSPresentationObjectGeneric extends JPanel {

    public static final int ACCESS_FULL = 0;
    public static final int ACCESS_READ_ONLY = 1;
    public static final int MODE_ADD = 1;
    public static final int MODE_MODIFY = 2;
    public static final int MODE_VIEW = 3;
    public static final int MODE_DUPLICATE = 4;

    /**
     * Protected so that JABSPresentationObject can read and clear it directly.
     */
    protected PersistentObject currentObject;
    private PersistentObject parentObject;
    private JABSPresentationObjectGeneric parentPresentationObject;
    private DataEntryFormIC parentDataEntryForm;
    private Frame parentFrame;
    private int accessLevel = ACCESS_FULL;
    /**
     * A part starts in view mode until a form sets another mode.
     */
    private int mode = MODE_VIEW;
    private boolean somethingChanged;
    private boolean externalDataChanged;

    public int getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public PersistentObject getCurrentObject() {
        return currentObject;
    }

    public void setCurrentObject(PersistentObject po) {
        currentObject = po;
    }

    /** The record shown: the same as getCurrentObject. */
    public PersistentObject getObject() {
        return currentObject;
    }

    /** The record this one belongs to: the one set, else the current record of the parent screen part. */
    public PersistentObject getParentObject() {
        // A parent record set explicitly takes precedence; otherwise the parent part's current
        // record is read at call time, so it follows that part's changes.
        if (parentObject == null && parentPresentationObject != null) {
            return parentPresentationObject.getCurrentObject();
        }
        return parentObject;
    }

    public void setParentObject(PersistentObject parentObject) {
        this.parentObject = parentObject;
    }

    public JABSPresentationObjectGeneric getParentPresentationObject() {
        return parentPresentationObject;
    }

    public void setParentPresentationObject(JABSPresentationObjectGeneric parent) {
        this.parentPresentationObject = parent;
    }

    /** The parent screen part as a JABSPresentationObject (null when there is none or it is not one). */
    public JABSPresentationObject getParentPresObj() {
        return parentPresentationObject instanceof JABSPresentationObject
                ? (JABSPresentationObject) parentPresentationObject : null;
    }

    public DataEntryFormIC getParentDataEntryForm() {
        return parentDataEntryForm;
    }

    public void setParentDataEntryForm(DataEntryFormIC form) {
        this.parentDataEntryForm = form;
    }

    /** The window the part is shown in: the one set, else the frame that holds it. */
    public Frame getParentFrame() {
        if (parentFrame != null) {
            return parentFrame;
        }
        // Walks up from the top-level ancestor to the first Frame; for a dialog the parent is its
        // owner, so the walk reaches the frame that owns the dialog.
        Container c = getTopLevelAncestor();
        while (c != null && !(c instanceof Frame)) {
            c = c.getParent();
        }
        // When this part is not in any window yet, the form's own ancestors are searched instead;
        // the result is null when no Frame is found either way.
        if (c == null && parentDataEntryForm instanceof Component) {
            Component fc = (Component) parentDataEntryForm;
            while (fc != null && !(fc instanceof Frame)) {
                fc = fc.getParent();
            }
            return (Frame) fc;
        }
        return (Frame) c;
    }

    public void setParentFrame(Frame frame) {
        this.parentFrame = frame;
    }

    public boolean isSomethingChanged() {
        return somethingChanged;
    }

    /** Records whether the part has unsaved changes; a change enables the form's save and exit buttons. */
    public void setSomethingChanged(boolean somethingChanged) {
        setOnlySomethingChanged(somethingChanged);
        // Only a change to true reaches the form; resetting to false leaves the form's buttons as
        // they are.
        if (somethingChanged && parentDataEntryForm != null) {
            parentDataEntryForm.enableSaveExitButtons(true);
        }
    }

    /** Records whether the part has unsaved changes, and nothing else. */
    public void setOnlySomethingChanged(boolean somethingChanged) {
        this.somethingChanged = somethingChanged;
    }

    public boolean isExternalDataChanged() {
        return externalDataChanged;
    }

    public void setExternalDataChanged(boolean externalDataChanged) {
        this.externalDataChanged = externalDataChanged;
    }

    /** Every component of the part, depth first in the order they were added. */
    public ArrayList getControls() {
        // Builds a new list on every call, so adding or removing components takes effect at once.
        ArrayList controls = new ArrayList();
        collect(this, controls);
        return controls;
    }

    private static void collect(Container parent, ArrayList controls) {
        for (Component c : parent.getComponents()) {
            controls.add(c);
            // Collects in pre-order: a container is listed before its children, but an
            // ABSDataEntryField is not entered, so a composite field counts as one control.
            if (c instanceof Container && !(c instanceof ABSDataEntryField)) {
                collect((Container) c, controls);
            }
        }
    }
}
