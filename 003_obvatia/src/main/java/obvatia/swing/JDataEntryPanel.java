/*
 * Hosts a presentation object under a title and a toolbar, and keeps the panel's mode, the
 * presentation object's mode and the four buttons' enabled state in step. All mode changes go
 * through setMode. The add, modify, save and cancel actions and the table-driven actionOpen calls
 * are the only routes between lookup and editing. canChangeRecord is the single guard against
 * losing unsaved edits: it runs before add, cancel, open and destroy. The constructor must run
 * initToolBar before setMode, because setMode dereferences every button.
 */
package obvatia.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import obvatia.bl.PersistentObject;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * A form that works on one record at a time in its own window part (a scan or entry screen): a
 * toolbar with add, modify, save and cancel over the presentation object that
 * createPresentationObject gives. In mode 3 the user looks a record up (the key fields); add and
 * modify switch to modes 1 and 2, save and cancel back to 3.
 */
public abstract class JDataEntryPanel extends JABSPresentationObjectGeneric implements DataEntryFormIC {

    /** The toolbar of the form. */
    public static class ToolBar extends JToolBar {
        /**
         * Floating is turned off so the toolbar always stays docked in the north panel.
         */
        public ToolBar() {
            setFloatable(false);
        }

        public void addButton(JABSButton button) {
            add(button);
        }
    }

    /**
     * Null when createPresentationObject returns null; the constructor, getPersistentObject,
     * clearAllFields, enableAllFields and actionDestroy check for that, but the action methods
     * assume it is set.
     */
    protected JABSPresentationObject absPresentationObject;
    protected final JABSFaddingLabel titleLabel = new JABSFaddingLabel();
    protected ToolBar toolBar;
    protected JABSButton btnAdd;
    protected JABSButton btnModify;
    protected JABSButton btnSave;
    protected JABSButton btnCancel;

    private final ABSResourceBundle panelRes = ABSResourceBundle.getBundle("JDataEntryPanel_Res");
    /**
     * Read by initToolBar, so it is assigned before initToolBar runs in the constructor.
     */
    private final boolean showAddButton;

    public JDataEntryPanel(int accessType, Frame frame, String title, int mode) {
        this(accessType, frame, title, mode, true);
    }

    /** With allowAdd false the form only finds and changes records (no add button). */
    public JDataEntryPanel(int accessType, Frame frame, String title, boolean allowAdd) {
        this(accessType, frame, title, MODE_VIEW, allowAdd);
    }

    /**
     * createPresentationObject is called from inside this constructor, so it runs before a
     * subclass's own field initializers and constructor body.
     */
    private JDataEntryPanel(int accessType, Frame frame, String title, int mode, boolean allowAdd) {
        super();
        this.showAddButton = allowAdd;
        setAccessLevel(accessType);
        setParentFrame(frame);
        setLayout(new BorderLayout());
        initToolBar();
        titleLabel.setText(title);
        // The presentation object is wired to this form and initialised before it is added to the
        // layout and before setMode. That way its first setMode call reaches an initialised
        // object.
        absPresentationObject = createPresentationObject();
        if (absPresentationObject != null) {
            absPresentationObject.setParentDataEntryForm(this);
            absPresentationObject.setParentFrame(frame);
            absPresentationObject.setAccessLevel(accessType);
            absPresentationObject.init();
        }
        JPanel north = new JPanel(new BorderLayout());
        north.add(titleLabel, BorderLayout.NORTH);
        north.add(toolBar, BorderLayout.SOUTH);
        add(north, BorderLayout.NORTH);
        if (absPresentationObject != null) {
            add(absPresentationObject, BorderLayout.CENTER);
        }
        // This runs last so the buttons and the presentation object both exist and receive the
        // starting mode together.
        setMode(mode);
    }

