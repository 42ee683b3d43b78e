/*
 * Builds a grid screen part whose subclass supplies the model, the columns, the rows and the
 * delete, while this class lays out the title, toolbar, optional filter panel, grid and status
 * line, and routes the toolbar actions to the data-entry dialog. Rows come in through populate,
 * which remembers the criteria so a refresh can repeat them, and through actionLoadRows, which
 * fetches further chunks from a server-side data container and widens each fetched row to the
 * model's column layout. refreshStandardButtons recomputes which buttons are enabled from the
 * access level, the button rights, parent inactivity, the selection and the row count whenever any
 * of these changes. The data-entry dialog is created on first open and reused afterwards;
 * dialogOpened and dialogClosed lock and unlock the header controls around it.
 */
package obvatia.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import obvatia.bl.PersistentObject;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSDeleteButton;
import obvatia.swing.button.JABSDuplicateButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * A grid of records with its toolbar: add, modify, delete, duplicate and refresh open the grid's
 * data-entry dialog or act on the selected row. The forms give the model (initTableModel), the
 * columns (initTableColumnModel), the rows (getCollection), the delete (deleteRecord) and the
 * dialog (createDataEntryDialog).
 * <p>
 * The configuration bits choose the standard buttons: 1 add, 2 modify, 4 delete, 8 duplicate,
 * 0x10 refresh with the last selection criteria, 0x20 refresh, 0x40 print.
 */
public abstract class JABSTablePanel extends JPanel {

    /**
     * Bit flags combined with |: for example CFG_ADD | CFG_MODIFY | CFG_REFRESH = 0x23 puts add,
     * modify and refresh on the toolbar, in the order fixed by getButtonsToolBarStandard.
     */
    public static final int CFG_ADD = 0x1;
    public static final int CFG_MODIFY = 0x2;
    public static final int CFG_DELETE = 0x4;
    public static final int CFG_DUPLICATE = 0x8;
    public static final int CFG_LAST_CRITERIA = 0x10;
    public static final int CFG_REFRESH = 0x20;
    public static final int CFG_PRINT = 0x40;

    protected ABSResourceBundle tablePanelRes = ABSResourceBundle.getBundle("JABSTablePanel_Res");
    protected JABSTable table;
    protected IABSTableModel tableModel;
    /**
     * Created on the first openDialog call and kept, so later opens reuse the same dialog until
     * actionDestroy releases it.
     */
    protected DataEntryFormIC dataEntryDialog;
    protected JPanel addToolPanel;
    protected JABSButton btnAdd;
    protected JABSButton btnModify;
    protected JABSButton btnDelete;
    protected JABSButton btnDeleteAll;
    protected JABSButton btnDuplicate;
    protected JABSButton btnRefresh;
    protected JABSButton btnPrint;
    protected JABSButton btnLoadMore;
    protected JABSButton btnLoadAll;
    protected int currentConfig;
    /**
     * When set, the grid is paged: actionLoadRows and refreshLoadButtons use its uuid to ask the
     * server for more rows.
     */
    protected DTORemoteDataContainerInfo remoteDataContainer;
    protected boolean fetchOnePage;
    protected final Object myFlag = new Object();

    private final boolean populateOnOpen;
    private final JToolBar toolBar = new JToolBar();
    private final JABSFaddingLabel titleLabel = new JABSFaddingLabel();
    private final JLabel statusLabel = new JLabel(" ");
    private final JPanel headerPanel = new JPanel(new BorderLayout());
    private JTable footerTable;
    private boolean displayCounterInStatusBar = true;
    private boolean delFromDatabase = true;
    /**
     * Set by adjustToolbarButtons and read by every later refreshStandardButtons, so an inactive
     * parent keeps add, delete and duplicate off.
     */
    private boolean parentInactive;
    private boolean noRemoteDataContainer;
    private int accessLevel;
    private boolean addAllowed = true;
    private boolean modifyAllowed = true;
    private boolean deleteAllowed = true;
    private int mode;
    private PersistentObject parentObject;
    private JABSPresentationObjectGeneric parentPresentationObject;
    /**
     * Remembered by populate, so refresh and actionRefresh reload with the same criteria,
     * including null.
     */
    private SelectionCriteria currentSelectionCriteria;
    private boolean showToolbar;
    private boolean showStatusBar;
    private String formName;

    public JABSTablePanel(boolean populateOnOpen, int config) {
        // Defaults: single selection, with toolbar, status line and header sorting all on.
        this(populateOnOpen, config, false, true, true, true);
    }

    public JABSTablePanel(boolean populateOnOpen, int config, boolean multipleSelection, boolean showToolbar) {
        this(populateOnOpen, config, multipleSelection, showToolbar, true, true);
    }

