/*
 * Builds a modal dialog around a search field's result grid. The constructor lays out the column
 * combo, the value text and the buttons, then installGrid has the field set up its table and puts
 * the saved column layout on it. actionSearch has the field run the search with its filter
 * criteria plus the typed value, and loads the rows from a remote data container when the search
 * left one. close_Dialog always saves the column layout first, resolves the chosen row to a
 * record, hides the dialog and hands the record back to the field. Layouts are kept in user
 * Preferences as an encoded string.
 */
package obvatia.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.bl.PersistentObject;
import obvatia.callback.CallbackObject;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * The search dialog of a search field: the user picks a column and types a value, the field runs the
 * search on the server and the rows are shown; a double click (or OK) chooses the record of the row.
 * The layout of the grid's columns is kept between sessions (the grid info).
 */
public class JABSSearchDialog extends JDialog {

    /** The saved layout of the grid: the model column and width of each visible column. */
    public static class GridInfo {
        /**
         * modelIndexes and widths are parallel arrays: entry i of each describes the i-th visible
         * column, in view order.
         */
        private final int[] modelIndexes;
        private final int[] widths;

        public GridInfo(int[] modelIndexes, int[] widths) {
            this.modelIndexes = modelIndexes;
            this.widths = widths;
        }

        /** The column model of this layout; fails when a column is not in a model of this many columns. */
        public TableColumnModel getTableColumnModel(int columnCount) {
            DefaultTableColumnModel tcm = new DefaultTableColumnModel();
            for (int i = 0; i < modelIndexes.length; i++) {
                // A layout saved when the model had more columns is rejected here, and
                // applySavedGridInfo catches the exception and deletes that layout.
                if (modelIndexes[i] < 0 || modelIndexes[i] >= columnCount) {
                    throw new IllegalStateException("saved column " + modelIndexes[i] + " is not in the grid");
                }
                // Each column keeps its saved width. Header values are set by the caller, since
                // only indexes are stored.
                tcm.addColumn(new TableColumn(modelIndexes[i], widths[i]));
            }
            return tcm;
        }

