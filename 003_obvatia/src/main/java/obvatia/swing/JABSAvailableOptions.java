/*
 * A two-list picker dialog. The constructor builds the left (available) and right (picked) tables
 * with their arrow buttons. actionOpen fills both lists through the subclass hooks and shows the
 * modal dialog; the arrows then move rows between the two table models, and somethingChanged
 * records that moves happened. Saving compares the right list with the parent grid's current rows
 * by id and removes and adds rows there. Cancelling, or closing the window, goes through
 * canChangeRecord, so unsaved moves bring up a yes/no/cancel question.
 */
package obvatia.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.bl.PersistentObject;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * The dialog in which the user picks, from the records available (left), the ones a record has
 * (right): arrow buttons move one or all rows across. On save the grid of the parent record gets
 * the picked records (as table objects, selectedObject2TableObject) and loses the dropped ones.
 */
public abstract class JABSAvailableOptions extends JDialog {

    /** The default model of both lists: a code and a description column. */
    public static class DefaultAvailableTableModel extends ABSPOTableModel {
        private final ABSResourceBundle res = ABSResourceBundle.getBundle("JABSAvailableOptions_Res");
        private final JABSAvailableOptions owner;

        public DefaultAvailableTableModel(JABSAvailableOptions owner) {
            this.owner = owner;
        }

        public JABSAvailableOptions getOwner() {
            return owner;
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int col) {
            // Column 0 gets the colCode text; every other index gets the colDescription text.
            return res.getString(col == 0 ? "colCode" : "colDescription");
        }

        /** The record's code (getCode) and its description (getStrDescription, else its text). */
        public Object getValueAt(int row, int col) {
            Object po = getObjectAt(row);
            if (po == null) {
                return null;
            }
            // Getters are tried in order. A result that is null or a String is returned at once, a
            // getter that does not exist is skipped, and a getter returning some other type moves
            // on to the next one. For column 1 on a record with getDescription but no
            // getStrDescription, the first lookup throws NoSuchMethodException and the second
            // supplies the text.
            String[] getters = col == 0 ? new String[] {"getCode"} : new String[] {"getStrDescription", "getDescription"};
            for (String g : getters) {
                try {
                    Object v = po.getClass().getMethod(g).invoke(po);
                    if (v == null || v instanceof String) {
                        return v;
                    }
                } catch (NoSuchMethodException e) {
                    continue;
                } catch (Exception e) {
                    // Any other failure, such as the getter itself throwing, blanks the cell
                    // instead of trying the next getter.
                    return null;
                }
            }
            // No getter gave text: the code column stays empty, while the description column falls
            // back to toString.
            return col == 0 ? null : po.toString();
        }
    }

    /**
     * Holds the msgSaveChanges question asked by canChangeRecord.
     */
    protected final ABSResourceBundle optionsRes = ABSResourceBundle.getBundle("JABSAvailableOptions_Res");
    protected JABSTablePanel parentTablePanel;
    protected JPanel headerPanel;
    protected JABSTable table;
    protected JABSTable table1;
    /**
     * model feeds table (left, still available) and model1 feeds table1 (right, picked); every
     * move edits these models, not the tables.
     */
    protected IABSTableModel model;
    protected IABSTableModel model1;
    /**
     * Set by initialSettings at each opening and never shrunk by moves; getCollectionAvailable and
     * availableFor search it.
     */
    protected ArrayList initialCollectionAvailable;
    protected JToolBar arrowToolBar;
    protected JABSButton btnSelectOne;
    protected JABSButton btnSelectAll;
    protected JABSButton btnDeselectOne;
    protected JABSButton btnDeselectAll;
    protected AbstractAction selectOneAction;
    protected AbstractAction selectAllAction;
    protected AbstractAction deselectOneAction;
    protected AbstractAction deselectAllAction;

    private final JLabel lblAvailable = new JLabel();
    private final JLabel lblSelected = new JLabel();
    private int accessLevel;
    private int mode;
    /**
     * Set by every successful move and cleared on each opening, after a save and on cancel;
     * canChangeRecord asks to save only while it is set.
     */
    private boolean somethingChanged;
    private JABSPresentationObjectGeneric parentPresentationObject;