    public JABSTablePanel(boolean populateOnOpen, int config, boolean multipleSelection, boolean showToolbar,
            boolean showStatusBar) {
        this(populateOnOpen, config, multipleSelection, showToolbar, showStatusBar, true);
    }

    /**
     * @param populateOnOpen  fill the grid as soon as the panel is shown
     * @param config          the standard buttons (see the class comment)
     * @param multipleSelection whether several rows can be selected
     * @param showToolbar     whether the toolbar is shown
     * @param showStatusBar   whether the row counter line is shown
     * @param sortingAllowed  whether a click on a column header sorts
     */
    public JABSTablePanel(boolean populateOnOpen, int config, boolean multipleSelection, boolean showToolbar,
            boolean showStatusBar, boolean sortingAllowed) {
        super(new BorderLayout());
        this.populateOnOpen = populateOnOpen;
        this.currentConfig = config;
        // initTableModel and initTableColumnModel run inside this superclass constructor, before
        // the subclass's own field initializers have run, so they must not rely on subclass
        // fields.
        tableModel = initTableModel();
        table = new JABSTable(tableModel, initTableColumnModel());
        table.setSortingAllowed(sortingAllowed);
        // Overrides the single selection that JABSTable sets in its own constructor.
        table.setSelectionMode(multipleSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                : ListSelectionModel.SINGLE_SELECTION);
        // The buttons must exist before the standard list is read (it holds the button fields) and
        // before jbInit places the load buttons.
        createActionsAndButtons();
        ArrayList buttons = new ArrayList();
        ArrayList standard = getButtonsToolBarStandard();
        if (standard != null) {
            buttons.addAll(standard);
        }
        ArrayList special = getButtonsToolBarSpecial();
        if (special != null) {
            buttons.addAll(special);
        }
        toolBar.setFloatable(false);
        for (Object b : buttons) {
            toolBar.add((Component) b);
        }
        // Must run before jbInit, which adds addToolPanel to the header only when it is non-null
        // at that moment.
        createAddToolPanel();
        configureTable();
        this.showToolbar = showToolbar;
        this.showStatusBar = showStatusBar;
        jbInit();
        addListeners();
        // Runs last because it needs the table, the model and every button; it sets the first
        // enabled states before any data arrives.
        refreshStandardButtons();
    }

