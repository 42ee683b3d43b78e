package obvatia.swing;

import java.awt.Component;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import obvatia.bl.PersistentObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * A screen part that shows one record: it builds its fields in jbInit, maps the record to the screen
 * and back, and loads, creates, stores and removes it through the managers. The forms implement
 * those steps; this class runs them in order when the record is opened and saved.
 */
public abstract class JABSPresentationObject extends JABSPresentationObjectGeneric {

    private boolean initialized;

    /** Builds the part (jbInit) at once, so its fields exist when the constructor returns. */
    public JABSPresentationObject() {
        super();
        init();
    }

    public JABSPresentationObject(DataEntryFormIC parentDataEntryForm) {
        super();
        setParentDataEntryForm(parentDataEntryForm);
        init();
    }

    /** Builds the fields and the layout of the part. */
    protected abstract void jbInit();

    /** Shows the record in the fields. */
    protected abstract void mapObjectToScreen(PersistentObject po);

    /** Puts the values of the fields into the record. */
    protected abstract void mapScreenToObject(PersistentObject po);

    /** Reads the record with this id from the server. */
    public PersistentObject load(long id) throws Exception {
        throw new UnsupportedOperationException(getClass().getName() + " does not load records");
    }

    /** Creates the current record on the server (and gives it its id). */
    public void create() throws Exception {
        throw new UnsupportedOperationException(getClass().getName() + " does not create records");
    }

    /** Stores the changes of the current record on the server. */
    public void store() throws Exception {
        throw new UnsupportedOperationException(getClass().getName() + " does not store records");
    }

    /** Removes the current record on the server. */
    public void remove() throws Exception {
        throw new UnsupportedOperationException(getClass().getName() + " does not remove records");
    }

    /** Builds the part once; the record set before is then shown. */
    public void init() {
        if (initialized) {
            return;
        }
        jbInit();
        initialized = true;
        if (currentObject != null) {
            mapObjectToScreen(currentObject);
        }
    }

    /** Sets the record; once the part is built it is shown at once. */
    public void setCurrentObject(PersistentObject po) {
        super.setCurrentObject(po);
        if (initialized && po != null) {
            mapObjectToScreen(po);
        }
        setSomethingChanged(false);
    }

    /** Loads the record with this id and shows it. */
    public void actionLoad(long id) throws Exception {
        setCurrentObject(load(id));
    }

    /** Shows a new, empty record of the same kind as the current one. */
    public void actionNew() throws Exception {
        setCurrentObject(newObject());
    }

    /** Shows a copy of the record with this id, as a new record (duplicate). */
    public void actionDuplicate(long id) throws Exception {
        PersistentObject copy = (PersistentObject) load(id).makeCopy();
        copy.setID(-1);
        setCurrentObject(copy);
    }

    /** A new record of the current record's class, made by its no-argument or (long id) constructor. */
    protected PersistentObject newObject() throws Exception {
        if (currentObject == null) {
            return null;
        }
        Class<? extends PersistentObject> c = currentObject.getClass();
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            Constructor<? extends PersistentObject> ctor = c.getDeclaredConstructor(long.class);
            return ctor.newInstance(Long.valueOf(-1L));
        }
    }

    /**
     * Saves the record: checks the mandatory fields, maps the screen to the record, validates it,
     * and creates it (add and duplicate modes) or stores it. False when anything stops the save.
     */
    public boolean actionSave() {
        if (getAccessLevel() == ACCESS_READ_ONLY || getMode() == MODE_VIEW) {
            return false;
        }
        if (!checkNotNullFields()) {
            ABSResourceBundle res = ABSResourceBundle.getBundle("JABSPresentationObject_Res");
            JOptionPane.showMessageDialog(this, res.getString("msgNotNull"), res.getString("titleError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            mapScreenToObject(currentObject);
            if (!validateObject()) {
                return false;
            }
            if (getMode() == MODE_ADD || getMode() == MODE_DUPLICATE || getMode() == 6) {
                create();
                setMode(MODE_MODIFY);
            } else {
                store();
            }
            setSomethingChanged(false);
            return true;
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return false;
        }
    }

    /** Checks the record before it is saved; a form that refuses shows why and returns false. */
    protected boolean validateObject() {
        return true;
    }

    /** True when every visible, enabled mandatory field is filled with a valid value. */
    protected boolean checkNotNullFields() {
        ArrayList controls = getControls();
        for (Object o : controls) {
            Component c = (Component) o;
            if (!(c instanceof ABSDataEntryField) || !c.isShowing() || !c.isEnabled()) {
                continue;
            }
            ABSDataEntryField f = (ABSDataEntryField) c;
            if (f.isNotNull() && !f.isFilled()) {
                c.requestFocusInWindow();
                return false;
            }
            if (c instanceof JABSTextField && !((JABSTextField) c).isValueValid()) {
                c.requestFocusInWindow();
                return false;
            }
        }
        return true;
    }

    /** Whether the child dialogs the part opened may close now (none by default). */
    public boolean canCloseChildDialogs() {
        return true;
    }

    /** The field that gets the focus when the record is opened in this mode: the first editable one. */
    public JComponent getFocusedComponent(int mode) {
        for (Object o : getControls()) {
            Component c = (Component) o;
            if (c instanceof ABSDataEntryField && c instanceof JComponent && c.isEnabled() && c.isFocusable()
                    && (!(c instanceof JTextComponent) || ((JTextComponent) c).isEditable())) {
                return (JComponent) c;
            }
        }
        return null;
    }

    /** Releases the part: its record and its fields. */
    public void actionDestroy() {
        currentObject = null;
        removeAll();
        initialized = false;
    }
}
