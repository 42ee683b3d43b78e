/*
 * Shows the wearer employments of one customer in a paged Swing table, fetching rows as lists from
 * a remote data container on the application server, filtered by customer, an "only active" flag
 * and an optional wearer number. Fetched rows pass through replaceDescriptionInCollection, which
 * turns a numeric code into a localized label, and enlargeCollectionToFitModel, which pads each
 * row with nulls so cell positions match model columns. Selection events drive refreshButtons,
 * which sets the move and e-mail buttons from the selected row and a wearer lookup; refreshToolbar
 * decides whether the e-mail button is shown from module flags and the customer's internet
 * options. setCustomerID must be called with a positive ID before loading, since getCollection
 * returns null otherwise.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.models.garment.WearersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.CustomizablePrintTableCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Acts as its own ListSelectionListener, registered in the constructor, so that row selection
 * changes can update the toolbar buttons.
 */
public class WearersTable extends JABSTablePanel implements ListSelectionListener {

	/**
	 * Java runs field initializers only after super(...) returns, so this is still null if
	 * createAddToolPanel or getButtonsToolBarSpecial runs during the superclass constructor; those
	 * methods load the bundle themselves in that case.
	 */
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
	transient ABSResourceBundle res2 = ABSResourceBundle.getBundle("Buttons_Res");
	/**
	 * A value of 0 or less means no customer is set, and getCollection then returns null instead
	 * of querying the server.
	 */
	private long customerID = 0;
    /**
     * Kept so that refreshToolbar can apply the inactive-customer restrictions again after the
     * superclass resets the toolbar.
     */
    private boolean customerInactive = false;
	/**
	 * Sent to the server with each query; it is copied from cbOnlyShowActive by the constructor
	 * and by actionCheckAllRecords.
	 */
	private boolean onlyActive;
	public JCheckBox cbOnlyShowActive;
	private Customer cust;
    /**
     * Taken from the last cell of the selected row in refreshButtons, or of the row being removed
     * in deleteRecord.
     */
    private long wearerID = 0;
	JABSButton btnMoveWearer;
	JABSButton btnSendEmail;

    /**
     * When greater than 0, getCollection limits the query to this wearer number, and
     * populateLastSelectionCriteria clicks Modify after the load to open that wearer.
     */
    long wearerNr;
    /**
     * True only while refreshAll() runs; during that time getCollection fetches linesToRefresh
     * rows instead of one chunk, and the automatic Modify click is skipped.
     */
    boolean refreshAll = false;
    /**
     * getCollection raises this to at least one chunk of rows before it is used as a row count.
     */
    int linesToRefresh = 0;

	/**
	 * At most one move dialog is kept; actionMoveWearer destroys the previous one before it
	 * creates a new one, and actionDestroy also destroys it.
	 */
	private JDataEntryDialog moveDialog;

    /**
     * A one-entry cache that all instances share, used by getCurrency.
     */
    private static Currency lastCurrency = null;

    /**
     * Filled by getButtonsToolBarSpecial from the plant's module list; if the check throws, the
     * flag stays false, which keeps the e-mail button hidden in refreshToolbar.
     */
    private boolean useBklInternet;
    private boolean useWearerWeb;
    /**
     * Set while populateLastSelectionCriteria loads rows, so that valueChanged does not call
     * refreshButtons for the selection changes the load causes.
     */
    private boolean loadingRecords = false;

	/**
	 * 127 is binary 1111111, so it includes the 0x10 bit that populateLastSelectionCriteria tests
	 * on currentConfig.
	 */
	public WearersTable(JABSPresentationObject parentDataEntryForm) {
		this(parentDataEntryForm, 127);
	}

	public WearersTable(JABSPresentationObject parentDataEntryForm, int config) {
		super(true,config,false,true,true,true);
		setTitle(res.getString("Wearers"));
		// Until a customer is set, getParentObject() is null and actionCheckAllRecords and
		// populateLastSelectionCriteria do not load anything.
		setParentObject(null);
		setDelFromDatabase(true);
		setTitleFont(UIManager.getFont( "FaddingLabel.font" ));

		// cbOnlyShowActive is created by createAddToolPanel, so that method must have run during
		// super(...), or this line throws; the checkbox starts selected, so onlyActive starts
		// true.
		onlyActive = cbOnlyShowActive.isSelected();

        setParentPresentationObject((JABSPresentationObjectGeneric)parentDataEntryForm);

        table.getSelectionModel().addListSelectionListener(this);
	}