    public JABSAvailableOptions(int accessLevel, JABSTablePanel parentTablePanel) {
        // Modal with no owner frame, so setVisible(true) in actionOpen blocks until the dialog is
        // hidden.
        super((Frame) null, true);
        this.accessLevel = accessLevel;
        this.parentTablePanel = parentTablePanel;
        // The close box must not hide the dialog directly: the listener routes it through
        // actionCancel, so unsaved moves prompt first and a Cancel answer keeps the dialog open.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                actionCancel();
            }
        });
        // createHeaderPanel and initTableModel are subclass hooks called from this constructor, so
        // they run before the subclass's own field initialisers. The left and right models come
        // from separate initTableModel calls and share nothing.
        createHeaderPanel();
        model = initTableModel();
        model1 = initTableModel();
        table = new JABSTable(model, initTableColumnModel());
        table1 = new JABSTable(model1, initTableColumnModel());

        // The action names double as the arrow texts, which arrow() reads back.
        selectOneAction = new AbstractAction(">") {
            public void actionPerformed(ActionEvent e) {
                actionSelectOne();
            }
        };
        selectAllAction = new AbstractAction(">>") {
            public void actionPerformed(ActionEvent e) {
                actionSelectAll();
            }
        };
        deselectOneAction = new AbstractAction("<") {
            public void actionPerformed(ActionEvent e) {
                actionDelectOne();
            }
        };
        deselectAllAction = new AbstractAction("<<") {
            public void actionPerformed(ActionEvent e) {
                actionDelectAll();
            }
        };
        btnSelectOne = arrow(selectOneAction);
        btnSelectAll = arrow(selectAllAction);
        btnDeselectOne = arrow(deselectOneAction);
        btnDeselectAll = arrow(deselectAllAction);
        arrowToolBar = new JToolBar(JToolBar.VERTICAL);
        arrowToolBar.setFloatable(false);
        arrowToolBar.add(btnSelectOne);
        arrowToolBar.add(btnSelectAll);
        arrowToolBar.add(btnDeselectOne);
        arrowToolBar.add(btnDeselectAll);

        JPanel left = new JPanel(new BorderLayout());
        left.add(lblAvailable, BorderLayout.NORTH);
        left.add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel right = new JPanel(new BorderLayout());
        right.add(lblSelected, BorderLayout.NORTH);
        right.add(new JScrollPane(table1), BorderLayout.CENTER);
        JPanel middle = new JPanel();
        middle.setLayout(new BoxLayout(middle, BoxLayout.Y_AXIS));
        middle.add(arrowToolBar);
        JPanel lists = new JPanel(new BorderLayout());
        // The two lists share the width equally with a 4-pixel gap, and the arrow column sits at
        // the far right after both lists.
        JPanel two = new JPanel(new GridLayout(1, 2, 4, 0));
        two.add(left);
        two.add(right);
        lists.add(two, BorderLayout.CENTER);
        lists.add(middle, BorderLayout.EAST);

        JABSButton btnSave = new JABSSaveButton(false);
        btnSave.addActionListener(e -> actionSave());
        // Only full access can save; likewise, canChangeRecord never prompts below full access.
        btnSave.setEnabled(accessLevel == JABSPresentationObjectGeneric.ACCESS_FULL);
        JABSButton btnCancel = new JABSCancelButton(false);
        btnCancel.addActionListener(e -> actionCancel());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnSave);
        buttons.add(btnCancel);

        getContentPane().setLayout(new BorderLayout());
        // headerPanel is optional: if createHeaderPanel leaves it null, the dialog simply has no
        // header.
        if (headerPanel != null) {
            getContentPane().add(headerPanel, BorderLayout.NORTH);
        }
        getContentPane().add(lists, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Any selection change in either list re-evaluates which arrows are enabled.
        table.getSelectionModel().addListSelectionListener(e -> refreshArrowToolbar());
        table1.getSelectionModel().addListSelectionListener(e -> refreshArrowToolbar());
        setSize(640, 420);
    }

    /**
     * Wraps an arrow action in a button labelled with the action's NAME. The action is added as a
     * listener, not set as the button's action, so enabling is done on the buttons by
     * refreshArrowToolbar.
     */
    private JABSButton arrow(AbstractAction action) {
        JABSButton b = new JABSButton(false);
        b.setText((String) action.getValue(AbstractAction.NAME));
        b.addActionListener(action);
        return b;
    }

    // ---------------------------------------------------------------- template methods

    /** The records that can be picked. */
    public abstract ArrayList getInitialCollectionAvailable();

    /** The records the parent record has now (its grid's rows). */
    public abstract ArrayList getCollectionSelected();

    /** The row of the parent's grid for a picked record. */
    public abstract PersistentObject selectedObject2TableObject(PersistentObject po);

    /** Builds headerPanel, the record shown above the lists. */
    protected abstract void createHeaderPanel();

    /** Shows the parent record in headerPanel. */
    public abstract void fillHeaderPanelControls();

    /** The model of each list (code and description unless overridden). */
    protected IABSTableModel initTableModel() {
        // Called twice by the constructor, once per list, so each list gets its own model
        // instance.
        return new DefaultAvailableTableModel(this);
    }

    protected TableColumnModel initTableColumnModel() {
        // Column 0 (code) starts 80 pixels wide and column 1 (description) 200; each table gets a
        // fresh column model.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 200));
        return tcm;
    }

    /** The records that can still be picked: the available ones the parent does not have (by id). */
    public ArrayList getCollectionAvailable() {
        // Before the first initialSettings there is nothing to offer.
        if (initialCollectionAvailable == null) {
            return new ArrayList();
        }
        ArrayList selected = getCollectionSelected();
        ArrayList result = new ArrayList();
        // Example: available records with ids 1, 2 and 3 and selected ids {2} give ids 1 and 3.
        // Matching uses indexOfID, so a selected table object with the same id hides its available
        // record even when they are different objects.
        for (Object o : initialCollectionAvailable) {
            if (indexOfID(selected, o) < 0) {
                result.add(o);
            }
        }
        return result;
    }

    /**
     * Returns the position of the first element that matches o by identity, by equals or, for two
     * PersistentObjects, by equal getID. Returns -1 when nothing matches or the list is null; the
     * search is one linear pass.
     */
    private static int indexOfID(Collection list, Object o) {
        if (list == null) {
            return -1;
        }
        int i = 0;
        for (Object x : list) {
            if (x == o || (x != null && x.equals(o)) || (x instanceof PersistentObject && o instanceof PersistentObject
                    && ((PersistentObject) x).getID() == ((PersistentObject) o).getID())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Hook run for each record before it moves right; a false result leaves it in the left list.
     * The default rejects only a null record.
     */
    protected boolean isOkToSelect(PersistentObject po) {
        return po != null;
    }

    /**
     * Hook checked once before select-all moves anything; false cancels the whole select-all.
     */
    protected boolean isOkToSelectAll() {
        return true;
    }

    /** Whether the record may be taken away from the parent. */
    protected boolean actionsBeforeDeselect(PersistentObject po) {
        return po != null;
    }

    /** Checks the picked records before they are saved. */
    public boolean validateSelectedValues() {
        // Called first by saveSelectedItems; false stops the save before the parent grid is
        // touched.
        return true;
    }

    // ---------------------------------------------------------------- opening and lists

    /** Opens the dialog for the parent record of this screen part. */
    public void actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
        this.mode = mode;
        // A null tablePanel keeps the grid given to the constructor.
        if (tablePanel != null) {
            this.parentTablePanel = tablePanel;
        }
        this.parentPresentationObject = parentPresentationObject;
        try {
            // The change flag is cleared after the lists are filled, so each opening starts
            // unchanged; setVisible(true) then blocks until actionSave or actionCancel hides the
            // dialog. Any exception while filling or showing goes to ExceptionHandler instead of
            // reaching the caller.
            initialSettings();
            setSomethingChanged(false);
            setLocationRelativeTo(getOwner());
            setVisible(true);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /** Reads the available records and fills both lists. */
    public void initialSettings() {
        // Re-read at every opening, so both lists are repopulated and moves left unsaved at the
        // last opening are gone.
        initialCollectionAvailable = getInitialCollectionAvailable();
        fillHeaderPanelControls();
        populateSelected();
        populateAvailable();
        // The first available row is preselected so the single-select arrow works at once; with an
        // empty left list nothing is selected.
        if (table.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }
        refreshArrowToolbar();
    }

    public void populateAvailable() {
        ArrayList available = getCollectionAvailable();
        // A null collection shows an empty list rather than failing.
        model.populate(available == null ? new ArrayList() : available);
    }

    public void populateSelected() {
        ArrayList selected = getCollectionSelected();
        model1.populate(selected == null ? new ArrayList() : selected);
    }

    /** The available record behind a row of the right list (by id), else the row itself. */
    private PersistentObject availableFor(Object row) {
        // Example: the right list holds a parent's table object with id 4, so the available record
        // with id 4 is returned, and moving it back puts an available record into the left list.
        // With no match the row itself is returned.
        int i = indexOfID(initialCollectionAvailable, row);
        return (PersistentObject) (i >= 0 ? initialCollectionAvailable.get(i) : row);
    }

    protected void actionSelectOne() {
        int view = table.getSelectedRow();
        if (view < 0) {
            return;
        }
        // The selected view row is converted to a model row because the table's view order may
        // differ from the model's.
        int row = table.convertViewRowToModelRow(view);
        PersistentObject po = (PersistentObject) model.getObjectAt(row);
        if (!isOkToSelect(po)) {
            return;
        }
        move(model, row, model1, po);
        refreshArrowToolbar();
    }

    protected void actionSelectAll() {
        if (!isOkToSelectAll()) {
            return;
        }
        // Rows are walked from last to first because each move removes a row; going downwards
        // keeps the indices of the rows still to visit unchanged. Rows that isOkToSelect rejects
        // stay where they are.
        for (int row = model.getRowCount() - 1; row >= 0; row--) {
            PersistentObject po = (PersistentObject) model.getObjectAt(row);
            if (isOkToSelect(po)) {
                move(model, row, model1, po);
            }
        }
        refreshArrowToolbar();
    }

    protected void actionDelectOne() {
        int view = table1.getSelectedRow();
        if (view < 0) {
            return;
        }
        int row = table1.convertViewRowToModelRow(view);
        // A deselected row goes back as its available record (availableFor), not as the row
        // object.
        PersistentObject po = availableFor(model1.getObjectAt(row));
        if (!actionsBeforeDeselect(po)) {
            return;
        }
        move(model1, row, model, po);
        refreshArrowToolbar();
    }

    protected void actionDelectAll() {
        // Runs downwards for the same reason as actionSelectAll; rows refused by
        // actionsBeforeDeselect stay on the right.
        for (int row = model1.getRowCount() - 1; row >= 0; row--) {
            PersistentObject po = availableFor(model1.getObjectAt(row));
            if (actionsBeforeDeselect(po)) {
                move(model1, row, model, po);
            }
        }
        refreshArrowToolbar();
    }

    /**
     * Removes the row from one model and appends the record to the other. The change flag is set
     * only once both steps succeed, and any exception goes to ExceptionHandler rather than to the
     * arrow action.
     */
    private void move(IABSTableModel from, int row, IABSTableModel to, PersistentObject po) {
        try {
            from.removeRow(row);
            to.addObject(po);
            setSomethingChanged(true);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /** The arrows are enabled for the access level, the rows and the selection. */
    public void refreshArrowToolbar() {
        // Below full access every arrow is disabled. A single arrow needs a selected row in its
        // source list; a double arrow needs only a non-empty source list.
        boolean full = accessLevel == JABSPresentationObjectGeneric.ACCESS_FULL;
        btnSelectOne.setEnabled(full && table.getSelectedRow() >= 0);
        btnSelectAll.setEnabled(full && model.getRowCount() > 0);
        btnDeselectOne.setEnabled(full && table1.getSelectedRow() >= 0);
        btnDeselectAll.setEnabled(full && model1.getRowCount() > 0);
    }

    // ---------------------------------------------------------------- save and cancel

    /**
     * Gives the parent's grid the picked records it lacks (as table objects) and takes away the
     * ones no longer picked. False when the picked records are not valid.
     */
    protected boolean saveSelectedItems() {
        // Validation comes first, so an invalid pick changes nothing in the parent grid.
        if (!validateSelectedValues()) {
            return false;
        }
        if (parentTablePanel != null) {
            IABSTableModel parentModel = parentTablePanel.getTableModel();
            // A copy of the right list's rows, taken before the parent grid is edited.
            ArrayList picked = new ArrayList(model1.getDataArray());
            ArrayList current = getCollectionSelected();
            try {
                // First pass runs from the last row down, so removals keep earlier indices valid.
                // A parent row is dropped when it is in getCollectionSelected (by equals) and no
                // picked row shares its id. Example: with current ids 1 and 2 and picked ids 2 and
                // 3, row 1 is removed; the second pass then adds a table object for 3 and leaves 2
                // alone.
                for (int row = parentModel.getRowCount() - 1; row >= 0; row--) {
                    Object o = parentModel.getObjectAt(row);
                    if (current.contains(o) && indexOfID(picked, o) < 0) {
                        parentModel.removeRow(row);
                    }
                }
                // Second pass: each picked record whose id the current rows lack becomes a parent
                // row through selectedObject2TableObject.
                for (Object o : picked) {
                    if (indexOfID(current, o) < 0) {
                        parentModel.addObject(selectedObject2TableObject((PersistentObject) o));
                    }
                }
            } catch (Exception ex) {
                // A failure midway keeps what the passes did so far, returns false and leaves this
                // dialog's change flag set.
                ExceptionHandler.handle(ex);
                return false;
            }
            if (parentTablePanel.getParentPresentationObject() != null) {
                // Marks the parent screen part as changed, since its grid rows were just edited.
                parentTablePanel.getParentPresentationObject().setSomethingChanged(true);
            }
        }
        // Also reached when there is no parent grid, in which case saving only clears the flag.
        setSomethingChanged(false);
        return true;
    }

    /** Saves the picked records and closes the dialog. */
    public boolean actionSave() {
        // If saving fails, the dialog stays open with the moves in place.
        if (!saveSelectedItems()) {
            return false;
        }
        setVisible(false);
        return true;
    }

    /** Whether the dialog may be left: asks to save first when something changed. */
    protected boolean canChangeRecord() {
        // No question is asked when nothing moved, or when the user lacks full access and so
        // cannot save.
        if (!somethingChanged || accessLevel != JABSPresentationObjectGeneric.ACCESS_FULL) {
            return true;
        }
        int answer = JOptionPane.showConfirmDialog(this, optionsRes.getString("msgSaveChanges"), getTitle(),
                JOptionPane.YES_NO_CANCEL_OPTION);
        // Cancel, or closing the question box, keeps the dialog open.
        if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
            return false;
        }
        // Yes saves, and allows leaving only if the save succeeds; No leaves without saving.
        return answer != JOptionPane.YES_OPTION || saveSelectedItems();
    }

    /** Closes the dialog, dropping the moves not saved (after asking). */
    public void actionCancel() {
        if (!canChangeRecord()) {
            return;
        }
        // Unsaved moves stay in the two models until the next actionOpen repopulates them.
        setSomethingChanged(false);
        setVisible(false);
    }

    // ---------------------------------------------------------------- accessors

    public void setTitleForm(String title) {
        setTitle(title);
    }

    public void setTitleAvailable(String title) {
        lblAvailable.setText(title);
    }

    public void setTitleSelected(String title) {
        lblSelected.setText(title);
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public int getMode() {
        return mode;
    }

    public boolean isSomethingChanged() {
        return somethingChanged;
    }

    public void setSomethingChanged(boolean somethingChanged) {
        this.somethingChanged = somethingChanged;
    }

    public JABSPresentationObjectGeneric getParentPresentationObject() {
        // When the dialog has no parent presentation object of its own, it borrows the grid's.
        if (parentPresentationObject == null && parentTablePanel != null) {
            return parentTablePanel.getParentPresentationObject();
        }
        return parentPresentationObject;
    }

    /** The record whose options are picked: the parent screen part's record. */
    public PersistentObject getParentObject() {
        // The grid's parent record wins; otherwise the current record of the parent presentation
        // object is used, or null when neither exists.
        if (parentTablePanel != null && parentTablePanel.getParentObject() != null) {
            return parentTablePanel.getParentObject();
        }
        JABSPresentationObjectGeneric parent = getParentPresentationObject();
        return parent == null ? null : parent.getCurrentObject();
    }
}