    /** Lays the panel out: title, toolbar and extra panel over the grid, the row counter under it. */
    protected void jbInit() {
        headerPanel.add(titleLabel, BorderLayout.NORTH);
        if (showToolbar) {
            headerPanel.add(toolBar, BorderLayout.CENTER);
        }
        if (addToolPanel != null) {
            headerPanel.add(addToolPanel, BorderLayout.SOUTH);
        }
        add(headerPanel, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        JPanel pages = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        pages.add(btnLoadMore);
        pages.add(btnLoadAll);
        btnLoadMore.setVisible(false);
        btnLoadAll.setVisible(false);
        south.add(statusLabel, BorderLayout.WEST);
        south.add(pages, BorderLayout.EAST);
        south.setVisible(showStatusBar);
        add(south, BorderLayout.SOUTH);
    }

    private void addListeners() {

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Waits for the final event of a drag or shift-selection, so the toolbar is
                // recomputed once per selection change rather than per intermediate step.
                if (!e.getValueIsAdjusting()) {
                    refreshToolbar();
                }
            }
        });
        tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                refreshStatusBar();
            }
        });
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double click opens the dialog only when Modify is enabled, so it obeys the
                // same rules as the button (modify or view mode is chosen by actionModify).
                if (e.getClickCount() == 2 && table.getSelectedRow() >= 0 && btnModify.isEnabled()) {
                    actionModify();
                }
            }
        });
    }

    public void addNotify() {
        super.addNotify();
        // Fills the grid only when it is empty, so removing the panel and adding it again does not
        // reload rows that are already there.
        if (populateOnOpen && tableModel.getRowCount() == 0) {
            populate();
        }
    }

    // ---------------------------------------------------------------- template methods

    /** The model of the grid. */
    protected abstract IABSTableModel initTableModel();

    /** The columns of the grid, by model index. */
    protected abstract TableColumnModel initTableColumnModel();

    /** The dialog that adds and edits a row (null when the grid has none). */
    protected abstract DataEntryFormIC createDataEntryDialog() throws Exception;

    /** The rows for these criteria. */
    public abstract Collection getCollection(SelectionCriteria conditions) throws Exception;

    /** Deletes the record with this id on the server. */
    public abstract void deleteRecord(long id) throws Exception;

    /** Sets the renderers and editors of the grid; nothing special by default. */
    protected void configureTable() {
        // Keeps the look-and-feel row height when it is larger, but never less than 18 pixels; an
        // override that replaces this method loses the minimum.
        table.setRowHeight(Math.max(table.getRowHeight(), 18));
    }

    /** Builds the panel under the toolbar (check boxes, filters); none by default. */
    protected void createAddToolPanel() {
        addToolPanel = null;
    }

    /** Creates the standard buttons and wires them to their actions. */
    protected void createActionsAndButtons() {
        // Each button's text and tooltip come from the resource key; keyCode 0 means no keyboard
        // shortcut.
        btnAdd = toolbarButton(new JABSButton(true), "btnAdd", "/obvatia/icons/add.gif", KeyEvent.VK_INSERT, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                actionAdd();
            }
        });
        btnModify = toolbarButton(new JABSButton(true), "btnModify", "/obvatia/icons/Modify.gif", KeyEvent.VK_F2, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                actionModify();
            }
        });
        btnDelete = toolbarButton(new JABSDeleteButton(true), "btnDelete", null, KeyEvent.VK_DELETE, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                actionDelete();
            }
        });
        btnDeleteAll = toolbarButton(new JABSButton(true), "btnDeleteAll", "/obvatia/icons/deleteall.gif", 0, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                actionDeleteAll();
            }
        });
        btnDuplicate = toolbarButton(new JABSDuplicateButton(true), "btnDuplicate", null, 0, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                actionDuplicate();
            }
        });
        btnRefresh = toolbarButton(new JABSButton(true), "btnRefresh", "/obvatia/icons/RefreshGrid.gif", KeyEvent.VK_F5, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                actionRefresh();
            }
        });
        btnPrint = toolbarButton(new JABSButton(true), "btnPrint", "/obvatia/icons/print.gif", 0, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                actionPrint();
            }
        });
        // The load buttons are not toolbar buttons: jbInit puts them at the right of the status
        // line, and refreshLoadButtons shows them only for a paged grid.
        btnLoadMore = new JABSButton(false);
        btnLoadMore.setText(tablePanelRes.getString("btnLoadMore"));
        btnLoadMore.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionLoadRows(false);
            }
        });
        btnLoadAll = new JABSButton(false);
        btnLoadAll.setText(tablePanelRes.getString("btnLoadAll"));
        btnLoadAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionLoadRows(true);
            }
        });
    }

    private JABSButton toolbarButton(JABSButton b, String key, String icon, int keyCode, AbstractAction action) {
        b.setText(tablePanelRes.getString(key));
        b.setToolTipText(tablePanelRes.getString(key));
        if (icon != null) {
            b.setIcon(ABSIconProvider.getInstance().getImageIcon(icon));
        }
        b.setTABTraverseable(false);
        b.setABSText();
        // A key code of 0 is passed as a null stroke, which linkActionToButton treats as a button
        // without a shortcut.
        linkActionToButton(action, b, keyCode == 0 ? null : KeyStroke.getKeyStroke(keyCode, 0));
        return b;
    }

    /** The standard buttons that the configuration asks for. */
    protected ArrayList getButtonsToolBarStandard() {
        // Only these six buttons are chosen here; btnDeleteAll is created but goes on the toolbar
        // only when a subclass adds it through getButtonsToolBarSpecial.
        ArrayList<JABSButton> list = new ArrayList<JABSButton>();
        if ((currentConfig & CFG_ADD) != 0) {
            list.add(btnAdd);
        }
        if ((currentConfig & CFG_MODIFY) != 0) {
            list.add(btnModify);
        }
        if ((currentConfig & CFG_DELETE) != 0) {
            list.add(btnDelete);
        }
        if ((currentConfig & CFG_DUPLICATE) != 0) {
            list.add(btnDuplicate);
        }
        if ((currentConfig & CFG_REFRESH) != 0) {
            list.add(btnRefresh);
        }
        if ((currentConfig & CFG_PRINT) != 0) {
            list.add(btnPrint);
        }
        return list;
    }

    /** The grid's own buttons after the standard ones; none by default. */
    protected ArrayList getButtonsToolBarSpecial() {
        return new ArrayList();
    }

    /** Runs the action on a click of the button and on the key stroke anywhere in the window. */
    public void linkActionToButton(Action action, JABSButton button, KeyStroke keyStroke) {
        button.addActionListener(action);
        if (keyStroke != null) {
            // The identity hash makes a distinct binding name per action object, so two buttons in
            // the same window do not overwrite each other's action map entry.
            String name = "absAction" + System.identityHashCode(action);
            // WHEN_IN_FOCUSED_WINDOW makes the shortcut work whichever component of the window has
            // the focus, as long as the button is in the window.
            button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, name);
            button.getActionMap().put(name, action);
        }
    }

    /** Enables the buttons for the access level and the selection. */
    protected void refreshToolbar() {
        refreshStandardButtons();
    }

    private void refreshStandardButtons() {
        // Adding, deleting and duplicating need full access, and modify turns into view without
        // it.
        boolean canChange = accessLevel == JABSPresentationObjectGeneric.ACCESS_FULL;
        boolean selected = table.getSelectedRow() >= 0;
        boolean editable = canChange && !parentInactive;
        btnAdd.setEnabled(editable && addAllowed);
        // Modify is enabled for any selected row because, without rights, it opens the row in view
        // mode; only its label changes below.
        btnModify.setEnabled(selected);
        btnModify.setText(tablePanelRes.getString(canChange && modifyAllowed ? "btnModify" : "btnView"));
        btnModify.setABSText();
        btnDelete.setEnabled(editable && deleteAllowed && selected);
        // Delete all needs rows but no selection; print is allowed on any non-empty grid, whatever
        // the access.
        btnDeleteAll.setEnabled(editable && deleteAllowed && tableModel.getRowCount() > 0);
        btnDuplicate.setEnabled(editable && addAllowed && selected);
        btnRefresh.setEnabled(true);
        btnPrint.setEnabled(tableModel.getRowCount() > 0);
    }

    /** With inactive true (the parent record is no longer active) nothing can be added or changed. */
    protected void adjustToolbarButtons(boolean inactive) {
        parentInactive = inactive;
        // With false the disabled buttons come back only on the next refreshStandardButtons, for
        // example after a selection change.
        if (inactive) {
            btnAdd.setEnabled(false);
            btnDelete.setEnabled(false);
            btnDeleteAll.setEnabled(false);
            btnDuplicate.setEnabled(false);
        }
    }

    public void setEnabledAddButton(boolean enabled) {
        btnAdd.setEnabled(enabled);
    }

    /** Enables the toolbar and the panel under it as a whole. */
    protected void setHeaderControlsEnabled(boolean enabled) {
        // Covers every toolbar component, the special buttons included, so nothing on the header
        // can start a second action while the dialog is open.
        for (Component c : toolBar.getComponents()) {
            c.setEnabled(enabled);
        }
        if (addToolPanel != null) {
            for (Component c : addToolPanel.getComponents()) {
                c.setEnabled(enabled);
            }
        }
        // On enable, the standard rules are reapplied instead of leaving every button on, so a
        // button that should be off (for example delete without a selection) stays off.
        if (enabled) {
            refreshToolbar();
        }
    }

    public JABSButton getAddButton() {
        return btnAdd;
    }

    public JABSButton getModifyButton() {
        return btnModify;
    }

    public JABSButton getDuplicateButton() {
        return btnDuplicate;
    }

    // ---------------------------------------------------------------- actions

    protected boolean actionsBeforeAdd() throws Exception {
        // Returns false without full access or without the add right, in which case actionAdd
        // silently does nothing.
        return accessLevel == JABSPresentationObjectGeneric.ACCESS_FULL && addAllowed;
    }

    /** Checks before the row is deleted; false keeps it. */
    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        return obj != null;
    }

    protected boolean actionsBeforeDuplicate() throws Exception {
        return table.getSelectedRow() >= 0;
    }

    /** Whether the grid may be refreshed now (not while the parent has unsaved changes). */
    protected boolean actionsBeforeRefresh() {
        return true;
    }

    /** After a delete: the toolbar follows the new selection. */
    protected void actionsAfterDelete() {
        refreshToolbar();
    }

    /** After a refresh: the toolbar follows the new rows. */
    protected void actionsAfterRefresh() {
        refreshToolbar();
    }

    public void actionAdd() {
        try {
            if (actionsBeforeAdd()) {
                openDialog(JABSPresentationObjectGeneric.MODE_ADD);
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    public void actionModify() {
        if (table.getSelectedRow() < 0) {
            return;
        }
        try {
            // Without full access or the modify right the same dialog opens in view mode, so a
            // double click still shows the record.
            openDialog(accessLevel == JABSPresentationObjectGeneric.ACCESS_FULL && modifyAllowed
                    ? JABSPresentationObjectGeneric.MODE_MODIFY : JABSPresentationObjectGeneric.MODE_VIEW);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    public void actionDuplicate() {
        try {
            if (actionsBeforeDuplicate()) {
                openDialog(JABSPresentationObjectGeneric.MODE_DUPLICATE);
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /**
     * Deletes the selected row after the user confirms: on the server first when the grid deletes
     * from the database, then from the grid.
     */
    public void actionDelete() {
        int viewRow = table.getSelectedRow();
        if (viewRow < 0) {
            return;
        }
        // The selection is a view row in sorted order; the model row is needed to find the record
        // and its id.
        int modelRow = table.convertViewRowToModelRow(viewRow);
        Object obj = tableModel.getObjectAt(modelRow);
        try {
            if (!actionsBeforeDelete(obj)) {
                return;
            }
            if (JOptionPane.showConfirmDialog(this, tablePanelRes.getString("msgConfirmDelete"),
                    tablePanelRes.getString("btnDelete"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            // The server delete runs before the row leaves the grid, so an exception from
            // deleteRecord is handled below and leaves the row shown.
            if (delFromDatabase) {
                deleteRecord(tableModel.getRowID(modelRow));
            }
            tableModel.removeRow(modelRow);
            // When deletes are kept for the parent's save, the parent is marked changed so that
            // its save carries the removal.
            if (parentPresentationObject != null && !delFromDatabase) {
                parentPresentationObject.setSomethingChanged(true);
            }
            // Selects the row that moved into the deleted position, or the new last row: deleting
            // view row 4 of 5 leaves 4 rows and selects row 3; an emptied grid selects nothing.
            int next = Math.min(viewRow, table.getRowCount() - 1);
            if (next >= 0) {
                table.setRowSelectionInterval(next, next);
            }
            actionsAfterDelete();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /** Deletes every row of the grid after the user confirms. */
    public void actionDeleteAll() {
        if (tableModel.getRowCount() == 0 || JOptionPane.showConfirmDialog(this,
                tablePanelRes.getString("msgConfirmDeleteAll"), tablePanelRes.getString("btnDeleteAll"),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            // Walks from the last row down so that removing a row does not shift the indexes of
            // rows not yet visited; rows refused by actionsBeforeDelete stay.
            for (int row = tableModel.getRowCount() - 1; row >= 0; row--) {
                if (!actionsBeforeDelete(tableModel.getObjectAt(row))) {
                    continue;
                }
                // An exception stops the loop; rows already deleted stay removed and the remaining
                // rows stay in the grid.
                if (delFromDatabase) {
                    deleteRecord(tableModel.getRowID(row));
                }
                tableModel.removeRow(row);
                if (parentPresentationObject != null && !delFromDatabase) {
                    parentPresentationObject.setSomethingChanged(true);
                }
            }
            actionsAfterDelete();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /** Reads the rows again. */
    public void actionRefresh() {
        if (!actionsBeforeRefresh()) {
            return;
        }
        // Reloads with the criteria of the last populate, not with empty ones.
        populateLastSelectionCriteria();
        actionsAfterRefresh();
    }

    /** Reads the rows again and selects the row that was selected. */
    public void actionRefreshGrid() {
        int selected = table.getSelectedRow();
        actionRefresh();
        if (selected >= 0 && table.getRowCount() > 0) {
            // Keeps the same view position, clamped to the new row count: row 7 selected and 5
            // rows after the reload selects row 4.
            int row = Math.min(selected, table.getRowCount() - 1);
            table.setRowSelectionInterval(row, row);
        }
    }

    /** Prints the grid with the header lines of getHeaderForPrint. */
    public void actionPrint() {
        try {
            StringBuilder header = new StringBuilder();
            ArrayList lines = getHeaderForPrint();
            if (lines != null) {
                for (Object line : lines) {
                    // Header lines are joined with three spaces into one heading line; with no
                    // lines the grid's title is printed instead.
                    header.append(line).append("   ");
                }
            }
            table.print(JTable.PrintMode.FIT_WIDTH,
                    new MessageFormat(header.length() > 0 ? header.toString().trim() : getTitle()),
                    new MessageFormat("{0}"));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /** The lines printed above the grid; the parent record by default. */
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        if (getParentObject() != null) {
            // The header row holds the grid title and the parent record's toString.
            header.add(new ABSPrintGridHeaderRow(getTitle(), null, getParentObject().toString()));
        }
        return header;
    }

    /** Opens the data-entry dialog in this mode (1 add, 2 modify, 3 view, 4 duplicate). */
    protected void openDialog(int mode) throws Exception {
        // canModify is always true here, so the mode is passed unchanged and the access level set
        // on the panel decides what the dialog allows.
        openDialogReadOnly(true, mode);
    }

    /** Opens the dialog from the selected row; in view mode when the record may not be changed. */
    protected void openDialogFromExistingRow(int mode) throws Exception {
        if (table.getSelectedRow() < 0) {
            return;
        }
        openDialogReadOnly(true, mode);
    }

    /** Opens the dialog; with canModify false any mode becomes view (3). */
    protected void openDialogReadOnly(boolean canModify, int mode) throws Exception {
        if (!canModify && mode != JABSPresentationObjectGeneric.MODE_VIEW) {
            // Example: canModify false turns MODE_MODIFY into MODE_VIEW, while MODE_ADD and
            // MODE_DUPLICATE open nothing at all.
            if (mode == JABSPresentationObjectGeneric.MODE_ADD || mode == JABSPresentationObjectGeneric.MODE_DUPLICATE) {
                return;
            }
            mode = JABSPresentationObjectGeneric.MODE_VIEW;
        }
        if (dataEntryDialog == null) {
            dataEntryDialog = createDataEntryDialog();
        }
        // A subclass that returns null has no dialog; every open then tries createDataEntryDialog
        // again and returns without doing anything.
        if (dataEntryDialog == null) {
            return;
        }
        // Stored before actionOpen so that code running while the dialog opens can read the mode
        // through getMode.
        this.mode = mode;
        dataEntryDialog.setAccessLevel(canModify ? accessLevel : JABSPresentationObjectGeneric.ACCESS_READ_ONLY);
        dataEntryDialog.actionOpen(mode, this, parentPresentationObject);
    }

    /** The dialog was opened: the grid waits for it. */
    public void dialogOpened() {
        setHeaderControlsEnabled(false);
    }

    /** The dialog was closed: the grid is usable again. */
    public void dialogClosed() {
        setHeaderControlsEnabled(true);
        table.requestFocusInWindow();
    }

    // ---------------------------------------------------------------- rows

    /** Fills the grid with the rows that getCollection gives without criteria. */
    public void populate() {
        populate((SelectionCriteria) null);
    }

    /** Fills the grid with the rows that getCollection gives for these criteria. */
    public void populate(SelectionCriteria sc) {
        // The criteria are stored before the fetch, so a failed getCollection still leaves them
        // for the next refresh.
        currentSelectionCriteria = sc;
        try {
            Collection rows = getCollection(sc);
            // A null collection clears the grid; otherwise the rows are copied into a list and
            // widened to the model's columns when they come from a data container.
            showRows(rows == null ? new ArrayList() : enlargeCollectionToFitModel(new ArrayList(rows)));
            refreshLoadButtons();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /** Shows these rows. */
    protected void showRows(ArrayList data) {
        tableModel.populate(data);
        // Reapplies the sorter's current sort columns to the new rows.
        table.sort();
        // The first row is selected only when nothing is selected, so the toolbar has a row to act
        // on.
        if (table.getRowCount() > 0 && table.getSelectedRow() < 0) {
            table.setRowSelectionInterval(0, 0);
        }
        refreshToolbar();
        refreshStatusBar();
    }

    /** Fills the grid again with the criteria of the last populate. */
    public void populateLastSelectionCriteria() {
        populateLastSelectionCriteriaFromDB();
    }

    /** Reads the rows of the last criteria from the server again. */
    public void populateLastSelectionCriteriaFromDB() {
        populate(currentSelectionCriteria);
    }

    /** Whether the model shows this column. */
    public boolean isColumnSuposeToShow(int col) {
        return tableModel.isColumnSuposeToShow(col);
    }

    /** Closes the data-entry dialog when it is open; false when it may not close. */
    public boolean actionCloseDataEntryDialog() {
        if (dataEntryDialog instanceof JDataEntryDialog && ((JDataEntryDialog) dataEntryDialog).isVisible()) {
            return ((JDataEntryDialog) dataEntryDialog).actionClose();
        }
        return true;
    }

    /** The criteria for getCollection: these, or new empty ones. */
    protected SelectionCriteria encapsulateIndexes(SelectionCriteria sc) {
        return sc != null ? sc : new SelectionCriteria();
    }

    public SelectionCriteria getCurrentSelectionCriteria() {
        return currentSelectionCriteria;
    }

    /** Fetches the next rows (or all rows) of the server-side data container. */
    protected void actionLoadRows(boolean all) {
        if (remoteDataContainer == null) {
            return;
        }
        try {
            ProxyAppServer proxy = ProxyAppServer.getInstance();
            // Starts from the rows already shown and appends chunks, so showRows gets the full
            // list.
            ArrayList data = new ArrayList(tableModel.getDataArray());
            do {
                // Each chunk is fetched with the visible columns and the current sort, so a
                // fetched row lines up with what enlargeCollectionToFitModel expects.
                Collection rows = proxy.getRows(remoteDataContainer.getUuid(), getFetchedColumnsSpecification(),
                        table.getSortedColumnsSpecification(), ABSSettings.getChunkSizeRowLoad());
                // An empty or null chunk ends the loop even when all was asked for.
                if (rows == null || rows.isEmpty()) {
                    break;
                }
                // With all true, chunks are fetched until the server reports the fetch done; with
                // false, one chunk only.
                data.addAll(enlargeCollectionToFitModel(new ArrayList(replaceDescriptionInCollection(rows))));
            } while (all && !proxy.isFetchAllDone(remoteDataContainer.getUuid()));
            showRows(data);
            refreshLoadButtons();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /** The rows fetched from the data container as the grid shows them: a grid that shows a code in words puts its words in. */
    protected Collection replaceDescriptionInCollection(Collection rows) throws Exception {
        return rows;
    }

    /** The model columns that the rows of the data container are fetched with: the visible ones. */
    protected String getFetchedColumnsSpecification() {
        return table.getVisibleColumnsSpecification();
    }

    /**
     * Puts each value of the rows fetched from the data container at its model column: a fetched row holds the
     * row's id and the values of the fetched columns in ascending order, and a null goes in for each column not
     * fetched, so that model column c stands at index c + 1.
     */
    protected ArrayList enlargeCollectionToFitModel(ArrayList dataArray) {
        // Rows from getCollection without a data container, or rows that are not lists, pass
        // through unchanged.
        if (remoteDataContainer == null || dataArray.isEmpty() || !(dataArray.get(0) instanceof ArrayList)) {
            return dataArray;
        }
        // Commas around the list and around each number keep column 1 from matching inside 10:
        // ",0,2,10," contains ",10," but not ",1,".
        String columns = "," + getFetchedColumnsSpecification().trim() + ",";
        for (Object row : dataArray) {
            for (int column = 0; column < tableModel.getColumnCount(); column++) {
                // Columns are visited in ascending order, so each earlier insertion has already
                // moved later values to their place: with fetched columns "0,2" and 4 model
                // columns, [id, v0, v2] becomes [id, v0, null, v2], then [id, v0, null, v2, null].
                if (columns.indexOf("," + column + ",") == -1) {
                    ((ArrayList) row).add(column + 1, null);
                }
            }
        }
        return dataArray;
    }

    private void refreshLoadButtons() {
        // A grid marked as having no data container never shows the load buttons, even when
        // remoteDataContainer is set.
        boolean paged = remoteDataContainer != null && !noRemoteDataContainer;
        boolean more = false;
        if (paged) {
            try {
                // If the server call fails, more stays false, so the buttons are shown but
                // disabled.
                more = !ProxyAppServer.getInstance().isFetchAllDone(remoteDataContainer.getUuid());
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
        btnLoadMore.setVisible(paged);
        btnLoadAll.setVisible(paged);
        btnLoadMore.setEnabled(more);
        btnLoadAll.setEnabled(more);
    }

    /** Rows fetched at once from a server-side data container. */
    public int getNumberOfRecordsPerPage() {
        // 0 tells the caller there is no paging; otherwise it is the chunk size used by
        // actionLoadRows.
        return noRemoteDataContainer ? 0 : ABSSettings.getChunkSizeRowLoad();
    }

    public boolean isNoRemoteDataContainer() {
        return noRemoteDataContainer;
    }

    public void setNoRemoteDataContainer(boolean noRemoteDataContainer) {
        this.noRemoteDataContainer = noRemoteDataContainer;
    }

    /** The record of the selected row (null when no row is selected or the row is not a record). */
    public Object getSelectedObject() {
        int row = table.getSelectedRow();
        return row < 0 ? null : tableModel.getObjectAt(table.convertViewRowToModelRow(row));
    }

    /** Stops the edit of a cell, throwing away what was typed. */
    public void cancelEditing() {
        if (table.isEditing()) {
            table.getCellEditor().cancelCellEditing();
        }
    }

    /** Adds a line under the grid with the totals of the numeric columns, drawn by this renderer. */
    public void addFooter(TableCellRenderer renderer, boolean visible) {
        if (footerTable != null) {
            footerTable.setVisible(visible);
            return;
        }
        // A one-row model whose columns line up with the grid's model, so the shared column model
        // below shows each total under its column.
        AbstractTableModel totals = new AbstractTableModel() {
            public int getRowCount() {
                return 1;
            }

            public int getColumnCount() {
                return tableModel.getColumnCount();
            }

            public Object getValueAt(int row, int col) {
                double sum = 0;
                boolean numeric = false;
                // The total is recomputed on every paint over all model rows; sort order does not
                // matter. Example: 2, null and 3.5 give 5.5; a column with no number at all gives
                // null.
                for (int r = 0; r < tableModel.getRowCount(); r++) {
                    Object v = tableModel.getValueAt(r, col);
                    if (v instanceof Number) {
                        sum += ((Number) v).doubleValue();
                        numeric = true;
                    }
                }
                return numeric ? Double.valueOf(sum) : null;
            }
        };
        // Sharing the grid's column model keeps the footer's widths and order in step when the
        // user resizes or moves columns.
        footerTable = new JTable(totals, table.getColumnModel());
        footerTable.setDefaultRenderer(Object.class, renderer);
        footerTable.setTableHeader(null);
        footerTable.setFocusable(false);
        footerTable.setRowSelectionAllowed(false);
        // The totals are not stored, so a repaint on every model change is enough to show the new
        // sums.
        tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                footerTable.repaint();
            }
        });
        // The footer goes to the top of the south panel built by jbInit, above the status line; it
        // relies on that panel being a JPanel with a BorderLayout.
        footerTable.setVisible(visible);
        ((JPanel) ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.SOUTH)).add(footerTable, BorderLayout.NORTH);
    }

    private void refreshStatusBar() {
        // A single space instead of an empty text keeps the label, and so the status line, at its
        // height.
        statusLabel.setText(displayCounterInStatusBar
                ? tablePanelRes.getString("lblRecords") + " " + tableModel.getRowCount() : " ");
    }

    // ---------------------------------------------------------------- accessors

    public JABSTable getTable() {
        return table;
    }

    public IABSTableModel getTableModel() {
        return tableModel;
    }

    public DataEntryFormIC getDataEntryFormIC() {
        return dataEntryDialog;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
        // Buttons follow the new level at once; no reload is needed.
        refreshStandardButtons();
    }

    /** The buttons that the user's group may use on the grid (add, modify, delete), within its access level. */
    public void setButtonRights(boolean addAllowed, boolean modifyAllowed, boolean deleteAllowed) {
        this.addAllowed = addAllowed;
        this.modifyAllowed = modifyAllowed;
        this.deleteAllowed = deleteAllowed;
        refreshStandardButtons();
    }

    /** The mode the data-entry dialog was last opened in. */
    public int getMode() {
        return mode;
    }

    /** With false a delete only takes the row out of the grid (the parent record's save stores it). */
    public void setDelFromDatabase(boolean delFromDatabase) {
        this.delFromDatabase = delFromDatabase;
    }

    public void setDisplayCounterInStatusBar(boolean display) {
        this.displayCounterInStatusBar = display;
        refreshStatusBar();
    }

    /** The record whose rows the grid shows: the one set, else the parent screen part's record. */
    public PersistentObject getParentObject() {
        // An explicitly set parent record wins; otherwise the record current at the time of the
        // call on the parent screen part is returned.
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

    /** The window the grid is shown in. */
    public JFrame getParentFrame() {
        Window w = SwingUtilities.getWindowAncestor(this);
        // Walks up the owner chain, so a grid inside a dialog returns the frame that owns the
        // dialog; null when there is no frame.
        while (w != null && !(w instanceof JFrame)) {
            w = w.getOwner();
        }
        return (JFrame) w;
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public String getTitle() {
        return titleLabel.getText();
    }

    public void setTitleFont(Font font) {
        titleLabel.setFont(font);
    }

    /** The title of the window that holds the grid (the form's name). */
    public String getFormName() {
        // Computed once and cached: a later change of the window title or of the grid title is not
        // seen.
        if (formName == null) {
            Window w = SwingUtilities.getWindowAncestor(this);
            if (w instanceof Frame) {
                formName = ((Frame) w).getTitle();
            } else if (w instanceof Dialog) {
                formName = ((Dialog) w).getTitle();
            } else {
                formName = getTitle();
            }
        }
        return formName;
    }

    /** Releases the grid and its dialog; false when the dialog may not close. */
    public boolean actionDestroy() {
        return actionDestroy(false);
    }

    /** Releases the grid's dialog (kept for reuse with poolJPO) and the rows. */
    public boolean actionDestroy(boolean poolJPO) {
        if (dataEntryDialog instanceof JDataEntryDialog) {
            JDataEntryDialog dialog = (JDataEntryDialog) dataEntryDialog;
            // A visible dialog must agree to close first; a refusal aborts the destroy and keeps
            // everything as it was.
            if (dialog.isVisible() && !dialog.actionClose()) {
                return false;
            }
        }
        // With poolJPO the dialog object is kept for the next open; otherwise it is destroyed and
        // dropped, so a later open creates a new one.
        if (dataEntryDialog != null && !poolJPO) {
            if (!dataEntryDialog.actionDestroy()) {
                return false;
            }
            dataEntryDialog = null;
        }
        // The rows are cleared in both cases once the dialog no longer objects.
        tableModel.removeAllRows();
        return true;
    }
}