	/**
	 * Builds two print header rows, customer number and name, and the state of the only-active
	 * checkbox. The parent object must be a non-null Customer here, or the cast or getNumber()
	 * call fails.
	 */
	public ArrayList getHeaderForPrint() {
		ArrayList<ABSPrintGridHeaderRow> header = new ArrayList<ABSPrintGridHeaderRow>();
		Customer cust = (Customer) getParentObject();
		header.add(new ABSPrintGridHeaderRow(res.getString("Customer"),
		                                     new Long(cust.getNumber()),
		                                     cust.getName()));
		header.add(new ABSPrintGridHeaderRow(res.getString("Only_Active"),
		                                     Boolean.valueOf(cbOnlyShowActive.isSelected())));
		return header;
	}

	public void enableHeaderButtons(boolean enabled) {
		setHeaderControlsEnabled(enabled);
	}

	/**
	 * Builds the query from a copy of the conditions plus an optional wearer number, creates a
	 * server data container for the customer, and returns the first block of rows with their codes
	 * turned into labels. Any exception is passed to ExceptionHandler and the method returns null,
	 * so callers do not receive it.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		try{
			if (customerID <= 0)
				return null;
            // The wearer number condition is added to the result of makeCopy, not to the
            // conditions argument itself.
            SelectionCriteria sc = (conditions == null ? null : (SelectionCriteria) conditions.makeCopy());
            if(wearerNr > 0) {
            	if (sc == null) {
					sc = new SelectionCriteria();
				}
				sc.addCondition("wearerNumber", 1, new Long(wearerNr), 9);
            }

            // The container's UUID is used afterwards by getRows, isFetchAllDone and the load-more
            // buttons to read further rows from the same result.
            remoteDataContainer = ProxyAppServer.getInstance().getGarmentMgr().getWearerEmploymentsDataContainer(customerID, onlyActive, sc);

            // Columns 0 and 3 are added as sorting columns; their specification is sent with
            // getRows so that the server returns the rows in that order.
            ABSTableSorter tableSorter=((ABSTableSorter)table.getModel());
            tableSorter.addSortingColumn(0, true, true);
            tableSorter.addSortingColumn(3, true, true);

            // Example: with a chunk size of 100 and linesToRefresh at 0, linesToRefresh becomes
            // 100, so a refreshAll load never asks for fewer rows than one chunk.
            if (linesToRefresh < ABSSettings.getChunkSizeRowLoad()){
            	linesToRefresh = ABSSettings.getChunkSizeRowLoad();
            }
            // Requests the visible columns plus columns 3, 33, 32 and 18 beyond what the view
            // shows; getFetchedColumnsSpecification returns the same list so that later pages
            // carry the same cells.
            Collection colect = ProxyAppServer.getInstance().getRows(
            		remoteDataContainer.getUuid(),
				table.getVisibleColumnsSpecification()+",3,33,32,18,",
                tableSorter.getSortedColumnsSpecification(),
                refreshAll ? linesToRefresh : ABSSettings.getChunkSizeRowLoad());

			return replaceDescriptionInCollection(colect);
		}catch(Exception ex){
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	/**
	 * Replaces the code in each row's second-to-last cell in place: "1", "2" and "3" each map to
	 * their own label, and any other string maps to the external cupboard locker label. Trace for
	 * a row [id, x, "2", w]: add at index 2 gives [id, x, label, "2", w], and remove at index 5 -
	 * 2 = 3 gives [id, x, label, w], so the last cell, which holds the wearer ID, stays last. The
	 * code cell must be a non-null String, or the cast or equals call throws.
	 */
	protected Collection replaceDescriptionInCollection(Collection colect) throws Exception
	{
		if (colect != null && colect.size()>0)
		{
			Iterator it = colect.iterator();
			ArrayList row = null;
				while (it.hasNext())
				{
					row = (ArrayList) it.next();
					if (((String)row.get(row.size()-2)).equals("1"))
					{
						row.add(row.size()-2,res.getString("Cupboard_Locker"));
						row.remove(row.size()-2);
					}
					else
						if (((String)row.get(row.size()-2)).equals("2"))
					{
						row.add(row.size()-2,res.getString("Garment_Dispenser"));
						row.remove(row.size()-2);
					}
					else
						if (((String)row.get(row.size()-2)).equals("3"))
						{
							row.add(row.size()-2,res.getString("Delivery_Point2"));
							row.remove(row.size()-2);
						}
						else
						{
							row.add(row.size()-2,res.getString("External_Cupboard_Locker"));
							row.remove(row.size()-2);
						}
				}
		}
		return colect;
	}