    /** Builds the toolbar with the add, modify, save and cancel buttons. */
    protected void initToolBar() {
        toolBar = new ToolBar();
        btnAdd = button(new JABSButton(true), "btnAdd", "/obvatia/icons/add.gif", KeyEvent.VK_INSERT, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionAdd();
            }
        });
        btnModify = button(new JABSButton(true), "btnModify", "/obvatia/icons/Modify.gif", KeyEvent.VK_F2, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionModify();
            }
        });
        btnSave = button(new JABSSaveButton(true), "btnSave", null, KeyEvent.VK_F10, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionSave();
            }
        });
        btnCancel = button(new JABSCancelButton(true), "btnCancel", null, KeyEvent.VK_ESCAPE, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        });
        // btnAdd is still built and bound to Insert when it is hidden, but it never shows, so its
        // key binding's isShowing check keeps Insert inert.
        if (showAddButton) {
            toolBar.addButton(btnAdd);
        }
        toolBar.addButton(btnModify);
        toolBar.addButton(btnSave);
        toolBar.addButton(btnCancel);
    }

    /**
     * Sets the label and tooltip from the resource key and adds the optional icon. It lets
     * setABSText decide whether the text stays visible, and registers keyCode (no modifiers) as a
     * window-wide shortcut for the same listener.
     */
    private JABSButton button(JABSButton b, String key, String icon, int keyCode, final ActionListener l) {
        b.setText(panelRes.getString(key));
        b.setToolTipText(panelRes.getString(key));
        if (icon != null) {
            b.setIcon(ABSIconProvider.getInstance().getImageIcon(icon));
        }
        b.setABSText();
        b.setTABTraverseable(false);
        b.addActionListener(l);
        String name = "absPanel" + key;
        // WHEN_IN_FOCUSED_WINDOW makes the key fire from any focused component in the window, not
        // only from the button, which is not focusable.
        b.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), name);
        final JABSButton button = b;
        b.getActionMap().put(name, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The shortcut does what a click could do and nothing more. For example, F10 while
                // btnSave is disabled in lookup mode does nothing, and Insert does nothing when
                // btnAdd is not on the toolbar.
                if (button.isEnabled() && button.isShowing()) {
                    l.actionPerformed(e);
                }
            }
        });
        return b;
    }

    // ---------------------------------------------------------------- template methods

    /** The presentation object of the form. */
    protected abstract JABSPresentationObject createPresentationObject();

    /** Enter in the key fields: find the record typed in. */
    protected abstract void actionEnterPressed();

    /** Puts the focus in the first key field (mode 3). */
    public abstract void firstKeyFieldGetFocus();

    /** Puts the focus in the first field that can be changed (modes 1 and 2). */
    public abstract void firstModifiableFieldGetFocus();

    /** Enables the key fields for a new lookup. */
    public abstract void enableKeyFields();

    /** Opens the devices (scanners) the form reads from. The panel itself holds none: a form with scanners overrides this. */
    public void openComports() throws Exception {
    }

    /** Closes the devices the form reads from. The panel itself holds none: a form with scanners overrides this. */
    public void closeComports() {
    }

    /** Shows this record as found in the table (index is its row there). */
    public boolean actionOpen(int index, JABSTable table, PersistentObject object) {
        // Returns false, leaving the shown record untouched, when there is no object or the user
        // declines to discard edits. index and table are not used here.
        if (object == null || !canChangeRecord()) {
            return false;
        }
        absPresentationObject.setCurrentObject(object);
        actionAfterLoad();
        return true;
    }

    public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel) {
        return actionOpen(mode, tablePanel, tablePanel == null ? null : tablePanel.getParentPresentationObject());
    }

    /** Shows the record of the grid's selected row in this mode. */
    public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel,
            JABSPresentationObjectGeneric parentPresentationObject) {
        if (tablePanel == null || !(tablePanel.getSelectedObject() instanceof PersistentObject)) {
            return false;
        }
        absPresentationObject.setParentPresentationObject(parentPresentationObject);
        // The parent is set before loading, so the presentation object has it when
        // setCurrentObject runs. Only MODE_MODIFY adds a step: any other mode leaves the record in
        // lookup mode via actionAfterLoad.
        boolean ok = actionOpen(tablePanel.getTable().getSelectedRow(), tablePanel.getTable(),
                (PersistentObject) tablePanel.getSelectedObject());
        if (ok && mode == MODE_MODIFY) {
            actionModify();
        }
        return ok;
    }

    /** The record of the form. */
    protected PersistentObject getPersistentObject() {
        return absPresentationObject == null ? null : absPresentationObject.getCurrentObject();
    }

    public JABSPresentationObject getPresentationObject() {
        return absPresentationObject;
    }

    // ---------------------------------------------------------------- actions

    /** A record was loaded: it is shown in mode 3 and may be modified. */
    public void actionAfterLoad() {
        setMode(MODE_VIEW);
        // This repeats setMode's rule for btnModify explicitly after the record is set, requiring
        // both a record and full access.
        btnModify.setEnabled(getPersistentObject() != null && getAccessLevel() == ACCESS_FULL);
    }

    /** Whether the shown record may be left: asks when it has unsaved changes. */
    protected boolean canChangeRecord() {
        // Returns true without asking when nothing is shown, nothing changed, or the form is only
        // viewing. Otherwise only a Yes answer returns true; No or closing the dialog returns
        // false.
        if (absPresentationObject == null || !absPresentationObject.isSomethingChanged()
                || getMode() == MODE_VIEW) {
            return true;
        }
        return JOptionPane.showConfirmDialog(this, panelRes.getString("msgDiscardChanges"), titleLabel.getText(),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /** Starts a new record (mode 1). */
    public boolean actionAdd() {
        if (getAccessLevel() != ACCESS_FULL || !canChangeRecord()) {
            return false;
        }
        try {
            // The mode is switched before actionNew so the presentation object is already in add
            // mode while it builds the new record. If anything throws, the form falls back to
            // lookup mode and returns false.
            setMode(MODE_ADD);
            absPresentationObject.actionNew();
            enableAllFields();
            firstModifiableFieldGetFocus();
            return true;
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            setMode(MODE_VIEW);
            return false;
        }
    }

    /** Lets the shown record be changed (mode 2). */
    public void actionModify() {
        if (getAccessLevel() != ACCESS_FULL) {
            return;
        }
        setMode(MODE_MODIFY);
        enableAllFields();
        firstModifiableFieldGetFocus();
    }

    /** Saves the record; the form returns to mode 3. */
    public boolean actionSave() {
        // Open child dialogs that refuse to close stop the save before anything is written. A
        // failed save also returns false, leaving the form in its editing mode.
        if (!absPresentationObject.canCloseChildDialogs()) {
            return false;
        }
        if (!saveCurrentRecord()) {
            return false;
        }
        setMode(MODE_VIEW);
        // Modify is re-enabled on access level alone after setMode. Example: with full access
        // after saving, Modify is enabled even if setMode found no current record.
        btnModify.setEnabled(getAccessLevel() == ACCESS_FULL);
        firstKeyFieldGetFocus();
        return true;
    }

    /** Saves the record through the presentation object. */
    public boolean saveCurrentRecord() {
        return absPresentationObject.actionSave();
    }

    /** Drops the changes: a stored record is read again, a new one is cleared; back to mode 3. */
    public void actionCancel() {
        if (!canChangeRecord()) {
            return;
        }
        try {
            PersistentObject po = absPresentationObject.getCurrentObject();
            // An ID above zero is treated as a stored record and re-read by that ID. Anything
            // else, including no record, is treated as new and the fields are emptied. A failed
            // reload also empties them.
            if (po != null && po.getID() > 0) {
                absPresentationObject.actionLoad(po.getID());
            } else {
                clearAllFields();
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            clearAllFields();
        }
        // Reset after the fields are reloaded or cleared, so the next canChangeRecord does not
        // report the discarded edits as changes.
        absPresentationObject.setSomethingChanged(false);
        setMode(MODE_VIEW);
        enableKeyFields();
        firstKeyFieldGetFocus();
    }

    /** Empties every field of the presentation object. */
    public void clearAllFields() {
        if (absPresentationObject == null) {
            return;
        }
        // Every control is cast to Component, so a non-Component entry throws ClassCastException.
        // Controls of other types keep their values.
        for (Object o : absPresentationObject.getControls()) {
            Component c = (Component) o;
            // Date fields are tested first, so they are cleared by their own clearField even if
            // they would also match a later branch.
            if (c instanceof JABSDateField) {
                ((JABSDateField) c).clearField();
            } else if (c instanceof JTextComponent) {
                ((JTextComponent) c).setText("");
            } else if (c instanceof JComboBox) {
                ((JComboBox) c).setSelectedIndex(-1);
            } else if (c instanceof JCheckBox) {
                ((JCheckBox) c).setSelected(false);
            }
        }
    }

    /** No record can be changed or saved until the next one is loaded. */
    public void disableModifyingButtons() {
        btnModify.setEnabled(false);
        btnSave.setEnabled(false);
    }

    /** Enables the fields for the access level. */
    public void enableAllFields() {
        if (absPresentationObject == null) {
            return;
        }
        // Only ABSDataEntryField controls are touched; with less than full access they are
        // disabled rather than enabled.
        boolean enabled = getAccessLevel() == ACCESS_FULL;
        for (Object o : absPresentationObject.getControls()) {
            if (o instanceof ABSDataEntryField) {
                ((Component) o).setEnabled(enabled);
            }
        }
    }

    /** Releases the form; false when the record may not be left. */
    public boolean actionDestroy() {
        // Checked first, so a refusal leaves the devices and the presentation object still open.
        if (!canChangeRecord()) {
            return false;
        }
        closeComports();
        if (absPresentationObject != null) {
            absPresentationObject.actionDestroy();
        }
        return true;
    }

    public void setMode(int mode) {
        super.setMode(mode);
        if (absPresentationObject != null) {
            absPresentationObject.setMode(mode);
        }
        // MODE_ADD, MODE_MODIFY and MODE_DUPLICATE count as editing. Example with full access: in
        // MODE_ADD only Save and Cancel are enabled. In MODE_VIEW with a record, Add and Modify
        // are enabled. Without full access, only Cancel can be enabled, and only while editing.
        boolean editing = mode == MODE_ADD || mode == MODE_MODIFY || mode == MODE_DUPLICATE;
        boolean full = getAccessLevel() == ACCESS_FULL;
        btnAdd.setEnabled(full && !editing);
        btnModify.setEnabled(full && !editing && getPersistentObject() != null);
        btnSave.setEnabled(full && editing);
        btnCancel.setEnabled(editing);
    }

    public void enableSaveExitButtons(boolean enabled) {
        // Even with enabled true, Save stays off in view mode or without full access. Cancel
        // follows the flag alone.
        btnSave.setEnabled(enabled && getMode() != MODE_VIEW && getAccessLevel() == ACCESS_FULL);
        btnCancel.setEnabled(enabled);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public String getTitle() {
        return titleLabel.getText();
    }
}
