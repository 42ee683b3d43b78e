/*
 * Shows one customer's link to a contract (a ContractCustomer), with the contract, the owner and
 * the customer as read-only fields, two editable period dates, and tabs for PO numbers, contract
 * purchase orders and price lists. jbInit calls initialize first, which loads the resource bundle,
 * checks the modules and builds the fields, and then lays them out. mapObjectToScreen fills the
 * fields, caches the link and its contract, and passes the link to each child table.
 * mapScreenToObject copies only the two dates back. Persistence goes through the customer manager,
 * and validateObject checks the start date against the contract's start.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.forms.customer.PONumbersTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class JContractCustomer extends JABSPresentationObject {
	
	private ABSResourceBundle res;
	private JLabel lblContract;
	private JABSRedisplayField txtContract;
	private JLabel lblContractOwner;
	private JABSRedisplayField txtContractOwner;
	private JLabel lblContractCustomer;
	private JABSRedisplayField txtContractCustomer;
	private JABSFaddingLabel flContractCustomer;
	private JLabel lblStartDate;
	private JABSDateField dfStartDate;
	private JLabel lblEndDate;
	private JABSDateField dfEndDate;
	private JTabbedPane tabbedPane;
	private JContractPurchaseOrdersCustomer contractPurchaseOrders;
	private PONumbersTable poNumbersTable;
	private PriceListsPerContractTable priceListsPerContractTable;
	
	/**
	 * Set by mapObjectToScreen; validateObject reads contract to check the start date.
	 */
	ContractCustomer cc=null;
	Contract contract=null;
	/**
	 * Filled in initialize; when the module check throws, the flag stays false and jbInit adds
	 * neither PO tab.
	 */
	private boolean hasContractPO = false;
	private boolean hasContractManagement = false;

	public JContractCustomer() {
		this(null);
	}
	
	public JContractCustomer(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
		// Starts with an empty ContractCustomer so the form holds an object before any load.
		this.setCurrentObject(new ContractCustomer());
	}
	
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The id the server returns is written back onto the current object, so later store calls
		// refer to the created row.
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
	}

	@Override
	public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, ContractCustomer.class);
	}

	public void remove() throws Exception {
		//nothing to do!
	}

	@Override
	public void store() throws Exception {
		// The current object must be a ContractCustomer, or the cast fails.
		ProxyAppServer.getInstance().getCustomerMgr().updateContractCustomer((ContractCustomer)getCurrentObject());	
	}

	/**
	 * Only the two dates go back to the object; contract, owner and customer are display-only.
	 */
	protected void mapScreenToObject(PersistentObject po) {
		ContractCustomer contractCustomer = (ContractCustomer) po;
		contractCustomer.setStartDateCustomerContract(dfStartDate.getSQLDate());
		contractCustomer.setEndDateCustomerContract(dfEndDate.getSQLDate());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		// A missing or unsaved object (id 0 or below) leaves every field as it was.
		if (po == null || po.getID() <= 0)
			return;
		cc=(ContractCustomer)po;
		contract=cc.getContract();
		txtContract.setText(contract.getCode(), contract.getDescription());
		
		// Owner text is chosen by precedence: master agreement first, then the owner string, then
		// the contract's customer. When none is set, the field is empty.
		txtContractOwner.setText("");
		if(contract.getMasterAgreement()!=null){
			txtContractOwner.setText(contract.getMasterAgreement().getCode(),contract.getMasterAgreement().getDescription());
		}else if(contract.getOwner()!=null){
			txtContractOwner.setText(contract.getOwner());
		}else if(contract.getCustomer()!=null){
			txtContractOwner.setText(contract.getCustomer().getNumber()+"",contract.getCustomer().getName());
		}
		
		txtContractCustomer.setText(cc.getCustomer().getNumber()+"",cc.getCustomer().getName());
		
		// The start date is editable only when compareSQLDates returns a positive value against
		// now, so a start tomorrow can be edited but a start today or earlier cannot.
		dfStartDate.setEditable(ABSUtil.compareSQLDates(cc.getStartDateCustomerContract(),new Date(System.currentTimeMillis()))>0);
		dfStartDate.setDate(cc.getStartDateCustomerContract());
		// The end date uses the same start-date test, so both date fields lock and unlock
		// together.
		dfEndDate.setEditable(ABSUtil.compareSQLDates(cc.getStartDateCustomerContract(),new Date(System.currentTimeMillis()))>0);
		dfEndDate.setDate(cc.getEndDateCustomerContract());
		
		// Each table gets the link before populate, so it loads rows for this customer and
		// contract.
		poNumbersTable.setContractCustomer(cc);
		poNumbersTable.populate();
		priceListsPerContractTable.setContractCustomer(cc);
		priceListsPerContractTable.populate();
		// This panel exists only when jbInit created it under the CONTRACTPO module.
		if(contractPurchaseOrders!=null){
			contractPurchaseOrders.setCurrentObject(cc);
		}
	}

	protected void initialize() {
		res= ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
		
		try{
			// Modules are looked up by the plant code of the current business unit; failures are
			// only logged.
			hasContractPO=ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"CONTRACTPO");
		}catch(Exception e){
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		
		try {
			hasContractManagement=ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"CONTRACTMANAGEMENT");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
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
		
		lblContractCustomer = new JLabel();
		lblContractCustomer.setText(res.getString("lblContractCustomer"));
		txtContractCustomer = new JABSRedisplayField();
		txtContractCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblContractCustomer.setLabelFor(txtContractCustomer);
		
		flContractCustomer = new JABSFaddingLabel(res.getString("flContractCustomer"), UIManager.getFont("FaddingLabel.font"));
		
		lblStartDate = new JLabel();
		lblStartDate.setText(res.getString("lblStartDate"));
		dfStartDate = new JABSDateField();
		// Both dates are marked not-null, which the superclass validation relies on.
		dfStartDate.setNotNull(true);
		lblStartDate.setLabelFor(dfStartDate);
		
		lblEndDate = new JLabel();
		lblEndDate.setText(res.getString("lblEndDate"));
		dfEndDate = new JABSDateField();
		dfEndDate.setNotNull(true);
		lblEndDate.setLabelFor(dfEndDate);
		
		// Both tables are built here, even when their tabs are not added later, so
		// mapObjectToScreen can always populate them.
		poNumbersTable = new PONumbersTable(this);
		priceListsPerContractTable = new PriceListsPerContractTable(this);
	}

	protected void jbInit() {
		// initialize must come first, because the fields it builds are added below.
		initialize();
		
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		//--- First Add the header fields on top. ---//
		int index = 1;
		gridBagPanel.addComponent(lblContract, index, 1);
		gridBagPanel.addComponent(txtContract, index++, 2, 3, 1);
		
		gridBagPanel.addComponent(lblContractOwner, index, 1);
		gridBagPanel.addComponent(txtContractOwner, index++, 2, 3, 1);
		
		gridBagPanel.addComponent(lblContractCustomer, index, 1);
		gridBagPanel.addComponent(txtContractCustomer, index++, 2, 3, 1);
		
		gridBagPanel.addFilledComponent(flContractCustomer, index++, 1, 4, 1,2);
		
		gridBagPanel.addComponent(lblStartDate, index, 1);
		gridBagPanel.addComponent(dfStartDate, index, 2);
		
		gridBagPanel.addComponent(lblEndDate, index, 3);
		gridBagPanel.addComponent(dfEndDate, index++, 4);
		
		tabbedPane = new JTabbedPane();
		// Both PO tabs appear only with the CONTRACTPO module; the price-list tab is always added.
		if(hasContractPO){
			tabbedPane.addTab(res.getString("tabPONumbers"),poNumbersTable);
			contractPurchaseOrders = new JContractPurchaseOrdersCustomer(getParentDataEntryForm());
			tabbedPane.addTab(res.getString("tabContractPurchaseOrders"),contractPurchaseOrders);
		}
		tabbedPane.addTab(res.getString("tabPriceListsPerContract"),priceListsPerContractTable);
		
        setLayout(new BorderLayout());
		add(gridBagPanel,BorderLayout.NORTH);
		add(tabbedPane,BorderLayout.CENTER);
	}
	
	@Override
	protected boolean validateObject() {
		if(super.validateObject()){
			// The start date may not be earlier than the contract's own start date. A null date is
			// skipped here because the not-null check is left to the superclass validation. Relies
			// on the contract set by mapObjectToScreen, or else the current object's contract.
			Contract checkContract = contract!=null ? contract : ((ContractCustomer)getCurrentObject()).getContract();
			// A negative compare means the entered start lies before the contract start, for
			// example one day earlier, which shows the error and returns false.
			if(dfStartDate.getDate()!=null && checkContract!=null && ABSUtil.compareSQLDates(dfStartDate.getDate(),checkContract.getStartDate())<0){
				//date must correspond to the contract period
				JOptionPane.showMessageDialog(this, res.getString("msgStartDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}else{
			return false;
		}
	}

}
