/*
 * Shows a modal dialog that attaches a customer to an existing contract for a date range and can
 * copy the contract's purchase orders, price lists and products to that customer: all of them,
 * none, or a chosen subset. The constructor maps the contract onto controls that must already
 * exist, and actionOk validates the customer, the dates and any overlapping contracts before
 * handing every choice to ContractCustomerAddThread. That thread reports server progress in a
 * progress dialog and refreshes the caller's tables afterwards. The purchase-order controls exist
 * only when the plant has the CONTRACTPO module, and package-level static accessors expose the
 * controls to the listener and field classes built in jbInitComponents.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.customer.Customer;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.contract.ContractInUseByTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSMultiSelectField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class AddCustomerToContractForm extends ABSSelectionDialog {

	/**
	 * Copy modes shared by the three radio groups; the values 0, 1 and 2 equal the optionValues of
	 * the button-group models, and the selected value is sent unchanged to the server.
	 */
	private static final int COPY_ALL = 0;
	private static final int COPY_NONE = 1;
	private static final int COPY_SELECTION = 2;

    /**
     * Loaded in jbInitComponents; the inner table models also read column titles from it, so they
     * must not be used before that method runs.
     */
    private ABSResourceBundle res;

    private JLabel lblContract;
    private JABSRedisplayField txtContract;
    private JLabel lblContractOwner;
    private JABSRedisplayField txtContractOwner;
    private JLabel lblContractType;
    private JABSRedisplayField txtContractType;
    private JLabel lblContractCustomer;
    private JABSCustomerSearchField srfContractCustomer;
    private JLabel lblStartDate;
    private JABSDateField dfStartDate;
    private JLabel lblEndDate;
    private JABSDateField dfEndDate;
    private JLabel lblCopyPO;
    private ABSRBBtnGroup btnGroupCopyPO;
    private JABSMultiSelectField<ContractPurchaseOrder> txtContractPurchaseOrders;
    private JLabel lblCopyPriceLists;
    private ABSRBBtnGroup btnGroupCopyPriceLists;
    private JABSMultiSelectField<ContractPriceList> txtContractPriceLists;
    private JLabel lblCopyProducts;
    private ABSRBBtnGroup btnGroupCopyProducts;
    private JABSMultiSelectField<ContractProduct> txtContractProducts;

    private Contract contract;
    private ContractCustomersTable contractCustomersTable;
    private ContractInUseByTable contractInUseByTable;
    /**
     * Both flags stay false when the module lookup throws; hasContractPO decides whether the
     * purchase-order controls are created at all, and mapObjectToScreen, initializeMainPanel and
     * actionOk check it before touching those controls.
     */
    private boolean hasContractManagement;
    private boolean hasContractPO;

    /**
     * Uses an empty Contract and no tables; the add thread skips refreshing a null table.
     */
    public AddCustomerToContractForm(Frame owner){
    	this(owner, new Contract(), null, null);
    }

    public AddCustomerToContractForm(Contract contract, ContractCustomersTable contractCustomersTable, ContractInUseByTable contractInUseByTable){
    	this(MainFrame.getInstance(), contract, contractCustomersTable, contractInUseByTable);
    }

    /**
     * The contract is stored before mapObjectToScreen because the later setInitialCollection
     * methods and actionOk read this.contract rather than the parameter.
     */
    public AddCustomerToContractForm(Frame owner, Contract contract, ContractCustomersTable contractCustomersTable, ContractInUseByTable contractInUseByTable){
    	super(owner, true);
    	this.contract = contract;
    	this.contractCustomersTable = contractCustomersTable;
    	this.contractInUseByTable = contractInUseByTable;
    	this.mapObjectToScreen(this.contract);
    }

    /**
     * Both module lookups run before any control is built because hasContractPO decides whether
     * the purchase-order row exists; a failed lookup is only logged and leaves that row out.
     */
    protected void jbInitComponents (){
        res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
        setTitle(res.getString("titleContractCustomerAdd"));
        
        hasContractManagement = false;
        try {
			// The module check is keyed by the plant code of the current business unit.
			hasContractManagement = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTMANAGEMENT");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e,  e.getMessage());
		}
        
        hasContractPO = false;
        try {
			hasContractPO = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e,  e.getMessage());
		}

        lblContract = new JLabel();
        lblContract.setText(res.getString("lblContract"));
        txtContract = new JABSRedisplayField();
        txtContract.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblContract.setLabelFor(txtContract);

        lblContractOwner = new JLabel();
        lblContractOwner.setText(res.getString("lblContractOwner"));
        txtContractOwner = new JABSRedisplayField();
        txtContractOwner.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblContractOwner.setLabelFor(txtContractOwner);

        lblContractType = new JLabel();
        lblContractType.setText(res.getString("lblContractType"));
        txtContractType = new JABSRedisplayField();
        txtContractType.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblContractType.setLabelFor(txtContractType);

        lblContractCustomer = new JLabel();
        lblContractCustomer.setText(res.getString("lblContractCustomer"));
        srfContractCustomer = new JABSCustomerSearchField();
        srfContractCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        // Limits the customer search to the business units of the current user group and marks the
        // field as required.
        srfContractCustomer.setFilterForBUOfCurrentUserGroup(true);
        srfContractCustomer.setNotNull(true);
        // Each listener receives the form so it can reach the private controls through the static
        // accessors below.
        srfContractCustomer.addActionListener(new AddCustomerToContractFormCustomerListener(this));
        lblContractCustomer.setLabelFor(srfContractCustomer);

        lblStartDate = new JLabel();
        lblStartDate.setText(res.getString("lblStartDate"));
        dfStartDate = new JABSDateField();
        dfStartDate.setNotNull(true);
        dfStartDate.addPropertyChangeListener(new AddCustomerToContractFormStartDateListener(this));
        lblStartDate.setLabelFor(dfStartDate);

        lblEndDate = new JLabel();
        lblEndDate.setText(res.getString("lblEndDate"));
        dfEndDate = new JABSDateField();
        dfEndDate.setNotNull(true);
        dfEndDate.addPropertyChangeListener(new AddCustomerToContractFormEndDateListener(this));
        lblEndDate.setLabelFor(dfEndDate);

        // Without CONTRACTPO, btnGroupCopyPO, lblCopyPO and txtContractPurchaseOrders stay null.
        if(hasContractPO){
            lblCopyPO = new JLabel();
            lblCopyPO.setText(res.getString("lblCopyPO"));
            btnGroupCopyPO = new CopyPOBtnGroup().createABSRBBtnGroup();
            btnGroupCopyPO.addActionListener(new AddCustomerToContractFormCopyPOListener(this));
            lblCopyPO.setLabelFor(btnGroupCopyPO);

            txtContractPurchaseOrders = new AddCustomerToContractFormPurchaseOrdersField(this, this, res.getString("txtContractPurchaseOrders"));
            txtContractPurchaseOrders.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        }

        lblCopyPriceLists = new JLabel();
        lblCopyPriceLists.setText(res.getString("lblCopyPriceLists"));
        btnGroupCopyPriceLists = new CopyPriceListsBtnGroup().createABSRBBtnGroup();
        btnGroupCopyPriceLists.addActionListener(new AddCustomerToContractFormCopyPriceListsListener(this));
        lblCopyPriceLists.setLabelFor(btnGroupCopyPriceLists);

        txtContractPriceLists = new AddCustomerToContractFormPriceListsField(this, this, res.getString("txtContractPriceLists"));
        txtContractPriceLists.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblCopyProducts = new JLabel();
        lblCopyProducts.setText(res.getString("lblCopyProducts"));
        btnGroupCopyProducts = new CopyProductsBtnGroup().createABSRBBtnGroup();
        btnGroupCopyProducts.addActionListener(new AddCustomerToContractFormCopyProductsListener(this));
        lblCopyProducts.setLabelFor(btnGroupCopyProducts);

        txtContractProducts = new AddCustomerToContractFormProductsField(this, this, res.getString("txtContractProducts"));
        txtContractProducts.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    }

    /**
     * Asks the server for the purchase orders available to this contract in the chosen window, for
     * the selected customer's default business unit, and only asks once both dates and a customer
     * are set. A non-empty result is written to txtContractPurchaseOrders, which exists only when
     * hasContractPO is true. An empty or null result leaves the field's earlier collection in
     * place, unlike the price-list and product methods, which always overwrite theirs.
     */
    public void setInitialCollectionForContractPurchaseOrders(){
    	ArrayList<ContractPurchaseOrder> contractPurchaseOrders = new ArrayList<ContractPurchaseOrder>();
		try {
			if(contract != null && dfStartDate.getDate() != null && dfEndDate.getDate() != null && srfContractCustomer.getPersistentObject() != null){
				// Dates go to the server as longs built from their SQL dates, the same conversion
				// actionOk and the add thread use.
				contractPurchaseOrders = ProxyAppServer.getInstance().getCustomerMgr().getAvailableContractPurchaseOrders(contract.getID(), ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), ABSUtil.fromDateToLong(dfEndDate.getSQLDate()), ((Customer)srfContractCustomer.getPersistentObject()).getDefaultBU().getID());
			}
		} catch (ServerArchipelException exception) {
			ExceptionHandler.handle(exception);
		}
		if(contractPurchaseOrders!=null && contractPurchaseOrders.size() > 0)txtContractPurchaseOrders.setInitialCollection(contractPurchaseOrders);
    }

    /**
     * Unlike purchase orders, this needs no customer, only both dates. If a date is missing or the
     * call fails, the field still receives the empty list built above, which clears any earlier
     * choices.
     */
    public void setInitialCollectionForContractPriceLists(){
    	ArrayList<ContractPriceList> contractPriceLists = new ArrayList<ContractPriceList>();
		try {
			if(contract != null && dfStartDate.getDate() != null && dfEndDate.getDate() != null){
				contractPriceLists = ProxyAppServer.getInstance().getCustomerMgr().getAvailableContractPriceLists(contract.getID(), ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), ABSUtil.fromDateToLong(dfEndDate.getSQLDate()));
			}
		} catch (ServerArchipelException e) {
			// The failure is only printed to standard error, not shown to the user.
			e.printStackTrace();
		}
		txtContractPriceLists.setInitialCollection(contractPriceLists);
    }

    /**
     * Same flow as the price lists, but a server failure is reported through ExceptionHandler; the
     * field then gets the empty list.
     */
    public void setInitialCollectionForContractProducts(){
    	ArrayList<ContractProduct> contractProducts = new ArrayList<ContractProduct>();
		try {
			if(contract != null && dfStartDate.getDate() != null && dfEndDate.getDate() != null){
				contractProducts = ProxyAppServer.getInstance().getCustomerMgr().getAvailableContractProducts(contract.getID(), ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), ABSUtil.fromDateToLong(dfEndDate.getSQLDate()));
			}
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
		txtContractProducts.setInitialCollection(contractProducts);
    }

    /**
     * The owner text is taken from the master agreement if there is one, else from the owner
     * string, else from the customer's number and name. Every copy group is reset to COPY_ALL and
     * its multi-select field disabled, since a subset only matters under COPY_SELECTION. The
     * customer search is narrowed to contract-usable customers and, when the contract has a
     * currency, to that currency.
     */
    protected void mapObjectToScreen(Contract contract){
    	txtContract.setText(contract.getCode(), contract.getDescription());
    	if(contract.getMasterAgreement() != null){
        	txtContractOwner.setText(contract.getMasterAgreement().getCode(), contract.getMasterAgreement().getDescription());
    	}
    	else if(contract.getOwner() != null){
    		txtContractOwner.setText(contract.getOwner());
    	}
    	else if(contract.getCustomer() != null){

    		// Concatenating with "" turns the customer number into the string the field expects.
    		txtContractOwner.setText(contract.getCustomer().getNumber()+"", contract.getCustomer().getName());
    	}
    	if(contract.getContractType() != null){
        	txtContractType.setText(contract.getContractType().getCode(), contract.getContractType().getDescription());
    	}
    	
    	if(hasContractPO){
    		btnGroupCopyPO.setSelectedValue(COPY_ALL);
    		txtContractPurchaseOrders.setEnabled(false);
    	}

    	btnGroupCopyPriceLists.setSelectedValue(COPY_ALL);
    	txtContractPriceLists.setEnabled(false);

    	btnGroupCopyProducts.setSelectedValue(COPY_ALL);
    	txtContractProducts.setEnabled(false);

    	SelectionCriteria sc = new SelectionCriteria();
    	// Conditions are ANDed: contractusage must equal 1, plus the currency match added below.
    	sc.addCondition("contractusage", SelectionCriteria.EQUAL, 1, SelectionCriteria.AND);
    	if(contract.getCurrency() != null){
        	sc.addCondition("currency_id", SelectionCriteria.EQUAL, contract.getCurrency().getID(), SelectionCriteria.AND);
    	}
        srfContractCustomer.setAdditionalSelectionCriteria(sc);

        // Only the end date is prefilled, with the contract's end; the start date is left blank
        // and is required.
        dfEndDate.setDate(contract.getEndDate());
    }

    /**
     * Checks, in order: a customer is chosen, the start date lies between the contract start and
     * the chosen end, the end date lies between the contract start and the contract end, and the
     * overlap rules pass. Each failure shows a message and returns false. Once the checks pass it
     * starts the add thread and returns true, even if starting the thread throws, which is
     * reported.
     */
    public boolean actionOk() {
    	if(srfContractCustomer.getPersistentObject() == null) {
            JOptionPane.showMessageDialog(null, res.getString("msgCustomerNotFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
    	}
    	
    	// Example with a contract running from day 1 to day 30: a start of day 0 fails the first
    	// test, and a start of day 20 with an end of day 15 fails the second.
    	if(ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), contract.getStartDate()) < 0
    			|| ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), dfEndDate.getSQLDate()) > 0){
            JOptionPane.showMessageDialog(null, res.getString("msgStartDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
    	}
    	
    	// The end date only needs to lie between the contract's start and end; the start check
    	// above already guarantees that it is not before the chosen start.
    	if(ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), contract.getStartDate()) < 0
    			|| ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), contract.getEndDate()) > 0){
            JOptionPane.showMessageDialog(null, res.getString("msgEndDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
    	}
    	
    	ArrayList<Contract> contracts;
		try {
			// Fetches the customer's active contracts in the chosen window, passing this
			// contract's category and ID to the server.
			contracts = ProxyAppServer.getInstance().getCustomerMgr().getAllActiveContractAs(srfContractCustomer.getPersistentObject().getID(), ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), ABSUtil.fromDateToLong(dfEndDate.getSQLDate()), contract.getCategory(), contract.getID());

			// For category 1 an overlap only warns, and the loop stops after the first warning, so
			// it appears at most once; the add then goes ahead. For every other category, any
			// overlapping contract blocks the add with an error.
			if(contract.getCategory() == 1){
				if(contracts != null && contracts.size() > 0){
					for(Contract con : contracts){
						// only a warning when an active contract belongs to another customer or master agreement
						if(con.getCustomer() != null && contract.getCustomer() != null && con.getCustomer().getID() != contract.getCustomer().getID()
								|| con.getMasterAgreement() != null && contract.getMasterAgreement() != null && con.getMasterAgreement().getID() != contract.getMasterAgreement().getID()){
				            JOptionPane.showMessageDialog(null, res.getString("msgCustomerHasAlreadyAContractWarning"), res.getString("msgError"), JOptionPane.WARNING_MESSAGE);
							break;
						}
					}
				}
			}
			else if(contracts != null && contracts.size() > 0){
		        JOptionPane.showMessageDialog(null, res.getString("msgCustomerHasAlreadyAContract"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            return false;
			}
		} catch (ServerArchipelException e) {
			// If the overlap lookup fails, the customer is not added.
			ExceptionHandler.handle(e);
			// Returning false keeps the customer unadded when the lookup failed.
			return false;
		}

    	try {
			// Product IDs are sent only for COPY_SELECTION with at least one item chosen. With
			// COPY_SELECTION and nothing chosen, the server receives mode 2 with a null ID list.
			// Purchase orders and price lists are passed as the selected objects whatever mode is
			// chosen.
			ArrayList<Long> contractProductIDs = null;
			if(btnGroupCopyProducts.getSelectedValue() == COPY_SELECTION
					&& txtContractProducts.getSelectedItems() != null
					&& txtContractProducts.getSelectedItems().size() > 0){
				contractProductIDs = new ArrayList<Long>();
				for(ContractProduct contractProduct : txtContractProducts.getSelectedItems()){
					contractProductIDs.add(contractProduct.getID());
				}
			}
    		// Without CONTRACTPO the purchase-order mode is sent as -1 with a null list. The
    		// thread's constructor opens the progress dialog on the current thread, and only the
    		// server call runs in the background.
    		new ContractCustomerAddThread(contract, (Customer)srfContractCustomer.getPersistentObject(), ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), ABSUtil.fromDateToLong(dfEndDate.getSQLDate()),
    				hasContractPO?btnGroupCopyPO.getSelectedValue():-1, hasContractPO?txtContractPurchaseOrders.getSelectedItems():null, 
    				btnGroupCopyPriceLists.getSelectedValue(), txtContractPriceLists.getSelectedItems(), contractCustomersTable, contractInUseByTable,
    				btnGroupCopyProducts.getSelectedValue(),contractProductIDs).start();
		} catch (Exception e) {
			// Also catches the RemoteException declared by the thread constructor; the method
			// still returns true afterwards.
			ExceptionHandler.handle(e);
		}

        return true;
    }

    /**
     * Builds the components first, then lays them out. The row counter is incremented on each
     * row's last component, so a label and its field share a row, and the start and end dates
     * share one row (columns 2–3 and 5–6). Each copy row nests its three radio buttons and its
     * multi-select field in a separate panel that spans columns 2–6. The literal indexes 0, 1 and
     * 2 used for price lists and products are the same numbers as COPY_ALL, COPY_NONE and
     * COPY_SELECTION.
     */
    public void initializeMainPanel() throws Exception {
        jbInitComponents();
        int line = 1;

        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(lblContract, line, 1);
        mainPanel.addComponent(txtContract, line++, 2, 5,1);
        mainPanel.addComponent(lblContractOwner, line, 1);
        mainPanel.addComponent(txtContractOwner, line++, 2, 5, 1);
        mainPanel.addComponent(lblContractType, line, 1);
        mainPanel.addComponent(txtContractType, line++, 2, 5,1);
        mainPanel.addComponent(lblContractCustomer, line, 1);
        mainPanel.addComponent(srfContractCustomer, line++, 2, 5,1);
        mainPanel.addComponent(lblStartDate, line, 1);
        mainPanel.addComponent(dfStartDate, line, 2, 2, 1);
        mainPanel.addComponent(lblEndDate, line, 4);
        mainPanel.addComponent(dfEndDate, line++, 5, 2, 1);
        if(hasContractPO){
	        mainPanel.addComponent(lblCopyPO, line, 1);
	        ABSGridBagPanel mainPanelCopyPO = new ABSGridBagPanel();
	        mainPanelCopyPO.addComponent(btnGroupCopyPO.getRBButton(COPY_ALL),1,1);
	        mainPanelCopyPO.addComponent(btnGroupCopyPO.getRBButton(COPY_NONE),1,2);
	        mainPanelCopyPO.addComponent(btnGroupCopyPO.getRBButton(COPY_SELECTION),1,3);
	        mainPanelCopyPO.addComponent(txtContractPurchaseOrders,1,4);
	        mainPanel.addComponent(mainPanelCopyPO, line++, 2, 5, 1);
        }
        mainPanel.addComponent(lblCopyPriceLists, line, 1);
        ABSGridBagPanel mainPanelCopyPriceLists = new ABSGridBagPanel();
        mainPanelCopyPriceLists.addComponent(btnGroupCopyPriceLists.getRBButton(0),1,1);
        mainPanelCopyPriceLists.addComponent(btnGroupCopyPriceLists.getRBButton(1),1,2);
        mainPanelCopyPriceLists.addComponent(btnGroupCopyPriceLists.getRBButton(2),1,3);
        mainPanelCopyPriceLists.addComponent(txtContractPriceLists,1,4);
        mainPanel.addComponent(mainPanelCopyPriceLists, line++, 2, 5, 1);
        mainPanel.addComponent(lblCopyProducts, line, 1);
        ABSGridBagPanel mainPanelCopyProducts = new ABSGridBagPanel();
        mainPanelCopyProducts.addComponent(btnGroupCopyProducts.getRBButton(0),1,1);
        mainPanelCopyProducts.addComponent(btnGroupCopyProducts.getRBButton(1),1,2);
        mainPanelCopyProducts.addComponent(btnGroupCopyProducts.getRBButton(2),1,3);
        mainPanelCopyProducts.addComponent(txtContractProducts,1,4);
        mainPanel.addComponent(mainPanelCopyProducts, line++, 2, 5, 1);
    }

    /**
     * Package-level access for the listener and field classes; the purchase-order accessors return
     * null when CONTRACTPO is absent.
     */
    static JABSCustomerSearchField getSrfContractCustomer(AddCustomerToContractForm form) {
        return form.srfContractCustomer;
    }

    static ABSRBBtnGroup getBtnGroupCopyPO(AddCustomerToContractForm form) {
        return form.btnGroupCopyPO;
    }

    static JABSMultiSelectField getTxtContractPurchaseOrders(AddCustomerToContractForm form) {
        return form.txtContractPurchaseOrders;
    }

    static ABSRBBtnGroup getBtnGroupCopyPriceLists(AddCustomerToContractForm form) {
        return form.btnGroupCopyPriceLists;
    }

    static JABSMultiSelectField getTxtContractPriceLists(AddCustomerToContractForm form) {
        return form.txtContractPriceLists;
    }

    static ABSRBBtnGroup getBtnGroupCopyProducts(AddCustomerToContractForm form) {
        return form.btnGroupCopyProducts;
    }

    static JABSMultiSelectField getTxtContractProducts(AddCustomerToContractForm form) {
        return form.txtContractProducts;
    }

	/**
	 * Three options whose values 0, 1 and 2 match COPY_ALL, COPY_NONE and COPY_SELECTION, labelled
	 * from the same bundle as the form; the two models below are built the same way.
	 */
	private class CopyPOBtnGroup extends ABSRBBtnGroupModel {

		public CopyPOBtnGroup(){
			ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 0;
			optionText[0] = res.getString("rbAll");

			optionValues[1] = 1;
			optionText[1] = res.getString("rbNone");

			optionValues[2] = 2;
			optionText[2] = res.getString("rbSelection");
		}
	}

	private class CopyPriceListsBtnGroup extends ABSRBBtnGroupModel {

		public CopyPriceListsBtnGroup(){
			ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 0;
			optionText[0] = res.getString("rbAll");

			optionValues[1] = 1;
			optionText[1] = res.getString("rbNone");

			optionValues[2] = 2;
			optionText[2] = res.getString("rbSelection");
		}
	}

	private class CopyProductsBtnGroup extends ABSRBBtnGroupModel {

		public CopyProductsBtnGroup(){
			ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 0;
			optionText[0] = res.getString("rbAll");

			optionValues[1] = 1;
			optionText[1] = res.getString("rbNone");

			optionValues[2] = 2;
			optionText[2] = res.getString("rbSelection");
		}
	}

    /**
     * One-column table showing each contract purchase order's number; it reads the outer form's
     * res for the column title.
     */
    private class ContractPurchaseOrdersTableModel extends ABSPOTableModel {

		public int getColumnCount() {
			return 1;
		}

		public Object getValueAt(int row, int col) {
			ContractPurchaseOrder sc = (ContractPurchaseOrder) getObjectAt(row);
			switch (col) {
			case 0: return sc.getPurchaseOrderNumber();
			default: return null;
			}
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("colPurchaseOrderNumber");
			default: return null;
			}
		}

		public Class<?> getColumnClass(int col) {
			return String.class;
		}
	}

    /**
     * Two columns: the general price list's code and its price type, the latter declared as
     * Integer for sorting and rendering.
     */
    private class ContractPriceListsTableModel extends ABSPOTableModel {

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int row, int col) {
			ContractPriceList sc = (ContractPriceList) getObjectAt(row);
			switch (col) {
			case 0: return sc.getGeneralPriceList().getCode();
			case 1: return sc.getGeneralPriceList().getPriceType();
			default: return null;
			}
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("colPriceList");
			case 1: return res.getString("colPriceType");
			default: return null;
			}
		}

		public Class<?> getColumnClass(int col) {
			switch (col) {
			case 0: return String.class;
			case 1: return Integer.class;
			default: return String.class;
			}
		}
	}

    /**
     * Carries a snapshot of the dialog's choices so the server call does not read Swing controls
     * from a background thread. The constructor, run by the caller, opens the progress dialog,
     * registers itself as a listener, and starts a CallbackThread bound to a callback object that
     * the server call later receives. run then performs the add and refreshes whichever tables
     * were supplied.
     */
    private class ContractCustomerAddThread extends Thread implements ABSProcessListener {

		private Contract contract = null;
		private Customer customer = null;
		/**
		 * The -1 and null defaults are always overwritten by the constructor.
		 */
		private long dfStartDateLong = -1;
		private long dfEndDateLong = -1;
		private int rbCopyPOSelected = -1;
		private ArrayList<ContractPurchaseOrder> contractPurchaseOrders = null;
		private int rbCopyPriceListSelected = -1;
		private ArrayList<ContractPriceList> contractPriceLists = null;

		JGenerationProgress progressDlg;

		private ContractCustomersTable contractCustomersTable;
		private ContractInUseByTable contractInUseByTable;

		private int rbCopyProductSelected = -1;
		private ArrayList<Long> contractProductIDs = null;

		ContractCustomerAddThread(Contract contract, Customer customer, long dfStartDateLong, long dfEndDateLong, 
				int rbCopyPOSelected, ArrayList<ContractPurchaseOrder> contractPurchaseOrders, int rbCopyPriceListSelected, 
				ArrayList<ContractPriceList> contractPriceLists, ContractCustomersTable contractCustomersTable, ContractInUseByTable contractInUseByTable, 
				int rbCopyProductSelected, ArrayList<Long> contractProductIDs) throws RemoteException {
			// setDaemon must precede start, or Thread throws IllegalThreadStateException; as a
			// daemon, the thread does not keep the JVM alive.
			this.setDaemon(true);
			this.contract = contract;
			this.customer = customer;
			this.dfStartDateLong = dfStartDateLong;
			this.dfEndDateLong = dfEndDateLong;
			this.rbCopyPOSelected = rbCopyPOSelected;
			this.contractPurchaseOrders = contractPurchaseOrders;
			this.rbCopyPriceListSelected = rbCopyPriceListSelected;
			this.contractPriceLists = contractPriceLists;
			this.contractCustomersTable = contractCustomersTable;
			this.contractInUseByTable = contractInUseByTable;
			this.rbCopyProductSelected = rbCopyProductSelected;
			this.contractProductIDs = contractProductIDs;

			progressDlg = new JGenerationProgress(res.getString("titleAddNewCustomerToContract"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);

			progressDlg.addABSProcessListener(this);
			// The callback object is identified by this thread's hash code as a string, which ties
			// the progress dialog to this run.
			CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		public void run(){
			try{
				ProxyAppServer.getInstance().getCustomerMgr().processAddCustomerToContract(progressDlg.getCallbackObject(),contract, customer, dfStartDateLong, dfEndDateLong, rbCopyPOSelected, contractPurchaseOrders, rbCopyPriceListSelected, contractPriceLists, rbCopyProductSelected, contractProductIDs);
			}catch(Exception ex){
				// Any failure, remote or local, is shown in a dialog, and the refresh below still
				// runs.
				ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_terminate"));
			}
			// Refreshes after success or failure, so the caller's tables reflect whatever the
			// server committed; null tables, as from the Frame-only constructor, are skipped.
			if(contractCustomersTable != null) contractCustomersTable.actionRefreshGrid();
			if(contractInUseByTable != null) contractInUseByTable.actionRefresh();
		}

		/**
		 * Required by ABSProcessListener; both callbacks do nothing here.
		 */
		public void processFinished() {
		}

		public void processStarted() {
		}
	}
}
