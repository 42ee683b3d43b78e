/*
 * Dialog, modal by default, that hosts one presentation object and ties it to a grid. actionOpen
 * takes the table and model from the grid panel, shows the selected row's record or a new one, and
 * makes the window visible. Saving runs the presentation object's save with the buttons blocked.
 * It then writes the result into the table model or asks the panel to reload, selects the saved
 * row and hides the dialog. Closing asks before dropping unsaved changes. currentRowInModel is
 * state shared by navigation, the grid update and the row iterator. It holds a model index, or -1
 * for a record not yet in the grid. The panel hears dialogOpened and dialogClosed on open and
 * hide.
 */
package obvatia.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import obvatia.bl.PersistentObject;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * The dialog in which a grid's record is added, changed, viewed or duplicated. It shows the
 * presentation object that createPresentationObject gives, opens it on the grid's selected row, and
 * on save stores the record and puts it back in the grid. With navigation the user can step through
 * the grid's rows without closing it.
 */
public abstract class JDataEntryDialog extends JDialog implements DataEntryFormIC {

    protected JABSPresentationObject absPresentationObject;
    protected JABSTablePanel tablePanel;
    protected JABSTable table;
    protected IABSTableModel tableModel;
    protected JABSButton btnSave;
    protected JABSButton btnClose;
    protected JABSButton btnFirst;
    protected JABSButton btnPrevious;
    protected JABSButton btnNext;
    protected JABSButton btnLast;
    protected final JABSFaddingLabel titleLabel = new JABSFaddingLabel();

    private final ABSResourceBundle res = ABSResourceBundle.getBundle("JDataEntryDialog_Res");
    private int accessLevel;
    /**
     * Starts in view mode; actionOpen sets the real mode.
     */
    private int mode = JABSPresentationObjectGeneric.MODE_VIEW;
    /**
     * A model index, not a view index, so sorting the grid while the dialog is open does not
     * change which record it refers to. -1 means no grid row.
     */
    private int currentRowInModel = -1;

    public JDataEntryDialog(int accessLevel, IABSTableModel tableModel) throws Exception {
        this(accessLevel, tableModel, true, true);
    }

    public JDataEntryDialog(int accessLevel, IABSTableModel tableModel, boolean modal) throws Exception {
        this(accessLevel, tableModel, modal, true);
    }

