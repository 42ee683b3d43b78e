/*
 * Base class of the screen parts that show one record. The constructor builds the part through
 * init, which runs jbInit once, attaches change listeners to every control and shows any record
 * already set. setCurrentObject shows a record with showingRecord set, so the listeners ignore
 * changes made while filling the fields. User edits set somethingChanged. actionSave checks the
 * mandatory fields, maps the screen back to the record, validates it, then calls create or store.
 * Subclasses supply jbInit, the two mapping methods and whichever of load, create, store and
 * remove they support.
 */
package obvatia.swing;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.ItemSelectable;
import java.awt.event.InputEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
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

    /**
     * Set once jbInit has run; cleared by actionDestroy so that init builds the part again.
     */
    private boolean initialized;

    /** True while the part shows a record: the fields it fills then are no change of the user's. */
    private boolean showingRecord;

    /** Builds the part (jbInit) at once, so its fields exist when the constructor returns. */
    public JABSPresentationObject() {
        super();
        // Runs jbInit from this constructor, that is, before the field initializers of the
        // subclass run.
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
        // Subclasses that load records override this; the default throws, so actionLoad and
        // actionDuplicate fail with UnsupportedOperationException.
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
        // jbInit comes before listenToFields, because getControls only finds the components jbInit
        // added.
        jbInit();
        initialized = true;
        listenToFields();
        // A record set before init (for example during construction) is stored but not shown; it
        // is shown here.
        if (currentObject != null) {
            showRecord(currentObject);
        }
    }

    /** Sets the record; once the part is built it is shown at once. */
    public void setCurrentObject(PersistentObject po) {
        super.setCurrentObject(po);
        // Before init, or with null, the record is only stored; with null the fields keep what
        // they showed.
        if (initialized && po != null) {
            showRecord(po);
        }
        // Clears the change flag after every new record, since showing it is not a user edit; a
        // false value does not itself disable the form's buttons.
        setSomethingChanged(false);
    }

    private void showRecord(PersistentObject po) {
        showingRecord = true;
        // The finally block resets the flag even when mapping throws, so later user edits are
        // still counted.
        try {
            mapObjectToScreen(po);
        } finally {
            showingRecord = false;
        }
    }

    /**
     * Every field of the part tells it when the user changes its value (setSomethingChanged(true)),
     * so that the form enables Save and Cancel: a change made while a key or mouse event of the
     * user's is handled. What the part fills in itself, while it shows a record, and any change in
     * view mode, is not one.
     */
    private void listenToFields() {
        DocumentListener textChanged = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                fieldChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                fieldChanged();
            }

            public void changedUpdate(DocumentEvent e) {
                fieldChanged();
            }
        };
        // Only the controls getControls returns are covered, and it does not descend into
        // ABSDataEntryField components, so each such field is hooked as a whole.
        for (Object control : getControls()) {
            // JABSTextArea is tested first so that the document of its inner text area gets the
            // listener.
            if (control instanceof JABSTextArea) {
                ((JABSTextArea) control).getTextArea().getDocument().addDocumentListener(textChanged);
            } else if (control instanceof JTextComponent) {
                ((JTextComponent) control).getDocument().addDocumentListener(textChanged);
            } else if (control instanceof JABSSearchField) {
                ((JABSSearchField) control).addActionListener(e -> fieldChanged());
            } else if (control instanceof JComboBox || control instanceof AbstractButton) {
                ((ItemSelectable) control).addItemListener(e -> fieldChanged());
            } else if (control instanceof JSpinner) {
                ((JSpinner) control).addChangeListener(e -> fieldChanged());
            } else if (control instanceof JABSDateField) {
                ((JABSDateField) control).addPropertyChangeListener("date", e -> fieldChanged());
            }
        }
    }

    private void fieldChanged() {
        // All three conditions must hold: the part is not showing a record, it is not in view
        // mode, and the event being dispatched is a key or mouse InputEvent; changes made from
        // timers or invokeLater calls therefore do not count.
        if (!showingRecord && getMode() != MODE_VIEW && EventQueue.getCurrentEvent() instanceof InputEvent) {
            setSomethingChanged(true);
        }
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
        // The copy gets id -1, the same id newObject passes to a (long id) constructor, and it is
        // shown; actionSave creates it only when the mode is add, duplicate or 6.
        PersistentObject copy = (PersistentObject) load(id).makeCopy();
        copy.setID(-1);
        setCurrentObject(copy);
    }

    /** A new record of the current record's class, made by its no-argument or (long id) constructor. */
    protected PersistentObject newObject() throws Exception {
        if (currentObject == null) {
            // Without a current record the kind is unknown; actionNew then passes null, and the
            // fields keep their contents.
            return null;
        }
        Class<? extends PersistentObject> c = currentObject.getClass();
        try {
            // Tries the no-argument constructor first; only when the class has none is the (long
            // id) constructor used, and when it lacks both the NoSuchMethodException from the
            // second lookup is thrown.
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
        // Refuses silently, with no message, for read-only access and for view mode.
        if (getAccessLevel() == ACCESS_READ_ONLY || getMode() == MODE_VIEW) {
            return false;
        }
        // checkNotNullFields has already moved the focus to the first failing field, so the
        // message refers to it.
        if (!checkNotNullFields()) {
            ABSResourceBundle res = ABSResourceBundle.getBundle("JABSPresentationObject_Res");
            JOptionPane.showMessageDialog(this, res.getString("msgNotNull"), res.getString("titleError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            // The screen is mapped into the record before validation, so validateObject sees the
            // user's values; when validation fails, those values stay in the record.
            mapScreenToObject(currentObject);
            if (!validateObject()) {
                return false;
            }
            // Mode 6 is the add-from-wizard mode of JABSPresentationObjectGeneric; after create
            // the part switches to modify, so the next save stores instead of creating again.
            if (getMode() == MODE_ADD || getMode() == MODE_DUPLICATE || getMode() == 6) {
                create();
                setMode(MODE_MODIFY);
            } else {
                store();
            }
            // Clears the change flag only after a successful create or store; on an exception the
            // flag stays set and ExceptionHandler reports the error.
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
            // Only data-entry fields are checked, and only those showing and enabled; hidden or
            // disabled mandatory fields never block a save.
            if (!(c instanceof ABSDataEntryField) || !c.isShowing() || !c.isEnabled()) {
                continue;
            }
            ABSDataEntryField f = (ABSDataEntryField) c;
            // Checks in getControls order and stops at the first failing field; e.g. a mandatory
            // empty field, or a JABSNumberTextField holding 12 with a maximum of 10, gets the
            // focus and returns false.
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
            // The first control in getControls order that is an enabled, focusable data-entry
            // JComponent, and editable when it is a text component; null when there is none.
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
        // Removes all the components so the part can be built again; because initialized is
        // cleared, the next init call runs jbInit and attaches new listeners.
        removeAll();
        initialized = false;
    }
}
