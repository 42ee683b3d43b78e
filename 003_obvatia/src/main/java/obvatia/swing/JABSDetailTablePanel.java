/*
 * An abstract panel holding a toolbar with add and delete buttons above a scrolled table;
 * subclasses supply the model, the column model, new rows and the delete, save and cancel logic.
 * The constructor calls initTableModel, initTableColumnModel, createAddToolPanel and
 * configureTable before it finishes, so these overrides run before the subclass's own fields are
 * initialised. Add first validates all rows, then appends, sorts and starts editing the new row at
 * its view position. Delete cancels any edit and removes the selected row by its model index.
 * Selection changes drive refreshToolbar.
 */
package obvatia.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.table.TableColumnModel;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSDeleteButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * A grid whose rows are edited in their cells (the price lines of a price list), inside the dialog
 * of its parent record: add puts a new row and starts its edit, delete removes the selected row;
 * the rows are validated before a new one is added and the dialog saves or drops all changes.
 */
public abstract class JABSDetailTablePanel extends JPanel {

    protected final ABSResourceBundle detailRes = ABSResourceBundle.getBundle("JABSTablePanel_Res");
    protected JABSTable table;
    protected IABSTableModel tableModel;
    protected JPanel addToolPanel;
    protected JABSButton btnAdd;
    protected JABSButton btnDelete;
    /** The logged-in user's profile, for the grids whose rights depend on it. */
    protected SysUserProfile currentUser;
    /** The dialog the grid sits in (the parent of its messages). */
    protected Component parentFrame;
    /**
     * Passed to initTableModel and fixed for the panel's lifetime.
     */
    protected final int type;

    public JABSDetailTablePanel(Component parent, int type) {
        super(new BorderLayout());
        this.parentFrame = parent;
        this.type = type;
        // Called from the constructor, so an override must not rely on fields of its own subclass,
        // which are not yet set.
        tableModel = initTableModel(type);
        table = new JABSTable(tableModel, initTableColumnModel());
        btnAdd = new JABSButton(true);
        btnAdd.setText(detailRes.getString("btnAdd"));
        btnAdd.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/add.gif"));
        btnAdd.setABSText();
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionAdd();
            }
        });
        btnDelete = new JABSDeleteButton(true);
        btnDelete.setText(detailRes.getString("btnDelete"));
        btnDelete.setABSText();
        btnDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionDelete();
            }
        });
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(btnAdd);
        toolBar.add(btnDelete);
        // addToolPanel is read right after; an override that leaves it null adds nothing under the
        // toolbar.
        createAddToolPanel();
        configureTable();
        JPanel north = new JPanel(new BorderLayout());
        north.add(toolBar, BorderLayout.CENTER);
        if (addToolPanel != null) {
            north.add(addToolPanel, BorderLayout.SOUTH);
        }
        add(north, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        // Skips the intermediate events of a drag, so the buttons update once per final selection.
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                refreshToolbar();
            }
        });
    }

    /** The model of the grid for this type of rows. */
    public abstract IABSTableModel initTableModel(int type);

    public abstract TableColumnModel initTableColumnModel();

    /** A new row to add. */
    protected abstract Object createNewRow();

    /** Deletes the row at this model index. */
    public abstract void deleteRow(int modelIndex) throws Exception;

    /** Keeps the changes of the rows (the dialog's save). */
    public abstract void saveChanges() throws Exception;

    /** Drops the changes of the rows (the dialog's cancel). */
    public abstract void cancelChanges() throws Exception;

    /** Sets the renderers and editors of the grid. */
    public void configureTable() {
        // Keeps the look-and-feel row height when it is taller than 18 pixels.
        table.setRowHeight(Math.max(table.getRowHeight(), 18));
    }

    /** Builds the panel under the toolbar; none by default. */
    protected void createAddToolPanel() {
        addToolPanel = null;
    }

    /** Checks the row at this view index; false (after telling the user) when it is wrong. */
    protected boolean validateRow(int viewRow) {
        // By default every existing row passes; subclasses check the contents.
        return viewRow >= 0;
    }

    /** Checks every row. */
    protected boolean validateRows() {
        // A pending cell edit is committed first so its value is validated; if the editor refuses
        // to stop, the check fails.
        if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
            return false;
        }
        for (int viewRow = 0; viewRow < table.getRowCount(); viewRow++) {
            if (!validateRow(viewRow)) {
                return false;
            }
        }
        return true;
    }

    /** Whether the selected row may be deleted. */
    protected boolean validateDelete() {
        return table.getSelectedRow() >= 0;
    }

    /** Adds a new row once the present ones are valid, and starts its edit. */
    public void actionAdd() {
        if (!validateRows()) {
            return;
        }
        try {
            tableModel.addObject(createNewRow());
            table.sort();
            // The new row is last in the model, at index rowCount-1, which is mapped to wherever
            // sorting placed it in the view.
            int view = table.convertModelRowToViewRow(tableModel.getRowCount() - 1);
            // A negative view row skips selection and editing; the row has still been added.
            if (view >= 0) {
                table.setRowSelectionInterval(view, view);
                table.scrollRectToVisible(table.getCellRect(view, 0, true));
                startEditing();
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /** Deletes the selected row. */
    public void actionDelete() {
        if (!validateDelete()) {
            return;
        }
        if (table.isEditing()) {
            // The edit is cancelled rather than committed, since its row may be about to go.
            table.getCellEditor().cancelCellEditing();
        }
        int view = table.getSelectedRow();
        try {
            // The view index is converted before deletion and kept afterwards to select the row
            // that moves into its place.
            deleteRow(table.convertViewRowToModelRow(view));
            // Deleting the last of 5 rows (view 4) selects view 3; deleting the only row selects
            // nothing.
            int next = Math.min(view, table.getRowCount() - 1);
            if (next >= 0) {
                table.setRowSelectionInterval(next, next);
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /** Starts the edit of the first cell of the selected row. */
    public void startEditing() {
        int row = table.getSelectedRow();
        if (row >= 0 && table.getColumnCount() > 0) {
            table.editCellAt(row, 0);
        }
    }

    /** Tells the user that this cell must be filled, and puts the edit there. */
    protected void handleMustBeFilledError(int viewRow, int viewColumn) {
        JOptionPane.showMessageDialog(parentFrame, detailRes.getString("msgMustBeFilled"),
                detailRes.getString("titleError"), JOptionPane.ERROR_MESSAGE);
        // Negative indexes only show the message.
        if (viewRow >= 0 && viewColumn >= 0) {
            table.setRowSelectionInterval(viewRow, viewRow);
            table.setColumnSelectionInterval(viewColumn, viewColumn);
            table.editCellAt(viewRow, viewColumn);
        }
    }

    /** Add is always possible; delete needs a selected row. */
    protected void refreshToolbar() {
        btnAdd.setEnabled(true);
        btnDelete.setEnabled(table.getSelectedRow() >= 0);
    }

    public JABSTable getTable() {
        return table;
    }

    public IABSTableModel getTableModel() {
        return tableModel;
    }
}