    /** With showNavigation false the dialog has no buttons to step through the grid's rows. */
    public JDataEntryDialog(int accessLevel, IABSTableModel tableModel, boolean modal, boolean showNavigation)
            throws Exception {
        // The owner is looked up among the open frames before anything else runs.
        super(activeFrame(), modal);
        this.accessLevel = accessLevel;
        this.tableModel = tableModel;
        // The window's close button goes through actionClose, so unsaved changes can be confirmed
        // and the close can be refused.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                actionClose();
            }
        });
        // The presentation object is built and initialised before the buttons exist. Anything it
        // calls back during init therefore finds btnSave null.
        absPresentationObject = createPresentationObject();
        absPresentationObject.setParentDataEntryForm(this);
        absPresentationObject.setAccessLevel(accessLevel);
        absPresentationObject.init();

        btnSave = new JABSSaveButton(false);
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionSave();
            }
        });
        btnClose = new JABSCancelButton(false);
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionClose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Without navigation, btnFirst and the other three stay null. refreshNavigation tests
        // btnFirst to know this.
        if (showNavigation) {
            btnFirst = navigationButton("|<", 0);
            btnPrevious = navigationButton("<", 1);
            btnNext = navigationButton(">", 2);
            btnLast = navigationButton(">|", 3);
            buttons.add(btnFirst);
            buttons.add(btnPrevious);
            buttons.add(btnNext);
            buttons.add(btnLast);
        }
        buttons.add(btnSave);
        buttons.add(btnClose);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(titleLabel, BorderLayout.NORTH);
        getContentPane().add(absPresentationObject, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    private static Frame activeFrame() {
        // Prefers the showing frame that is active, then any showing frame. With neither, the
        // owner is null and Swing gives the dialog its shared hidden owner frame.
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && f.isActive()) {
                return f;
            }
        }
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing()) {
                return f;
            }
        }
        return null;
    }

    /**
     * direction is the code that actionNavigate reads: 0 first, 1 previous, 2 next, 3 last.
     */
    private JABSButton navigationButton(String text, final int direction) {
        JABSButton b = new JABSButton(false);
        b.setText(text);
        b.setTABTraverseable(false);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionNavigate(direction);
            }
        });
        return b;
    }

    /** The presentation object that this dialog shows. */
    protected abstract JABSPresentationObject createPresentationObject();

    public JABSPresentationObject getPresentationObject() {
        return absPresentationObject;
    }

    public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel) {
        // The parent presentation object defaults to the grid panel's, or none when there is no
        // panel.
        return actionOpen(mode, tablePanel, tablePanel == null ? null : tablePanel.getParentPresentationObject());
    }

    /**
     * Opens the dialog in this mode (1 add, 2 modify, 3 view, 4 duplicate) on the grid's selected
     * row. False when the record could not be shown.
     */
    public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel,
            JABSPresentationObjectGeneric parentPresentationObject) {
        try {
            this.tablePanel = tablePanel;
            // Without a panel, the table and model given earlier are kept.
            if (tablePanel != null) {
                this.table = tablePanel.getTable();
                this.tableModel = tablePanel.getTableModel();
            }
            absPresentationObject.setParentPresentationObject(parentPresentationObject);
            absPresentationObject.setAccessLevel(accessLevel);
            // The mode is set before the record is loaded, so the presentation object and the save
            // button already follow it.
            setMode(mode);
            // Mode 6 is handled like add: a blank record with no current row.
            if (mode == JABSPresentationObjectGeneric.MODE_ADD || mode == 6) {
                currentRowInModel = -1;
                absPresentationObject.actionNew();
            } else if (table != null && table.getSelectedRow() >= 0) {
                currentRowInModel = table.convertViewRowToModelRow(table.getSelectedRow());
                updatePresentationObject(currentRowInModel);
            }
            refreshNavigation();
            if (tablePanel != null) {
                tablePanel.dialogOpened();
            }
            // pack runs before centring, so the dialog's size is known when it is placed.
            pack();
            centerDialog();
            JComponent focus = absPresentationObject.getFocusedComponent(mode);
            if (focus != null) {
                focus.requestFocusInWindow();
            }
            // For a modal dialog this call blocks until the dialog is hidden, so true comes back
            // only after a save or a close.
            setVisible(true);
            return true;
        } catch (Exception ex) {
            // Any failure on the way is reported and gives false; the steps already done stay
            // done.
            ExceptionHandler.handle(ex);
            return false;
        }
    }

    /**
     * Shows the grid row at this model index: the row's own record when the grid holds records,
     * else the record with the row's id loaded from the server (a copy of it in duplicate mode).
     */
    protected void updatePresentationObject(int modelIndex) throws Exception {
        Object row = tableModel.getObjectAt(modelIndex);
        // Duplicate always goes through the row id, even when the grid holds records.
        if (mode == JABSPresentationObjectGeneric.MODE_DUPLICATE) {
            absPresentationObject.actionDuplicate(tableModel.getRowID(modelIndex));
        } else if (row instanceof PersistentObject) {
            absPresentationObject.setCurrentObject((PersistentObject) row);
        } else {
            absPresentationObject.actionLoad(tableModel.getRowID(modelIndex));
        }
    }

    /** Steps to the first (0), previous (1), next (2) or last (3) row of the grid. */
    protected void actionNavigate(int direction) {
        if (table == null || table.getRowCount() == 0) {
            return;
        }
        // Unsaved changes are kept unless the user agrees to drop them.
        if (absPresentationObject.isSomethingChanged() && !confirmDiscard()) {
            return;
        }
        // With no current row, as after an add, view is -1, so previous and next both land on row
        // 0.
        int view = currentRowInModel >= 0 ? table.convertModelRowToViewRow(currentRowInModel) : -1;
        int last = table.getRowCount() - 1;
        // Example with 10 rows and view 3: first gives 0, previous 2, next 4 and last 9. At the
        // ends the target is clamped, so next on row 9 reloads row 9.
        int target = direction == 0 ? 0 : direction == 1 ? Math.max(0, view - 1)
                : direction == 2 ? Math.min(last, view + 1) : last;
        try {
            table.setRowSelectionInterval(target, target);
            currentRowInModel = table.convertViewRowToModelRow(target);
            // After stepping away from a new or copied record, the dialog edits existing rows: it
            // switches to modify, or to view for read-only access.
            if (mode == JABSPresentationObjectGeneric.MODE_ADD || mode == JABSPresentationObjectGeneric.MODE_DUPLICATE) {
                setMode(accessLevel == JABSPresentationObjectGeneric.ACCESS_READ_ONLY
                        ? JABSPresentationObjectGeneric.MODE_VIEW : JABSPresentationObjectGeneric.MODE_MODIFY);
            }
            updatePresentationObject(currentRowInModel);
            refreshNavigation();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    private void refreshNavigation() {
        if (btnFirst == null) {
            return;
        }
        // All four buttons are off when no grid row is shown.
        boolean canMove = table != null && currentRowInModel >= 0;
        int view = canMove ? table.convertModelRowToViewRow(currentRowInModel) : -1;
        btnFirst.setEnabled(canMove && view > 0);
        btnPrevious.setEnabled(canMove && view > 0);
        // Next and last are on only when a later view row exists. Example: view 9 of 10 rows
        // disables both.
        btnNext.setEnabled(canMove && view < table.getRowCount() - 1);
        btnLast.setEnabled(canMove && view < table.getRowCount() - 1);
    }

    private boolean confirmDiscard() {
        return JOptionPane.showConfirmDialog(this, res.getString("msgDiscardChanges"), getTitle(),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /** Saves the record, puts it in the grid and closes the dialog; false when it was not saved. */
    public boolean actionSave() {
        // When canCloseChildDialogs returns false, nothing is saved and the dialog stays open.
        if (!absPresentationObject.canCloseChildDialogs()) {
            return false;
        }
        if (!saveCurrentRecord()) {
            return false;
        }
        // The record must be in the model before actionAfterSave can select it, and the dialog is
        // hidden only after both steps.
        updateCurrentRecordGrid();
        actionAfterSave();
        setVisible(false);
        if (tablePanel != null) {
            tablePanel.dialogClosed();
        }
        return true;
    }

    /** Saves the record through its presentation object; the buttons are blocked meanwhile. */
    public boolean saveCurrentRecord() {
        // Blocking the buttons keeps a second save or a close from starting while this save runs.
        enableSaveExitButtons(false);
        try {
            return absPresentationObject.actionSave();
        } finally {
            // finally gives the buttons back even when the save throws.
            actionRecordUnblock();
        }
    }

    /** Gives the buttons back after a save. */
    public void actionRecordUnblock() {
        enableSaveExitButtons(true);
        // Passes the mode to the presentation object again and resets the save button from the
        // mode and the access level.
        setMode(mode);
    }

    /**
     * Puts the saved record in the grid: added as a new row (add and duplicate) or in place of the
     * row shown, when the grid holds records; a grid of server rows is read again.
     */
    public void updateCurrentRecordGrid() {
        if (tableModel == null) {
            return;
        }
        PersistentObject po = absPresentationObject.getCurrentObject();
        // Whether the grid holds records is judged from the current row, or from row 0 for a new
        // record. An empty grid counts as holding records. Example: a new record in an empty grid
        // is added as row 0.
        boolean holdsRecords = currentRowInModel >= 0
                ? tableModel.getObjectAt(currentRowInModel) instanceof PersistentObject
                : tableModel.getRowCount() == 0 || tableModel.getObjectAt(0) instanceof PersistentObject;
        if (!holdsRecords) {
            if (tablePanel != null) {
                // A grid of server rows does not take the record itself, so the panel reloads it.
                tablePanel.actionRefreshGrid();
            }
            return;
        }
        try {
            if (currentRowInModel < 0 || mode == JABSPresentationObjectGeneric.MODE_DUPLICATE) {
                tableModel.addObject(po);
                // The new row's model index becomes current, so actionAfterSave selects it and
                // navigation continues from it.
                currentRowInModel = tableModel.getRowCount() - 1;
            } else {
                tableModel.updateObject(currentRowInModel, po);
            }
        } catch (Exception ex) {
            // A failure here is reported but not passed on, so actionSave still hides the dialog.
            ExceptionHandler.handle(ex);
        }
    }

    /** After a save: the saved row is selected in the grid. */
    public void actionAfterSave() {
        if (table == null || currentRowInModel < 0) {
            return;
        }
        int view = table.convertModelRowToViewRow(currentRowInModel);
        // A row hidden by a filter has no view index (-1) and is not selected.
        if (view >= 0) {
            table.setRowSelectionInterval(view, view);
            table.scrollRectToVisible(table.getCellRect(view, 0, true));
        }
    }

    /** Closes the dialog, asking first when there are unsaved changes. */
    public synchronized boolean actionClose() {
        // View mode never asks; otherwise the question comes only when something changed.
        if (absPresentationObject != null && absPresentationObject.isSomethingChanged()
                && mode != JABSPresentationObjectGeneric.MODE_VIEW && !confirmDiscard()) {
            return false;
        }
        if (absPresentationObject != null && !absPresentationObject.canCloseChildDialogs()) {
            return false;
        }
        setVisible(false);
        if (tablePanel != null) {
            tablePanel.dialogClosed();
        }
        return true;
    }

    /** Releases the dialog and its presentation object. */
    public boolean actionDestroy() {
        if (absPresentationObject != null) {
            absPresentationObject.actionDestroy();
        }
        dispose();
        return true;
    }

    /** The text of the save button (e.g. "Move" for a dialog that moves the record). */
    public void setbtnSaveText(String text) {
        btnSave.setText(text);
        btnSave.setToolTipText(text);
    }

    /** The text of the title bar over the record. */
    public void setTextLabel(String text) {
        titleLabel.setText(text);
    }

    public void actionRefreshGrid() {
        if (tablePanel != null) {
            tablePanel.actionRefreshGrid();
        }
    }

    public void enableSaveExitButtons(boolean enabled) {
        if (btnSave == null) {
            return; // the form changed while it was built, before the buttons exist
        }
        // Save stays off in view mode and for read-only access even when enabled is true. Close
        // follows enabled alone.
        btnSave.setEnabled(enabled && mode != JABSPresentationObjectGeneric.MODE_VIEW
                && accessLevel != JABSPresentationObjectGeneric.ACCESS_READ_ONLY);
        btnClose.setEnabled(enabled);
    }

    public void setTitleForm(String title) {
        setTitle(title);
        // The same text goes to the window title and to the label above the record.
        titleLabel.setText(title);
    }

    public void centerDialog() {
        // Places the dialog centred over its owner frame.
        setLocationRelativeTo(getOwner());
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // The presentation object follows the dialog's mode, and the save button is reset from the
        // mode and the access level.
        absPresentationObject.setMode(mode);
        btnSave.setEnabled(mode != JABSPresentationObjectGeneric.MODE_VIEW
                && accessLevel != JABSPresentationObjectGeneric.ACCESS_READ_ONLY);
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
        // Keeps the presentation object's access level in step with the dialog's.
        absPresentationObject.setAccessLevel(accessLevel);
    }

    public PersistentObject getParentObject() {
        return absPresentationObject.getParentObject();
    }

    public void setParentObject(PersistentObject parentObject) {
        absPresentationObject.setParentObject(parentObject);
    }

    public JABSPresentationObjectGeneric getParentPresentationObject() {
        return absPresentationObject.getParentPresentationObject();
    }

    public JABSTablePanel getTablePanel() {
        return tablePanel;
    }

    public IABSTableModel getTableModel() {
        return tableModel;
    }

    public int getCurrentRowInModel() {
        return currentRowInModel;
    }

    /** Where the dialog stands in the grid's rows. */
    protected final RowIterator iterator = new RowIterator();

    /** The position of the record shown in the grid's model. */
    public class RowIterator {

        public int getCurrentIndex() {
            // Read live from the dialog, so it follows every open, navigation step and save.
            return currentRowInModel;
        }
    }
}
