package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.bl.delivery.RouteStop;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JCustomer;
import obvatia.models.delivery.DeliverySchemesPerStopTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class represents the Delivery schemes per stop table.
 */

public class DeliverySchemesPerStopTable extends JABSTablePanel
        implements ListSelectionListener, ActionListener {

    /** The resources. */
    private ABSResourceBundle res;

    /** The button to move stop. */
    private JABSButton btnMove;

    /** The customer. */
    private Customer customer;

    /** The show inactive routes with color flag. */
    private boolean showInactiveRoutesWithColor = false;

    /** The cached data. */
    private ArrayList cachedData;

    /** The previous customer's ID. */
    private long prevCustomerId;

    /** The route optics module availbility. */
    private boolean hasRouteOpticsModule;

    /** The "only show active" check box. */
    private JCheckBox cbOnlyShowActive;

    /** The "this a customer screen" flag. */
    private boolean fromCustomerScreen;

    /** The delivery schemes change flag. */
    private boolean deliverySchemesChange = false;

    /** The AMM database flag. **/
    private boolean isAMM;



    /**
     * Constructor.
     *
     * @param parentDataEntryForm the parent data entry form
     */
    public DeliverySchemesPerStopTable(JCustomer parentDataEntryForm) {
        // Delegates with the config value 102 and fromCustomerScreen false.
        this(parentDataEntryForm, 102);
    }


    /**
     * Constructor.
     *
     * @param parentDataEntryForm the parent data entry form
     * @param inactiveRoutesWithColor the inactive routes color flag
     * @param fromCustomerScreen the "this a customer screen" flag
     */
    public DeliverySchemesPerStopTable(JCustomer parentDataEntryForm, boolean inactiveRoutesWithColor, boolean fromCustomerScreen) {
        // The colour flag is set after delegation, so it is still false while the delegated
        // constructors run.
        this(parentDataEntryForm, 102, fromCustomerScreen);
        showInactiveRoutesWithColor = inactiveRoutesWithColor;
    }


    /**
     * Constructor.
     *
     * @param parentDataEntryForm the parent data entry form
     * @param inactiveRoutesWithColor the inactive routes color flag
     */
    public DeliverySchemesPerStopTable(JCustomer parentDataEntryForm, boolean inactiveRoutesWithColor) {
        this(parentDataEntryForm, inactiveRoutesWithColor, false);
    }


    /**
     * Constructor.
     *
     * @param parentDataEntryForm the parent data entry form
     * @param config the custom configuration options
     */
    public DeliverySchemesPerStopTable(JCustomer parentDataEntryForm, int config) {
        this(parentDataEntryForm, config, false);
    }


    /**
     * Constructor.
     *
     * @param parentDataEntryForm the parent data entry form
     * @param config the custom configuration options
     * @param fromCustomerScreen the "this a customer screen" flag
     */
    public DeliverySchemesPerStopTable(JCustomer parentDataEntryForm, int config, boolean fromCustomerScreen) {
        // The super constructor builds the toolbar and the extra tool panel, which assigns res,
        // btnMove and cbOnlyShowActive before the rest of this body runs.
        super(false, config);
        this.fromCustomerScreen = fromCustomerScreen;
        // res is assigned only in getButtonsToolBarSpecial, so this line relies on the super
        // constructor having already built the toolbar; otherwise res is still null here.
        setTitle(res.getString("Route_Stops"));
        // Without a parent form the table gets access level 1; only level 0 enables delete, move
        // and the coloured rendering.
        if (parentDataEntryForm == null)
            setAccessLevel(JABSPresentationObjectGeneric.ACCESS_READ_ONLY);
        else
            setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
        setDisplayCounterInStatusBar(false);
        // Selection changes drive enableMoveRouteButton through valueChanged.
        table.getSelectionModel().addListSelectionListener(this);

        // check for RouteOptics module
        hasRouteOpticsModule = false;

        try {
            // Any failure of the module lookup is only logged and treated as the module being
            // absent.
            hasRouteOpticsModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEOPTTCS");
        } catch (Exception ex) {

            ExceptionHandler.handleWithLogOnly(ex, "");
            hasRouteOpticsModule = false;
        }

        // On the customer screen the module is always ignored, so move, delete and colouring
        // depend only on the access level.
        if (fromCustomerScreen) {
            hasRouteOpticsModule = false;
        }

        // check for AMM database
        isAMM = false;

        try {
            // Unlike the module check, a failure here is passed to ExceptionHandler.handle, and
            // the flag stays false.
            isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        }
        catch (Exception ex) {

            ExceptionHandler.handle(ex);
            isAMM = false;
        }

        // For the AMM database, the F2 key-release binding is removed from the modify button's
        // focused-window input map, so F2 no longer triggers modify. The null check covers a
        // toolbar built without that button.
        if (isAMM && (btnModify != null)) {

            (btnModify.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW))
                .remove(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true));
        }
    }


    /**
     * When parent dialog is closed, the parent should refresh the delivery grids.
     */
    public void dialogClosed() {

        super.dialogClosed();
        // The parent is cast to JCustomer, which holds because every constructor takes a
        // JCustomer.
        if (this.getParentPresentationObject() != null)
        ((JCustomer)this.getParentPresentationObject()).refreshDeliveryGrids(true, false);
    }


    /**
     * Gets the value of the "this is from master account" flag.
     *
     * @return the value of the "this is from master account" flag
     */
    public boolean isFromMasterAccount() {
        // Always false, so getButtonsToolBarSpecial always creates the move button.
        return false;
    }



    /**
     * The selection value has changed.
     *
     * @param e the <code>ListSelectionEvent</code>
     */
    public void valueChanged(ListSelectionEvent e) {

        // Ignores intermediate events while a selection drag is in progress, so the button is
        // updated once per settled selection.
        if (e.getValueIsAdjusting()) return;
        enableMoveRouteButton();
    }


    /**
     * Enable the "move route" button.
     */
    private void enableMoveRouteButton() {

        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {

            if (btnMove != null) {
                btnMove.setEnabled(false);
            }
            return;
        }
        // Only access level 0 counts as full access.
        boolean fullAccess = (getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL);
        int modelRow = table.convertViewRowToModelRow(selectedRow);
        // Returns without touching the button, so it keeps its previous enabled state.
        if(modelRow == -1) return;
        DeliverySchemesPerStop dsps = (DeliverySchemesPerStop)tableModel.getObjectAt(modelRow);
        if (btnMove != null) {

            // Move is disabled when the row has no object, when the stop's inactive date is today
            // or earlier, or when RouteOptics is present. A future inactive date still allows a
            // move.
            if (dsps == null || (dsps.getRouteStop().getInactiveDate() != null && ABSUtil.compareSQLDates(
                dsps.getRouteStop().getInactiveDate(), new Date(System.currentTimeMillis())) <= 0)
                || hasRouteOpticsModule) {

                btnMove.setEnabled(false);
            }
            else {
                btnMove.setEnabled(fullAccess);
            }
        }
    }


    /**
     * Invoked when an action occurs.
     *
     * @param e the <code>ActionEvent</code>
     */
    public void actionPerformed(ActionEvent e) {

        try {

            // With no selection, getSelectedRow gives -1; this relies on the conversion also
            // returning -1 in that case.
            int modelRow = table.convertViewRowToModelRow(table.getSelectedRow());
            if (modelRow == -1) return;
            DeliverySchemesPerStop dsps = (DeliverySchemesPerStop)tableModel.getObjectAt(modelRow);
            // The row's day and delivery scheme are copied onto the stop's route before the dialog
            // opens, so the dialog sees the route as it appears in this row.
            dsps.getRouteStop().getRoute().setDrivingDay(dsps.getDay());
            dsps.getRouteStop().getRoute().setDeliveryScheme(dsps.getDeliveryscheme());
            // A stop that already has a moved-to stop with a positive ID cannot be moved again.
            // The target stop is loaded only to name its stop and route number in the error
            // message.
            if (dsps.getRouteStop().getMovedRouteStop() != null && dsps.getRouteStop().getMovedRouteStop().getID() > 0) {

                RouteStop rs = (RouteStop)ProxyAppServer.getInstance().getHelperMgr().genericLoad(dsps.getRouteStop().getMovedRouteStop().getID(), RouteStop.class);
                String message = res.getString("msgTheStopHasAlreadyBeenMoved")+" "+
                    rs.getStopNumber()+" "+res.getString("msgOfRoute")+" "+
                    rs.getRoute().getRouteNumber()+" "+res.getString("msgSoItCannotBeMovedOnceMore");
                JOptionPane.showMessageDialog(null, message, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The dialog is only constructed here; its effect on the grids comes through
            // dialogClosed, which asks the parent to refresh.
            new MoveStopDialog(getParentFrame(), customer,
                dsps.getRouteStop(), (JCustomer)getParentPresentationObject());
        }
        catch (Exception ex) {

            // Any failure, including a load error for the moved stop, ends in an error dialog
            // rather than propagating.
            ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
        }
    }


    /**
     * Gets the header for the printing.
     *
     * @return the header for the printing
     */
    public ArrayList getHeaderForPrint() {

        ArrayList header = new ArrayList();
        // Without a customer, the print header is an empty list.
        if (customer != null) {
            header.add(new ABSPrintGridHeaderRow(res.getString("Customer"),
                Long.valueOf(customer.getNumber()), customer.getName()));
        }
        return header;
    }


    /**
     * Populates the customer data in the dialog.
     *
     * @param customer the customer whose data to populate the dialog.
     */
    public void populate(Customer customer) {

        // The customer must be set before populate, because getCollection reads it.
        this.customer = customer;
        populate();
        refreshToolbar();
    }


    /**
     * Gets the collection for the table.

     * @param conditions the <code>SelectionCriteria</code> object holding the search conditions
     *
     * @return the collection for the table
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception {

        // Returns null for no customer or a customer without a positive ID, and leaves cachedData
        // and prevCustomerId unchanged.
        if (customer != null && customer.getID() > 0) {

            // cbOnlyShowActive must already exist; createAddToolPanel creates it during
            // construction.
            cachedData =
                ProxyAppServer.getInstance().getDeliveryMgr().geAllDeliverySchemesPerStop(
                    customer.getID(), false, cbOnlyShowActive.isSelected());
            // prevCustomerId records which customer cachedData belongs to. Loading also resets the
            // change flag.
            prevCustomerId = customer.getID();
            setDeliverySchemesChange(false);
            // The raw list stays in cachedData, so ticking "only show active" again can filter it
            // without another server call.
            if (!cbOnlyShowActive.isSelected()) return cachedData;
            return transformCollection(cachedData);
        }
        return null;
    }


    /**
     * The private helper method.
     *
     * @param rsList the raw list to filter
     *
     * @return the filtered list
     */
    private ArrayList filterActiveRouteStops(ArrayList rsList) {

        // Keeps entries whose stop is active now, preserving their order.
        if (rsList == null) return null;
        ArrayList newRsList = new ArrayList();
        for (DeliverySchemesPerStop dsps : (ArrayList<DeliverySchemesPerStop>)rsList) {

            if (dsps.getRouteStop().isActive()) newRsList.add(dsps);
        }
        return newRsList;
    }


    /**
     * Keeps the active entries; without any, the entries with the earliest future active date.
     *
     * @param data the list to transform
     *
     * @return a thransformed list
     */
    public ArrayList transformCollection(ArrayList data) {

        // Returns null for null input, and also when there is neither an active nor a
        // future-active entry, so an empty table gets null rather than an empty list.
        if (data == null) return null;
        ArrayList newDataActive = new ArrayList();
        ArrayList newDataFutureActive = new ArrayList();
        Iterator it = data.iterator();
        DeliverySchemesPerStop dsps = null;
        boolean foundActive = false;
        while (it.hasNext()) {

            dsps = (DeliverySchemesPerStop) it.next();
            RouteStop rs = dsps.getRouteStop();
            // An entry may land in both lists; the active list wins as soon as it has any entry.
            if (rs.isActive()) {
                foundActive = true;
                newDataActive.add(dsps);
            }
            if (rs.isActiveFuture()) {
                newDataFutureActive.add(dsps);
            }
        }
        // Example: with no active stops and future stops starting on day 5, day 5 and day 9, the
        // sort puts the two day 5 entries first and only those are returned.
        if (foundActive) {
            return newDataActive;
        }
        else if (newDataFutureActive.size() == 1) {
            return newDataFutureActive;
        }
        else if (newDataFutureActive.size() > 1) {
            // The sort is in place on the local list; data keeps its order.
            Collections.sort(newDataFutureActive, new MyComparator());
            return getFirstFutureRS(newDataFutureActive);
        }
        return null;
    }


    /**
     * The private helper method.
     *
     * @see <code>MyComparator</code>
     *
     * @param a the array sorted by active date
     *
     * @return the entries sharing the first future active date
     */
    private ArrayList getFirstFutureRS(ArrayList a) {

        // Requires a non-empty list sorted by active date. It collects the leading run of entries
        // whose date equals the first entry's date and stops at the first different date.
        ArrayList result = new ArrayList();
        DeliverySchemesPerStop ds = null;
        ds = (DeliverySchemesPerStop) a.get(0);
        result.add(ds);
        int i = 1;
        while (i < a.size()
            && ABSUtil.compareSQLDates(ds.getRouteStop().getActiveDate(), ((DeliverySchemesPerStop) a.get(i))
            .getRouteStop().getActiveDate()) == 0) {
            result.add(a.get(i));
            i++;
        }
        return result;
    }


    /**
     * Implementation of the abstract "actionsBeforeDelete" method.
     *
     * @param o the <code>DeliverySchemesPerStop</code> object to delete
     *
     * @return true if the deletion can continue
     */
    protected boolean actionsBeforeDelete(Object o) throws Exception {

        DeliverySchemesPerStop dsps = (DeliverySchemesPerStop)o;
        // A result of 1 means deletion needs a confirmation; any other value passes straight on.
        // customer must be set here, or this throws.
        int ret = ProxyAppServer.getInstance().getDeliveryMgr().canDeleteRouteStop(
            customer.getID(), dsps.getID(), dsps.getDay().getID());
        if (ret == 1) {

            int option = JOptionPane.showConfirmDialog(this, res.getString("msgCleanStandards"),
                    res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            // Declining, or closing the dialog, cancels the delete.
            if (option != JOptionPane.YES_OPTION) {
                return false;
            }
        }

        // see if it is a return route stop
        RouteStop foundRS = null;
        // The stop's customer is replaced with an ID-only customer before the lookup, and that
        // change stays on the row object.
        dsps.getRouteStop().setCustomer(new Customer(customer.getID()));
        foundRS = ProxyAppServer.getInstance().getDeliveryMgr().getRouteStopForReturnRoute(dsps.getRouteStop());
        // A matching return-route stop only produces a warning; the delete still goes ahead.
        if (foundRS != null) {

            JOptionPane.showMessageDialog(this, res.getString("msgReturnRoute") + " " +
                foundRS.getRoute().getRouteNumber() + " " + res.getString("msgStop") + " "+
                foundRS.getStopNumber() + ".\n" + res.getString("msgReturnRoute3"),
                res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
        }

        return true;
    }


    /**
     * Delete the record.
     *
     * @param id the ID used to identify the record to be deleted
     */
    public void deleteRecord(long id) throws Exception {

        // The default does not refresh the parent grids.
        deleteRecord(id, false);
    }


    /**
     * Delete the record.
     *
     * @param id the ID used to identify the record to be deleted
     * @param refreshDeliveryGrids the "refresh delivery grids" flag
     */
    public void deleteRecord(long id, boolean refreshDeliveryGrids) throws Exception {

        ProxyAppServer.getInstance().getDeliveryMgr().deleteRouteStop(id);
        // The parent cast needs a JCustomer parent; a null parent throws here.
        if (refreshDeliveryGrids) {
            ((JCustomer) getParentPresentationObject()).refreshDeliveryGrids(true, false);
        }
    }


    /**
     * Implementation of the abstract factory method.
     *
     * @return the new data entry form
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {

        // The dialog shares this table's model and access level.
        return new DeliverySchemesPerStopDialog(this, getAccessLevel(), tableModel);
    }


    /**
     * Implementation of the required method.
     *
     * @return the new table model
     */
    protected IABSTableModel initTableModel() {

        return new DeliverySchemesPerStopTableModel();
    }


    /**
     * Implementation of the required method.
     *
     * @return the new table column model
     */
    protected TableColumnModel initTableColumnModel() {

        TableColumnModel tcm = new DefaultTableColumnModel();
        // Each column takes a model index and a width, so the grid shows model columns 1, 2, 4, 10
        // and 12 in that order.
        tcm.addColumn(new TableColumn(
            1, 90));
        tcm.addColumn(new TableColumn(
            2, 100));
        tcm.addColumn(new TableColumn(
            4, 75));
        tcm.addColumn(new TableColumn(
            10, 100));
        tcm.addColumn(new TableColumn(
            12, 75));

        return tcm;
    }


    /**
     * Gets the buttons list for the toolbar.
     *
     * @return the buttons list for the toolbar
     */
    protected ArrayList getButtonsToolBarSpecial() {

        // res is loaded here because this method runs inside the super constructor, before
        // anything else in this class can load it.
        res = ABSResourceBundle.getBundle("Route_Res");
        if (isFromMasterAccount()) return null;

        ArrayList tbList = new ArrayList();
        btnMove = new JABSButton(true);
        btnMove.setText(res.getString("btnMove_Text"));
        btnMove.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveStop.gif"));
        btnMove.setToolTipText(res.getString("btnMove_Text"));
        btnMove.addActionListener(this);
        // The button starts disabled until a row is selected.
        btnMove.setEnabled(false);
        tbList.add(btnMove);
        return tbList;
    }


    /**
     * Implementation of the abstract "openDialog" method.
     *
     * @param mode the current mode
     */
    protected void openDialog(int mode) throws Exception {

        // The read-only flag passed is the inverse of hasRouteOpticsModule.
        super.openDialogReadOnly(!hasRouteOpticsModule, mode);
    }


    /**
     * Refreshes toolbar after new data has been populated to the parent dialog.
     */
    protected void refreshToolbar() {

        // The base refresh runs first, so the delete and move settings below override whatever it
        // set.
        super.refreshToolbar();

        if (getParentPresentationObject() != null) {
            // A parent in mode 3 downgrades full access to read-only. This class never raises the
            // level back, so the downgrade lasts for the table's lifetime.
            if (getParentPresentationObject().getMode() == JABSPresentationObjectGeneric.MODE_VIEW
                && getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL) {
                // parent in mode 3: the route stops become read-only
                setAccessLevel(JABSPresentationObjectGeneric.ACCESS_READ_ONLY);
            }
        }

        boolean fullAccess = (getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL);
        if (btnDelete != null) {

            // Delete is allowed only with full access and without RouteOptics.
            btnDelete.setEnabled(!hasRouteOpticsModule && fullAccess);
        }
        enableMoveRouteButton();

        // Passes true when the toolbar should be restricted, that is with RouteOptics or without
        // full access.
        adjustToolbarButtons(hasRouteOpticsModule || !fullAccess);
    }


    /**
     * Creates addional tool button panel
     * and adds it to the tool button panel.
     *
     */
    protected void createAddToolPanel() {

        // Uses res, so it also depends on getButtonsToolBarSpecial having run first.
        addToolPanel = new JPanel();
        cbOnlyShowActive = new JCheckBox(res.getString("cbOnly_show_active"));
        cbOnlyShowActive.addItemListener(new OnlyActiveCheckBoxListener());
        addToolPanel.add(cbOnlyShowActive);
        cbOnlyShowActive.setEnabled(true);
        // Selecting it here fires the item listener, so the first load may already go through the
        // filtered path.
        cbOnlyShowActive.setSelected(true);
    }


    /**
     * Configure table.
     */
    protected void configureTable() {

        // Column 4 gets no custom renderer and keeps the default rendering.
        table.setCellRenderer(0, new MyDayCodeCellRenderer());
        table.setCellRenderer(1, new MyDayDescriptionCellRenderer());
        table.setCellRenderer(2, new MyColorCellRenderer());
        table.setCellRenderer(3, new MyColorCellRenderer());
        table.setCellRenderer(5, new MyContactPersonCellRenderer());
        table.setCellRenderer(6, new MyContactPersonCellRenderer());
    }


    /**
     * Orders the entries by the active date of their route stop.
     */
    private static class MyComparator implements Comparator {

        /**
         * Compares the active dates of the route stops.
         *
         * @param o1 the first <code>DeliverySchemesPerStop</code>
         * @param o2 the second <code>DeliverySchemesPerStop</code>
         *
         * @return the result of the date comparison
         */
        public int compare(Object o1, Object o2) {

            // Ties keep their relative order, because Collections.sort is stable.
            return ABSUtil.compareSQLDates(((DeliverySchemesPerStop) o1).getRouteStop().getActiveDate(),
                ((DeliverySchemesPerStop) o2).getRouteStop().getActiveDate());
        }
    }


    /**
     * The renderer class.
     */
    private class MyContactPersonCellRenderer extends MultiLineHeaderRenderer {


        /**
         * The <code>getTableCellRendererComponent</code> method.
         *
         * @param table the task table
         * @param value the object to populate the comps
         * @param isSelected the "is selectedc" flag
         * @param hasFocus the "has focus" flag
         * @param row the row number to populate the comps
         * @param column the column number to populate the comps
         *
         * @return the component
         */
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {

            // The base renderer is called first so the panel's label exists before its text is
            // overwritten.
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            int modelRow = table.convertRowIndexToModel(row);
            int modelCol = table.convertColumnIndexToModel(column);

            JLabel lblCellLine;
            if (comp instanceof JPanel) {
                // Both contact values are read for every cell; only the one matching the model
                // column is shown.
                String cp1 = (String) tableModel.getValueAt(modelRow, DeliverySchemesPerStopTableModel.COLUMN_CONTACT_PERSON);
                String cp2 = (String) tableModel.getValueAt(modelRow, DeliverySchemesPerStopTableModel.COLUMN_CONTACT_PERSON_2);
                lblCellLine = (JLabel) ((JPanel) comp).getComponent(0);
                if (modelCol == DeliverySchemesPerStopTableModel.COLUMN_CONTACT_PERSON) {
                    lblCellLine.setText(cp1);
                    lblCellLine.setToolTipText(cp1);
                } else if (modelCol == DeliverySchemesPerStopTableModel.COLUMN_CONTACT_PERSON_2) {
                    lblCellLine.setText(cp2);
                    lblCellLine.setToolTipText(cp2);
                }
            }

            // With RouteOptics or limited access the text stays but no status colours are applied.
            if (hasRouteOpticsModule || (getAccessLevel() != 0)) {
                return this;
            }

            RouteStop rs = ((DeliverySchemesPerStop)((DeliverySchemesPerStopTableModel)tableModel)
                .getObjectAt(modelRow)).getRouteStop();

            // Foreground follows the stop's active state and the selection.
            Color fg = Codes.COLOR_NORMAL_FG;
            if (rs.isActive()) {
                if (isSelected) {
                    fg = Codes.COLOR_ACTIVE_SELECTED_FG;
                }
                else {
                    fg = Codes.COLOR_ACTIVE_FG;
                }
            }
            else {

                if (isSelected) {
                    fg = Codes.COLOR_INACTIVE_SELECTED_FG;
                }
                else {
                    fg = Codes.COLOR_INACTIVE_FG;
                    // Only the unselected inactive case recolours the panel's child components as
                    // well.
                    if (comp instanceof JPanel) {
                        for (Component c : ((JPanel) comp).getComponents()) {
                            c.setForeground(fg);
                        }
                    }
                }
            }

            // With the colour flag set, an inactive stop's route number gets the upcoming colour
            // instead of the inactive colour.
            if (showInactiveRoutesWithColor && modelCol == DeliverySchemesPerStopTableModel.COLUMN_ROUTE_NUMBER) {
                if (!rs.isActive()) {
                    DeliverySchemesPerStop dps = ((DeliverySchemesPerStop)
                        ((DeliverySchemesPerStopTableModel)tableModel).getObjectAt(modelRow));
                    if (dps != null) {
                        if (isSelected) {
                            fg = Codes.COLOR_UPCOMING_SELECTED_FG;
                        }
                        else {
                            fg = Codes.COLOR_UPCOMING_FG;
                        }
                    }
                }
            }
            comp.setForeground(fg);
            return this;
        }
    }


    /**
     * The renderer class.
     */
    private class MyColorCellRenderer extends MultiLineHeaderRenderer {

        /**
         * The <code>getTableCellRendererComponent</code> method.
         *
         * @param table the task table
         * @param value the object to populate the comps
         * @param isSelected the "is selectedc" flag
         * @param hasFocus the "has focus" flag
         * @param row the row number to populate the comps
         * @param column the column number to populate the comps
         *
         * @return the component
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            int modelRow = table.convertRowIndexToModel(row);
            int modelCol = table.convertColumnIndexToModel(column);

            // Same early exit as the contact renderer: default colours without full access or with
            // RouteOptics.
            if (hasRouteOpticsModule || (getAccessLevel() != 0)) {
                return this;
            }

            RouteStop rs = ((DeliverySchemesPerStop)((DeliverySchemesPerStopTableModel)tableModel)
                .getObjectAt(modelRow)).getRouteStop();

            Color fg = Codes.COLOR_NORMAL_FG;
            if (rs.isActive()) {
                if (isSelected) {
                    fg = Codes.COLOR_ACTIVE_SELECTED_FG;
                }
                else {
                    fg = Codes.COLOR_ACTIVE_FG;
                }
            }
            else {
                if (isSelected) {
                    fg = Codes.COLOR_INACTIVE_SELECTED_FG;
                }
                else {
                    fg = Codes.COLOR_INACTIVE_FG;
                }
            }
            // The upcoming colour applies only to the route number column, and only when the
            // colour flag is set.
            if (showInactiveRoutesWithColor && modelCol
                == DeliverySchemesPerStopTableModel.COLUMN_ROUTE_NUMBER) {

                if (!rs.isActive()) {

                    DeliverySchemesPerStop dps =
                        ((DeliverySchemesPerStop)((DeliverySchemesPerStopTableModel)tableModel)
                        .getObjectAt(modelRow));
                    if (dps != null) {
                        if (isSelected) {
                            fg = Codes.COLOR_UPCOMING_SELECTED_FG;
                        }
                        else {
                            fg = Codes.COLOR_UPCOMING_FG;
                        }
                    }
                }
            }
            comp.setForeground(fg);
            return this;
        }
    }


    /**
     * The "only show active" listener class.
     */
    private class OnlyActiveCheckBoxListener implements ItemListener {

        /**
         * Invoked when an item is selected or deselected.
         *
         * @param e the <code>ItemEvent</code>
         */
        public void itemStateChanged(ItemEvent e) {

            execute();
        }


        /**
         * Executes the load.
         */
        private void execute() {

            // The reload or filter runs in a SwingWorker so the item event returns at once.
            SwingWorker worker = new SwingWorker() {

                /**
                 * Computes the value.
                 *
                 * @return the value
                 */
                public Object construct() {

                    try {

                        // Ticking the box filters the cached list locally; unticking it reloads
                        // the full list from the server.
                        if (cbOnlyShowActive.isSelected()) {

                            filterCachedCollection();
                        }
                        else {

                            doPlainLoad();
                        }
                    }
                    catch (Exception ex) {

                        // Load errors are reported in a dialog and the table stays cleared.
                        ExceptionHandler.handleWithDialog(ex);
                    }
                    return null;
                }
            };
            worker.start();
        }


        /**
         * Performs the load.
         */
        protected void doPlainLoad() throws Exception {

            // The list is read on this thread; the model is cleared, repopulated and remapped in
            // that order on the event thread, which the renderers read it on, so buildMap sees only
            // the new rows.
            ArrayList data = (ArrayList) getCollection(null);
            SwingUtilities.invokeAndWait(() -> {
                tableModel.clear();
                tableModel.populate(data);
                tableModel.buildMap();
                MainFrame.endWait();

                refreshToolbar();
            });
            if (table == null) return;
            if (tableModel.getRowCount() > 0) {

                // Row 0 is selected, then after a half-second pause the selection is cleared and
                // set again. Clearing guarantees a fresh selection event, so valueChanged updates
                // the move button even when row 0 was already selected.
                SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
                try

                {

                    Thread.sleep(500);
                }
                catch (InterruptedException ex) {
                }
                ListSelectionModel lsm = table.getSelectionModel();
                SwingUtilities.invokeAndWait(() -> {
                    lsm.clearSelection();
                    lsm.setSelectionInterval(0, 0);
                });
            }
        }


        /**
         * Performs the data filtering.
         */
        protected void filterCachedCollection() throws Exception {

            // Filters cachedData without a server call, on the event thread as in doPlainLoad. If
            // nothing has been loaded yet, cachedData is null and the table is populated with null.
            SwingUtilities.invokeAndWait(() -> {
                tableModel.clear();
                tableModel.populate(transformCollection(cachedData));
                tableModel.buildMap();
                MainFrame.endWait();

                refreshToolbar();
            });
            if (table == null) return;
            if (tableModel.getRowCount() > 0) {

                // The same reselection of row 0 as in doPlainLoad, so the move button reflects the
                // first filtered row.
                SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
                try

                {

                    Thread.sleep(500);
                }
                catch (InterruptedException ex) {
                }
                ListSelectionModel lsm = table.getSelectionModel();
                SwingUtilities.invokeAndWait(() -> {
                    lsm.clearSelection();
                    lsm.setSelectionInterval(0, 0);
                });
            }
        }
    }


    /**
     * The private renderer class.
     */
    private class MyDayCodeCellRenderer extends MultiLineHeaderRenderer {

        /**
         * Returns the default cell renderer for this table.
         *
         * @param table the task table
         * @param value the object to populate the comps
         * @param isSelected the "is selectedc" flag
         * @param hasFocus the "has focus" flag
         * @param row the row number to populate the comps
         * @param column the column number to populate the comps
         *
         * @return the component
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            int modelRow = table.convertRowIndexToModel(row);

            // Day code cells get status colours only with full access and without RouteOptics.
            if (hasRouteOpticsModule || getAccessLevel() != 0) {
                return this;
            }
            RouteStop rs = ((DeliverySchemesPerStop)((DeliverySchemesPerStopTableModel)tableModel)
                .getObjectAt(modelRow)).getRouteStop();

            Color fg = Codes.COLOR_NORMAL_FG;
            if (rs.isActive()) {
                if (isSelected) {
                    fg = Codes.COLOR_ACTIVE_SELECTED_FG;
                }
                else {
                    fg = Codes.COLOR_ACTIVE_FG;
                }
            }
            else {
                if (isSelected) {
                    fg = Codes.COLOR_INACTIVE_SELECTED_FG;
                }
                else {
                    fg = Codes.COLOR_INACTIVE_FG;
                }
            }
            comp.setForeground(fg);
            return this;
        }
    }


    /**
     * The private renderer class.
     */
    private class MyDayDescriptionCellRenderer extends MultiLineHeaderRenderer {

        /**
         * Returns the default cell renderer for this table.
         *
         * @param table the task table
         * @param value the object to populate the comps
         * @param isSelected the "is selectedc" flag
         * @param hasFocus the "has focus" flag
         * @param row the row number to populate the comps
         * @param column the column number to populate the comps
         *
         * @return the component
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            int modelRow = table.convertRowIndexToModel(row);

            // Same colouring rule as the day code column.
            if (hasRouteOpticsModule || getAccessLevel() != 0) {
                return this;
            }
            RouteStop rs = ((DeliverySchemesPerStop)((DeliverySchemesPerStopTableModel)tableModel)
                .getObjectAt(modelRow)).getRouteStop();

            Color fg = Codes.COLOR_NORMAL_FG;
            if (rs.isActive()) {
                if (isSelected) {
                    fg = Codes.COLOR_ACTIVE_SELECTED_FG;
                }
                else {
                    fg = Codes.COLOR_ACTIVE_FG;
                }
            }
            else {
                if (isSelected) {
                    fg = Codes.COLOR_INACTIVE_SELECTED_FG;
                }
                else {
                    fg = Codes.COLOR_INACTIVE_FG;
                }
            }
            comp.setForeground(fg);
            return this;
        }
    }


    /**
     * Sets the delivery schemes change flag.
     *
     * @param dsChanged the delivery schemes change flag
     */
    public void setDeliverySchemesChange(boolean dsChanged) {
        // Cleared on every load in getCollection.
        this.deliverySchemesChange = dsChanged;
    }


    /**
     * Release all allocated resources.
     *
     * @return true, after a successful destroy
     */
    public boolean actionDestroy() {

        return actionDestroy(false);
    }


    /**
     * Release all allocated resources.
     *
     * @param poolJPO true if the JPO should be pooled; false otherwise
     *
     * @return true, after a successful destroy
     */
    public boolean actionDestroy(boolean poolJPO) {

        // The super destroy runs first; afterwards the move button is detached from this listener
        // and destroyed.
        boolean result = super.actionDestroy(poolJPO);

        if (btnMove != null) {

            btnMove.removeActionListener(this);
            btnMove.actionDestroy();
        }
        return result;
    }


    /**
     * Gets the value of the previous customer ID.
     *
     * @return the value of the previous customer ID
     */
    public long getPrevCustomerId() {
        // Holds the ID of the customer whose data was last loaded into cachedData.
        return prevCustomerId;
    }


    /**
     * Sets the previous customer ID.
     *
     * @param prevCustomerId the previous customer ID
     */
    public void setPrevCustomerId(long prevCustomerId) {
        this.prevCustomerId = prevCustomerId;
    }
}