        String encode() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < modelIndexes.length; i++) {
                // Each column is stored as "model:width", joined by ';'. For example, model
                // columns 2 and 0 with widths 120 and 80 give "2:120;0:80".
                sb.append(i > 0 ? ";" : "").append(modelIndexes[i]).append(':').append(widths[i]);
            }
            return sb.toString();
        }

        /**
         * This is the inverse of encode: "2:120;0:80" yields modelIndexes {2, 0} and widths {120,
         * 80}. A null or empty string means no layout. A part without ':' or with a non-number
         * throws a RuntimeException, which getGridInfo turns into deleting the stored value.
         */
        static GridInfo decode(String s) {
            if (s == null || s.length() == 0) {
                return null;
            }
            String[] parts = s.split(";");
            int[] idx = new int[parts.length];
            int[] w = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                String[] p = parts[i].split(":");
                idx[i] = Integer.parseInt(p[0]);
                w[i] = Integer.parseInt(p[1]);
            }
            return new GridInfo(idx, w);
        }
    }

    /**
     * The field owns the grid, its model and the search logic. The dialog works on them through
     * the field's members.
     */
    protected final JABSSearchField searchField;
    private final ABSResourceBundle res = ABSResourceBundle.getBundle("JABSSearchDialog_Res");
    private final JComboBox columnCombo;
    private final JABSStringTextField txtValue = new JABSStringTextField();
    private final JLabel lblFound = new JLabel();
    private final JScrollPane gridScroll = new JScrollPane();

    public JABSSearchDialog(JABSSearchField searchField, Frame owner) {
        // The dialog is modal: setVisible(true) in actionOpen blocks until close_Dialog hides it.
        super(owner, searchField.getTitle(), true);
        this.searchField = searchField;
        // The combo shares the field's columnSelectionModel, so its index is what
        // getPropertyNameForListIndex turns into the property searched.
        columnCombo = new JComboBox(searchField.columnSelectionModel);
        txtValue.setColumns(20);
        JABSButton btnSearch = new JABSButton(false);
        btnSearch.setText(res.getString("btnSearch"));
        btnSearch.addActionListener(e -> actionSearch());
        // Enter in the value field runs the same search as the button.
        txtValue.addActionListener(e -> actionSearch());
        JPanel criteria = new JPanel(new FlowLayout(FlowLayout.LEFT));
        criteria.add(columnCombo);
        criteria.add(txtValue);
        criteria.add(btnSearch);
        criteria.add(lblFound);

        JABSButton btnOk = new JABSButton(false);
        btnOk.setText(res.getString("btnOk"));
        // OK with no grid or no selected row passes -1, which closes without choosing, the same as
        // Cancel.
        btnOk.addActionListener(e -> close_Dialog(searchField.tblSearchResults == null ? -1
                : searchField.tblSearchResults.getSelectedRow()));
        JABSButton btnCancel = new JABSCancelButton(false);
        btnCancel.addActionListener(e -> close_Dialog(-1));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnOk);
        buttons.add(btnCancel);

        JABSFaddingLabel title = new JABSFaddingLabel();
        title.setText(searchField.getFaddingLabelText());
        JPanel north = new JPanel(new BorderLayout());
        north.add(title, BorderLayout.NORTH);
        north.add(criteria, BorderLayout.CENTER);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(north, BorderLayout.NORTH);
        getContentPane().add(gridScroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        installGrid();
        setSize(700, 450);
    }

    private void installGrid() {
        // The field prepares its grid with this dialog's saved layout at hand, on a grid that shows its model.
        searchField.dialog = this;
        // When the field has no grid yet, a table on its model with an empty column model is made,
        // so installDefaultforDialog has one to work on.
        if (searchField.tblSearchResults == null) {
            searchField.tblSearchResults = new JABSTable(searchField.tblSearchResultsModel, new DefaultTableColumnModel());
        }
        searchField.installDefaultforDialog();
        // The saved layout is applied after installDefaultforDialog, so it replaces whatever
        // column model the field set up.
        applySavedGridInfo();
        gridScroll.setViewportView(searchField.tblSearchResults);
        searchField.tblSearchResults.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double click closes with the selected row, choosing its record just as OK
                // does.
                if (e.getClickCount() == 2) {
                    close_Dialog(searchField.tblSearchResults.getSelectedRow());
                }
            }
        });
    }

    /** The saved layout, where there is one, is put on the grid; one that no longer fits the grid is deleted. */
    private void applySavedGridInfo() {
        // A stored value that cannot be decoded arrives here as null, having already been deleted
        // by getGridInfo.
        GridInfo saved = getGridInfo();
        if (saved == null) {
            return;
        }
        try {
            // The layout is checked against the model's current column count, so a layout from a
            // model that has lost columns throws and falls into the catch.
            TableColumnModel columns = saved.getTableColumnModel(searchField.tblSearchResultsModel.getColumnCount());
            for (Enumeration<TableColumn> e = columns.getColumns(); e.hasMoreElements();) {
                TableColumn column = e.nextElement();
                // Headers are taken from the model, because the stored layout holds only indexes
                // and widths.
                column.setHeaderValue(searchField.tblSearchResultsModel.getColumnName(column.getModelIndex()));
            }
            searchField.tblSearchResults.setColumnModel(columns);
        } catch (RuntimeException e) {
            // The grid then keeps the column model installDefaultforDialog gave it, and the next
            // close saves a fresh layout.
            deleteSavedGridInfo();
        }
    }

    /** Shows the dialog and waits until the user closes it. */
    public void actionOpen() {
        // Only the value is cleared on each opening. The chosen column and the rows last found
        // stay as they were.
        txtValue.setText("");
        setVisible(true);
    }

    /** Runs the search for the chosen column and value and shows the rows found. */
    public void actionSearch() {
        try {
            // The criteria start from the field's filters. When the field has no additional
            // criteria, this is a new, empty SelectionCriteria.
            SelectionCriteria sc = searchField.createSelectionCriteriaFromFilters();
            String value = txtValue.getText().trim();
            // An empty value or no chosen column searches with the filters alone.
            if (value.length() > 0 && columnCombo.getSelectedIndex() >= 0) {
                sc.addCondition(searchField.getPropertyNameForListIndex(columnCombo.getSelectedIndex()), 1, value, 9);
            }
            searchField.addRowsInTableModelForCondition(new CallbackObject("" + hashCode()), sc);
            // A field without a remote data container has filled the grid's model itself.
            if (searchField.getRemoteDataContainer() != null) {
                // The search grids read each value at its column of the whole row: no columns are named.
                Collection rows = ProxyAppServer.getInstance().getRows(searchField.getRemoteDataContainer().getUuid(), null,
                        searchField.tblSearchResults.getSortedColumnsSpecification(), ABSSettings.getChunkSizeRowLoad());
                // A null result is handed on as an empty list, so populate always gets a list.
                searchField.tblSearchResultsModel.populate(rows == null ? new ArrayList() : new ArrayList(rows));
            }
            // The count is of the model's rows. For example, caption "Found" with 12 rows shows
            // "Found 12".
            lblFound.setText(searchField.getInnerFaddingLabelText() + " " + searchField.tblSearchResultsModel.getRowCount());
            if (searchField.tblSearchResults.getRowCount() > 0) {
                // The first view row is preselected, so OK chooses it without a click.
                searchField.tblSearchResults.setRowSelectionInterval(0, 0);
            }
        } catch (Exception ex) {
            // A failed search is reported through ExceptionHandler, and the dialog stays open.
            ExceptionHandler.handle(ex);
        }
    }

    /**
     * Closes the dialog; with a row (its view index) the record of the row is chosen: the row itself
     * when it is a record, else the record with the code of its first column.
     */
    public void close_Dialog(int selectedRow) {
        // The layout is saved on every close, Cancel included, so column moves and resizes persist
        // whatever the user chose.
        saveGridInfo();
        PersistentObject chosen = null;
        if (selectedRow >= 0) {
            // The grid may be sorted, so the view row is converted before the model is read. For
            // example, view row 0 of a grid sorted in reverse may be the model's last row.
            int modelRow = searchField.tblSearchResults.convertViewRowToModelRow(selectedRow);
            Object row = searchField.tblSearchResultsModel.getObjectAt(modelRow);
            if (row instanceof PersistentObject) {
                chosen = (PersistentObject) row;
            } else {
                // A row that is not itself a record is resolved through the field's code lookup,
                // the same one used for a typed code, with the first model column's value as the
                // code. A null value there chooses nothing.
                Object code = searchField.tblSearchResultsModel.getValueAt(modelRow, 0);
                chosen = code == null ? null : searchField.getPersistentObjectForCode(code.toString());
            }
        }
        // The dialog is hidden, not disposed, so the field can open the same dialog again.
        setVisible(false);
        searchField.searchDialogClosed(chosen);
    }

    /** Each search keeps its own layout, under the name of its field's class (the named one that a form's field extends). */
    private Preferences prefs() {
        Class<?> fieldClass = searchField.getClass();
        // Walking past anonymous classes means a form's anonymous subclass is stored under the
        // named class it extends, since anonymous classes have no simple name.
        while (fieldClass.isAnonymousClass()) {
            fieldClass = fieldClass.getSuperclass();
        }
        // There is one child node per field class under the user node of this package, so every
        // field of one class shares one layout.
        return Preferences.userNodeForPackage(JABSSearchDialog.class).node(fieldClass.getSimpleName());
    }

    /** The saved layout of the grid (null when none was saved). */
    public GridInfo getGridInfo() {
        try {
            // A missing key gives null, which decode treats as no layout.
            return GridInfo.decode(prefs().get("gridInfo", null));
        } catch (RuntimeException e) {
            // An undecodable value is removed, so it does not fail again on every opening.
            deleteSavedGridInfo();
            return null;
        }
    }

    public void deleteSavedGridInfo() {
        prefs().remove("gridInfo");
    }

    /** Keeps the present layout of the grid. */
    public void saveGridInfo() {
        // There is no layout to save before the grid exists.
        if (searchField.tblSearchResults == null) {
            return;
        }
        TableColumnModel tcm = searchField.tblSearchResults.getColumnModel();
        int n = tcm.getColumnCount();
        int[] idx = new int[n];
        int[] w = new int[n];
        int i = 0;
        // The enumeration follows view order, so columns dragged by the user are saved in their
        // displayed order. Model columns not in the column model are left out.
        for (Enumeration<TableColumn> e = tcm.getColumns(); e.hasMoreElements(); i++) {
            TableColumn c = e.nextElement();
            idx[i] = c.getModelIndex();
            w[i] = c.getWidth();
        }
        // Each save replaces the whole stored layout of this field class.
        prefs().put("gridInfo", new GridInfo(idx, w).encode());
    }
}