	/**
	 * Loads the employment from the row's first cell and refuses the delete, returning false with
	 * a warning, if any of its inventories still has a circulating amount above 0 or if the
	 * work-order query returns any rows.
	 */
	protected boolean actionsBeforeDelete(Object obj)
	{
		ArrayList data = (ArrayList)obj;
		WearerEmployment we = null;
		try
		{
			we = ProxyAppServer.getInstance().getGarmentMgr().getWearerEmployment((Long)data.get(0));
		}
		catch(Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex,res.getString("Error"));
			// If the employment cannot be loaded, the delete is refused after the error dialog.
			return false;
		}
		ArrayList inventories = we.getWearerInventories();
		if (inventories != null && inventories.size()>0)
		{
			Iterator itc = inventories.iterator();
			WearerInventory wi = null;
			while (itc.hasNext())
			{
				wi = (WearerInventory)itc.next();
				if (wi.getCircInventory() > 0)
				{
					JOptionPane.showMessageDialog(this,res.getString("There_are_still"),res.getString("Warning"),JOptionPane.WARNING_MESSAGE);
					return false;
				}	
			}
		}
		ArrayList workOrders = null;
		try
		{
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("wearerEmployment",1,new Long(we.getID()),9);
			sc.addCondition("code",2,"40",9);
			sc.addCondition("code",2,"30",9);
			workOrders = ProxyAppServer.getInstance().getGarmentMgr().getAllWorkOrders(sc);
		}
		catch(Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex,res.getString("Error"));
		}
		if (workOrders != null && workOrders.size()>0)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgNot_allowed_to_delete"),res.getString("Warning"),JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	protected void actionsAfterDelete()
	{

	}
	/**
	 * Reads the wearer ID from the last cell of the row before the server deletes both the
	 * employment and its wearer, because the row cannot be read after it is gone.
	 */
	public void deleteRecord(long id) throws Exception {
		int row = ((WearersTableModel)getTableModel()).getIndexOf(id);
		ArrayList data = (ArrayList)((WearersTableModel)getTableModel()).getObjectAt(row);
		wearerID = (Long)data.get(data.size() - 1);

		ProxyAppServer.getInstance().getGarmentMgr().deleteWearerEmploymentAndWearer(id);

	}
	/**
	 * Applies the inactive state to the toolbar at once, not only on the next refreshToolbar.
	 */
	public void setCustomerID(long custID, boolean customerInactive) {
		customerID = custID;
        this.customerInactive = customerInactive;
		adjustToolbarButtons(customerInactive);
	}

    /**
     * Loads a currency only when the cached one is missing or has a different ID. Example: calls
     * with IDs 5, 5, 7 cause two loads, and a later call with 5 loads again.
     */
    public static Currency getCurrency(long currencyID) throws Exception {
        if((lastCurrency == null) || (lastCurrency.getID() != currencyID)) {
            lastCurrency =(Currency)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(currencyID,Currency.class);
        }
        return lastCurrency;
    }

	/**
	 * Replaces the customer with full server data, sets its currency through the cache, then adds
	 * dispenser and locker settings. Each inner step is wrapped separately, so a failed later step
	 * keeps the customer as loaded so far, while a failed first load falls back to the customer
	 * that was passed in. Any dialog that is already open is given the result.
	 */
	public void setCustomer(Customer customer) {
		try {
			cust = JWearers.getCustomerInfo(customer.getID());
			try {
                cust.setCurrency(this.getCurrency(cust.getCurrency().getID()));
                try {
                    cust = ProxyAppServer.getInstance().getCustomerMgr().loadCustomerGarmentDispenserAndLockerManagement(cust);
                } catch(Exception e) {
                    // don't put to logger
                }
			} catch(Exception e) {
				// don't put to logger
			}
		} catch(Exception ex) {
			cust = customer;
		}

        // dataEntryDialog exists only after a dialog has been created; dialogs created later get
        // the customer in createDataEntryDialog.
        if(dataEntryDialog != null) {
            ((WearerDialog)dataEntryDialog).setRedisplayField(cust);
        }
	}

    /**
     * Has to be set before loading to restrict the query to one wearer and to open it
     * automatically afterwards.
     */
    public void setWearerNr(long wearerNr) { this.wearerNr = wearerNr; }

	protected DataEntryFormIC createDataEntryDialog() throws Exception{

		WearerDialog wd = new WearerDialog(getAccessLevel(),tableModel);
		wd.setRedisplayField(cust);
		return wd;
	}


	// override parent.
	// checkbox indicating that only active wearers should be included
	protected void createAddToolPanel()
	{
		if (res == null)
			res = ABSResourceBundle.getBundle("Wearer_Res");

		addToolPanel = new JPanel();
		cbOnlyShowActive = new JCheckBox(res.getString("Show_Only_Active"));
		cbOnlyShowActive.addActionListener(new WearersTableOnlyActiveListener(this));

		// setSelected does not fire ActionListeners, so selecting the box here does not start a
		// reload.
		cbOnlyShowActive.setSelected(true);

		addToolPanel.add(cbOnlyShowActive);
	}

    /**
     * Builds the move and e-mail buttons and, as a side effect, reads the BKLINTERNET and
     * WEARERWEB module flags that refreshToolbar needs to decide whether the e-mail button is
     * visible.
     */
    protected ArrayList getButtonsToolBarSpecial(){
		if (res == null)
			res = ABSResourceBundle.getBundle("Wearer_Res");

		ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();
		btnMoveWearer = new JABSButton(true);
		btnMoveWearer.setText(res.getString("btnMoveWearer_Text"));
		btnMoveWearer.setTABTraverseable(false);
		btnMoveWearer.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveStop.gif"));
		btnMoveWearer.addActionListener(new WearersTableMoveWearerListener(this));

		btnSendEmail = new JABSButton(true);
		btnSendEmail.setText(res.getString("btnSendEmail_Text"));
		btnSendEmail.setTABTraverseable(false);
		btnSendEmail.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/email.gif"));
		btnSendEmail.addActionListener(new WearersTableSendEmailListener(this));

		listToolBar.add(btnMoveWearer);
		listToolBar.add(btnSendEmail);

		try {
			useBklInternet = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BKLINTERNET");
		}catch (Exception e){
			ExceptionHandler.handle(e);
		}
		try {
			useWearerWeb = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEARERWEB");

		}catch (Exception e){
			ExceptionHandler.handle(e);
		}

		return listToolBar;
	}


	protected IABSTableModel initTableModel()
	{
		return new WearersTableModel();
	}

	/**
	 * Each TableColumn refers to a model index and has a preferred width; model column 27 is shown
	 * between 10 and 11, and model indices 25 and 26 and those above 27 have no view column.
	 */
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();

		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 150));
		tcm.addColumn(new TableColumn(3, 30));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(5, 30));
		tcm.addColumn(new TableColumn(6, 50));
		tcm.addColumn(new TableColumn(7, 75));
		tcm.addColumn(new TableColumn(8, 150));
		tcm.addColumn(new TableColumn(9, 100));
		tcm.addColumn(new TableColumn(10, 150));
		tcm.addColumn(new TableColumn(27, 50));
		tcm.addColumn(new TableColumn(11, 100));
		tcm.addColumn(new TableColumn(12, 150));
		tcm.addColumn(new TableColumn(13, 75));
		tcm.addColumn(new TableColumn(14, 175));
		tcm.addColumn(new TableColumn(15, 75));
		tcm.addColumn(new TableColumn(16, 120));
		tcm.addColumn(new TableColumn(17, 75));
		tcm.addColumn(new TableColumn(18, 75));
		tcm.addColumn(new TableColumn(19, 75));
		tcm.addColumn(new TableColumn(20, 75));
		tcm.addColumn(new TableColumn(21, 100));
		tcm.addColumn(new TableColumn(22, 150));
		tcm.addColumn(new TableColumn(23, 75));
		tcm.addColumn(new TableColumn(24, 150));

	return tcm;
	}

	/**
	 * For modes other than add and 6, the method does nothing when a row is selected, Modify is
	 * disabled and the user has full access. Otherwise the superclass opens the dialog, and then
	 * its employment buttons are enabled and its size is set.
	 */
	protected void openDialog(int mode) throws Exception
	{
		if (mode != JABSPresentationObjectGeneric.MODE_ADD && mode != 6)
		{
			int row = table.getSelectedRow();
			if (row>=0 && !btnModify.isEnabled() && getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL)
				return;
		}

		super.openDialog(mode);

		((WearerDialog)dataEntryDialog).enableEmploymentButtons();
		((WearerDialog)dataEntryDialog).setSize(950,650);
	}

	/**
	 * Each button is checked for null, so the call works whichever buttons have been created.
	 */
	public void setEnabledHeaderButtons(boolean enabled)
	{
        if(btnAdd != null) {
            btnAdd.setEnabled(enabled);
        }
        if(btnModify != null) {
            btnModify.setEnabled(enabled);
        }
        if(btnDelete != null) {
            btnDelete.setEnabled(enabled);
        }
        if(btnDuplicate != null) {
            btnDuplicate.setEnabled(enabled);
        }
        if(btnDeleteAll != null) {
            btnDeleteAll.setEnabled(enabled);
        }
        if(btnLoadMore != null) {
            btnLoadMore.setEnabled(enabled);
        }
        if(btnLoadAll != null) {
            btnLoadAll.setEnabled(enabled);
        }
        if(btnMoveWearer != null) {
            btnMoveWearer.setEnabled(enabled);
        }
        if(btnSendEmail != null) {
            btnSendEmail.setEnabled(enabled);
        }
    }

    /**
     * Copies the checkbox into onlyActive and reloads with a wait cursor, but only when a customer
     * is set as the parent.
     */
    public void actionCheckAllRecords () {

			if (cbOnlyShowActive.isSelected())
				onlyActive = true;
			else
				onlyActive = false;
			if (getParentObject() != null){
				setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
				populateLastSelectionCriteria();
				setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
			}
	}

	/**
	 * loadingRecords is set first so that the selection events fired by the load do not call
	 * refreshButtons. When currentConfig lacks bit 0x10, populate() runs; otherwise the superclass
	 * reloads with its last selection criteria.
	 */
	public void populateLastSelectionCriteria(){
		loadingRecords = true;

		if(getParentObject() != null)
		{
			if((currentConfig & 0x10) == 0){
				populate();
			}else{
				super.populateLastSelectionCriteria();
			}

			loadingRecords = false;

			// After the load, a set wearer number opens that wearer's row through Modify, except
			// during refreshAll.
			if ((wearerNr > 0) && (!refreshAll))
			{
				btnModify.doClick();
			}
		}
	}

	/**
	 * Rows fetched as lists hold only the requested columns after the ID in cell 0, so a null is
	 * inserted at cell j for every model column j-1 that was not requested, to line up cell
	 * positions with model columns. Rows that are PersistentObjects, and empty or null input, are
	 * returned unchanged. Example: with visible columns "0,2", a row [id, v0, v2, ...] gets a null
	 * at cell 2, giving [id, v0, null, v2, ...].
	 */
	protected ArrayList enlargeCollectionToFitModel(ArrayList dataArray){
		if(dataArray == null || dataArray.size() == 0){
			return dataArray;
		}
		if(dataArray.get(0) instanceof PersistentObject){
			return dataArray;
		}
		// Commas at both ends let indexOf(",0,") match the first and last column numbers as well
		// as those in between.
		String columns = ","+table.getVisibleColumnsSpecification().trim() + ",33,3,32,18,";
		Iterator it = dataArray.iterator();
		while(it.hasNext()){
			ArrayList row = (ArrayList) it.next();
			row.ensureCapacity(tableModel.getColumnCount() + 1);
			for(int j = 1; j < tableModel.getColumnCount();j++){
				if(columns.indexOf(","+String.valueOf(j-1)+",")== -1)
					row.add(j,null);
			}
		}
		return dataArray;
	}

	/** Further rows (Load more, Load all) are fetched with the columns that getCollection asks for. */
	protected String getFetchedColumnsSpecification() {
		return table.getVisibleColumnsSpecification()+",3,33,32,18,";
	}

	public void refreshWearer(long wearerID) {
    	refreshAll();
	}

	/**
	 * Acts only in one-page fetch mode. Both load buttons are shown when paging is on or there is
	 * no remote container, and are enabled only while the server reports that the container has
	 * more rows; any error disables them.
	 */
	public void refreshLoadAllBtn(){
		if(fetchOnePage){
			btnLoadMore.setVisible((getNumberOfRecordsPerPage() != 0 || isNoRemoteDataContainer()) ? true:false);
			btnLoadAll.setVisible((getNumberOfRecordsPerPage() != 0 || isNoRemoteDataContainer()) ? true:false);
			try{
				btnLoadMore.setEnabled(remoteDataContainer != null ? !ProxyAppServer.getInstance().isFetchAllDone(remoteDataContainer.getUuid()) : false);
				btnLoadAll.setEnabled(btnLoadMore.isEnabled());
			}catch(Exception e){
				btnLoadMore.setEnabled(false);
				btnLoadAll.setEnabled(false);
			}
		}
	}

	/**
	 * Returns the view row of the first model row whose cell 34 equals weID, or -1 if none matches
	 * or there is no data.
	 */
	private int findRowForEmploymentID(long weID)
	{
		ArrayList al = tableModel.getDataArray();
		int mrow = 0;
		if(al != null)
		{
			Iterator it = al.iterator();
			while(it.hasNext())
			{
				ArrayList row = (ArrayList) it.next();
				if(((Long)row.get(34)).longValue() == weID)
				{
					return table.convertModelRowToViewRow(mrow);
				}
				mrow++;
			}
		}
		return -1;
	}

	/**
	 * A row matches when cell 0 equals weID or, for a row with a negative cell 0, when cell 34
	 * equals wearerID; the first match in model order wins, and its view row is returned, or -1 if
	 * none matches.
	 */
	private int findRowForEmploymentIDWearer(long weID, long wearerID)
	{
		ArrayList al = tableModel.getDataArray();
		int mrow = 0;
		if(al != null)
		{
			Iterator it = al.iterator();
			while(it.hasNext())
			{
				ArrayList row = (ArrayList) it.next();
				if(((Long)row.get(0)).longValue() == weID)
				{
					return table.convertModelRowToViewRow(mrow);
				}
				else if(((Long)row.get(0)).longValue() < 0 &&
						((Long)row.get(34)).longValue() == wearerID)
				{
					return table.convertModelRowToViewRow(mrow);
				}
				mrow++;
			}
		}
		return -1;
	}

	/**
	 * Puts the same newRow object into every model row whose cell 34 equals wearerID; errors are
	 * shown in a dialog.
	 */
	private void updateObjectForAllEmployments(ArrayList newRow, long wearerID)
	{
		try
		{
			ArrayList al = tableModel.getDataArray();
			int mrow = 0;
			if(al != null)
			{
				Iterator it = al.iterator();
				while(it.hasNext())
				{
					ArrayList row = (ArrayList) it.next();
					if(((Long)row.get(34)).longValue() == wearerID)
					{
						tableModel.updateObject(mrow,newRow);
					}
					mrow++;
				}
			}
		}
		catch(Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex,"Error");
		}
	}


	/**
	 * Refetches the first chunk of the existing container with the table's current sort, then
	 * relabels and pads the rows, sorts by column 0, selects the first row and updates the load
	 * buttons. The lock on myFlag keeps this from running at the same time as other code that
	 * locks myFlag. The cursors are reset in the finally block, so they are restored even after an
	 * error.
	 */
	public void reloadDataFromRemoteContainer(){
		if(!fetchOnePage){
			return;
		}
		if(remoteDataContainer == null){
			return;
		}
		synchronized (myFlag) {
			try{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				ArrayList collection = ProxyAppServer.getInstance().getRows(
						remoteDataContainer.getUuid(),
						table.getVisibleColumnsSpecification()+",33,3,32,18,",
                		table.getSortedColumnsSpecification(),
                		ABSSettings.getChunkSizeRowLoad());

				collection = (ArrayList)replaceDescriptionInCollection(collection);
				tableModel.setDataArray(enlargeCollectionToFitModel(collection));
				ABSTableSorter tableSorter=((ABSTableSorter)table.getModel());
				tableSorter.addSortingColumn(0, true, true);
				table.sort();
				if(tableModel.getRowCount() > 0) {
					table.setRowSelectionInterval(0, 0);
				}
				btnLoadMore.setEnabled(!ProxyAppServer.getInstance().isFetchAllDone(remoteDataContainer.getUuid()));
				btnLoadAll.setEnabled(btnLoadMore.isEnabled());
			}catch(Exception ex){
				ex.printStackTrace();
				ExceptionHandler.handleWithDialog(ex,res.getString("msgError"), getParentFrame());
			}finally{
				setCursor(Cursor.getDefaultCursor());
				table.getTableHeader().setCursor(Cursor.getDefaultCursor());
			}
		}
	}

	/**
	 * Stops without reloading if actionsBeforeRefresh returns false.
	 */
	public void actionRefreshGrid(){

		if (!actionsBeforeRefresh())
			return;


		populateLastSelectionCriteria();

		actionsAfterRefresh();
	}

	/**
	 * Disables the parent's customer selector, and its wearer selector when that filter is shown,
	 * while the dialog is open; dialogClosed enables them again. The parent presentation object
	 * must be a JWearers.
	 */
	public void dialogOpened()
	{
		super.dialogOpened();

		((JWearers)getParentPresentationObject()).srfCustomer.setEnabled(false);
        if(((JWearers)getParentPresentationObject()).showWearerFilter) {
			((JWearers)getParentPresentationObject()).srfWearer.setEnabled(false);
        }
	}
	public void dialogClosed()
	{
		super.dialogClosed();

		((JWearers)getParentPresentationObject()).srfCustomer.setEnabled(true);
        if(((JWearers)getParentPresentationObject()).showWearerFilter) {
			((JWearers)getParentPresentationObject()).srfWearer.setEnabled(true);
        }
	}

	/**
	 * Skipped during loads, because each refreshButtons call can make a server lookup for the
	 * selected wearer.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (!loadingRecords)
			refreshButtons();
	}

	/**
	 * Uses the Boolean in cell 17, where null counts as false, to disable Move for pool dummies,
	 * and the wearer ID in the last cell to fetch the wearer for the e-mail check.
	 */
	public void refreshButtons() {
		if (tableModel.getRowCount() == 0)
			return;

		int row = table.getSelectedRow();
		int modelRow = table.convertViewRowToModelRow(row);
		if (modelRow == -1)
			return;

		// The model row is passed to getObjectAt. actionSendEmail does the same.
		ArrayList data = (ArrayList)((WearersTableModel)getTableModel()).getObjectAt(modelRow);

        boolean isDummyForPool = ((data.get(17) != null) ? ((Boolean) data.get(17)).booleanValue() : false);
        btnMoveWearer.setEnabled(!isDummyForPool);

		wearerID = (Long)data.get(data.size() -1 );
		Wearer wearer = null;
		try{
			// With no positive wearer ID no lookup is made, wearer stays null and the e-mail
			// button is disabled.
			if(wearerID > 0){
				wearer=ProxyAppServer.getInstance().getGarmentMgr().getWearerInfo(wearerID);
			}
		}catch (Exception e){
			ExceptionHandler.handle(e);
		}
		// Enable the e-mail control only for web wearers that have an e-mail address, a password and e-mail status 1
		btnSendEmail.setEnabled(btnSendEmail.isVisible() && row > -1 && (wearer != null &&
		                                                                 wearer.isWebWearer() &&
		                                                                 !wearer.getEmailAddress().equals("")  &&
		                                                                 !wearer.getPassword().equals("") &&
		                                                                 wearer.getEmailStatus() == 1L));
	}

    /**
     * After the superclass refresh, Add is allowed only with a selected customer and full access,
     * adjustToolbarButtons applies the inactive-customer state, and Move follows Modify and the
     * selection. The e-mail button is shown only when both web modules are present, the customer
     * uses internet ordering, and its options have both the garments and the wearer web portal.
     */
    protected void refreshToolbar() {
        super.refreshToolbar();

		if (btnAdd != null)
		{
			if (getParentPresentationObject() != null && ((JWearers)getParentPresentationObject()).srfCustomer != null)
				btnAdd.setEnabled(((JWearers)getParentPresentationObject()).srfCustomer.getPersistentObject() != null && getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL);
		}

		if (customerInactive)
			adjustToolbarButtons(true);
		else
			adjustToolbarButtons(false);

		btnMoveWearer.setEnabled(btnModify.isEnabled() && table.getSelectedRow()>=0);

	    if (getParentPresentationObject() != null){
		    Customer cust = ((JWearers)getParentPresentationObject()).srfCustomer.getSelectedCustomer();

		    CustomerInternetOptions cio = null;
		    try {
			    if(cust != null) {
				    cio = (CustomerInternetOptions) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInternetOptionsForCustomer(cust.getID());
			    }
		    } catch(Exception e) {
			    ExceptionHandler.handle(e);
		    }

		    btnSendEmail.setVisible(btnSendEmail != null && useBklInternet && useWearerWeb && cust != null && cust.isInternetOrdering() && (cio != null && cio.isGarmentsWebPortal() && cio.isWearerWebPortal()));
	    }
    }

	public boolean actionDestroy()
	{
		return actionDestroy(false);
	}


	/**
	 * Because of the && short-circuit, the move dialog is not destroyed when the superclass
	 * destroy returns false; the result is true only if both destroys succeed.
	 */
	public boolean actionDestroy(boolean poolJPO){
		boolean result =  super.actionDestroy(poolJPO);
		if(moveDialog != null){
			result = result && moveDialog.actionDestroy();
		}
		return result;
	}


	/**
	 * Refuses to move an employment that has items charged for loss. Otherwise any earlier move
	 * dialog is destroyed and a new one is opened in modify mode, with Move as the save button
	 * text.
	 */
	protected void actionMoveWearer(){
		if(existChargedLossItemsForWearerEmployment()){
			JOptionPane.showMessageDialog(this,res.getString("msgMoveWearerEmploymentChargedForLoss"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return;
		}
		try{
			if(moveDialog != null){
				moveDialog.actionDestroy();
				moveDialog = null;
			}
			moveDialog = new MoveWearerDialog(this,getAccessLevel(),tableModel);
			moveDialog.setParentObject(getParentObject());
			moveDialog.setAccessLevel(getAccessLevel());
			moveDialog.setbtnSaveText(res.getString("lblMove"));
			moveDialog.actionOpen(JABSPresentationObjectGeneric.MODE_MODIFY,this,getParentPresentationObject());
			moveDialog.setTextLabel(res.getString("btnMoveWearer_Text"));

		}catch(Exception e){
			ExceptionHandler.handleWithDialog(e, res.getString("msgFailedToOpenMoveDialog"));
		}
	}

	/**
	 * Uses ID -1 when the selection is not a row list; if the server check throws, the error is
	 * handled and false is returned.
	 */
	private boolean existChargedLossItemsForWearerEmployment(){
		long wearerEmploymentID = -1;

		if(getSelectedObject() instanceof ArrayList){
			wearerEmploymentID = ((Long)((ArrayList)getSelectedObject()).get(0)).longValue();
		}

		boolean existChargedLossItems = false;

		try {
			existChargedLossItems = ProxyAppServer.getInstance().getGarmentMgr().existChargedLossItemsForWearerEmployment(wearerEmploymentID);
		} catch (Exception e){
			ExceptionHandler.handle(e);
		}

		return existChargedLossItems;
	}

	/**
	 * Sets the row count to one chunk and raises the refreshAll flag only for the duration of the
	 * load, so getCollection uses linesToRefresh and the automatic Modify click is skipped.
	 */
	public void refreshAll() {
		linesToRefresh = ABSSettings.getChunkSizeRowLoad();
		refreshAll = true;
		populateLastSelectionCriteria();
		refreshAll = false;
	}

	/**
	 * If the wearer filter's editor has focus, its typed value is applied through
	 * actionWearerSelected before adding; the add always continues.
	 */
	protected boolean actionsBeforeAdd()  throws Exception{

        if(((JWearers)this.getParentPresentationObject()).srfWearer != null &&
                ((JWearers)this.getParentPresentationObject()).srfWearer.getEditor().getEditorComponent().isFocusOwner()
                ){
            ((JWearers)this.getParentPresentationObject()).actionWearerSelected();
        }
        return true;
	}

	protected void configureTable(){
		table.setCellRenderer(0,new MyColorCellRenderer());
	}

	/**
	 * Collects every selected wearer that passes the same e-mail conditions as refreshButtons and
	 * sends their credentials in one server call, which may receive an empty list. A selected row
	 * with model index -1 ends the method before anything is sent; Move is enabled or disabled
	 * from each row's pool flag in turn.
	 */
	protected void actionSendEmail() {
		if(tableModel.getRowCount() == 0) {
			return;
		}
		int[] row = table.getSelectedRows();
		ArrayList<Wearer> wearers = new ArrayList<Wearer>();
		for(int i = 0; i < row.length; i++){
			int modelRow = table.convertViewRowToModelRow(row[i]);
			if(modelRow == -1) {
				return;
			}

			ArrayList data = (ArrayList)((WearersTableModel)getTableModel()).getObjectAt(modelRow);

			boolean isDummyForPool = ((data.get(17) != null) ? ((Boolean) data.get(17)).booleanValue() : false);
			btnMoveWearer.setEnabled(!isDummyForPool);

			long wearerId = (Long)data.get(data.size() -1 );
			Wearer wearer = null;
			try {
				if (wearerId > 0) {
					wearer = ProxyAppServer.getInstance().getGarmentMgr().getAllWearerInfo(wearerId);
				}
			} catch (Exception e){
				ExceptionHandler.handle(e);
			}
			// Only web wearers that have an e-mail address, a password and e-mail status 1 get their credentials
			if ((wearer != null &&
					wearer.isWebWearer() &&
					!wearer.getEmailAddress().equals("") &&
					!wearer.getPassword().equals("") &&
					wearer.getEmailStatus() == 1L)) {
				wearers.add(wearer);
			}
		}

		try {
			ProxyAppServer.getInstance().getGarmentMgr().sendEmailWearerCredentials(wearers);
		} catch(Exception ex){
			ExceptionHandler.handleWithDialog(ex,res.getString("Error"));
		}
	}


	/**
	 * Colours the first column: the foreground becomes EditableTextfield.foreground when the value
	 * is "0", equals the localized Enter_Date text, or when cell 61 of the row holds the Long 2,
	 * and is Table.foreground otherwise.
	 */
	private class MyColorCellRenderer extends CustomizablePrintTableCellRenderer
	{
		MyColorCellRenderer(){}

		public void setValue(Object value,TableCellRenderer renderer)
		{
			setHorizontalAlignment(JLabel.LEFT);
			((JLabel)renderer.getTableCellRendererComponent(table,null,false,false,0,0)).setVerticalAlignment(JLabel.CENTER);
			// When the row has no object, the method returns without setting the foreground.
			if (((WearersTableModel) tableModel).getObjectAt(table.convertViewRowToModelRow(row)) == null) {
				return;
			}
			Color rendererBackground = (Color)UIManager.get("Table.foreground");
			ArrayList al = (ArrayList) ((WearersTableModel) tableModel).getObjectAt(table.convertViewRowToModelRow(row));
			if (value.equals("0") || value.equals(res.getString("Enter_Date")) || (al != null && al.size() >= 61 && (al.get(61) != null && ((Long)al.get(61)).equals(new Long(2L)))))
				rendererBackground = (Color)UIManager.get("EditableTextfield.foreground");
			setForeground(rendererBackground);
		}

	}

}
