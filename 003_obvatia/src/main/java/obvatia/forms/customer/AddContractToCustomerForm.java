/*
 * Modal dialog that adds an existing contract to a customer for a chosen date range. For each of
 * purchase orders, price lists and products, the user can copy all of the contract's items, none,
 * or a ticked selection. jbInitComponents builds the fields and listeners, and initializeMainPanel
 * calls it before laying them out. mapObjectToScreen shows the customer and resets every copy
 * choice to all. Picking a contract reloads the candidate lists from the server through the
 * setInitialCollectionFor methods. actionOk checks the dates and any overlapping active contracts,
 * then hands the copy to a separate thread.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.customer.Customer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSMultiSelectField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/*
 * add a contract to a customer
 */
@SuppressWarnings("all")
public class AddContractToCustomerForm extends ABSSelectionDialog {

	/**
	 * Values compared with a button group's getSelectedValue: copy every item, copy nothing, or
	 * copy only the items ticked in the matching multi-select field.
	 */
	private static final int COPY_ALL = 0;
	private static final int COPY_NONE = 1;
	private static final int COPY_SELECTION = 2;

	private ABSResourceBundle res;

	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	private JLabel lblContract;
	private JABSContractSearchField srfContract;
	private JLabel lblContractOwner;
	private JABSRedisplayField txtContractOwner;
	private JLabel lblContractType;
	private JABSRedisplayField txtContractType;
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

	/**
	 * Customer the contract is added to. Its ID limits the contract search and the overlap check,
	 * and its active and inactive dates bound the accepted range.
	 */
	private Customer customer;
	/**
	 * Set from the server's module check for the current business unit's plant. When both flags
	 * are false, the purchase order label, buttons and field are never created and stay null, so
	 * the form guards its own uses of them with the same test.
	 */
	private boolean hasContractManagement;
	private boolean hasContractPO;

	/**
	 * Opens for a new, empty Customer, so the customer field and the contract filter are built
	 * from that empty object.
	 */
	public AddContractToCustomerForm(Frame parentFrame) {
		this(parentFrame, new Customer());
	}

	public AddContractToCustomerForm(Customer customer) {
		this(MainFrame.getInstance(), customer);
	}

	public AddContractToCustomerForm(Frame parentFrame, Customer customer) {
		super(parentFrame, true); // modal dialog
		this.customer = customer;
		// Runs straight after the superclass constructor and touches the components, so they must
		// already exist at this point.
		mapObjectToScreen(this.customer);
	}

	/**
	 * Creates every component and attaches its listeners. It must run before mapObjectToScreen and
	 * before any layout.
	 */
	protected void jbInitComponents() {
		res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
		setTitle(res.getString("titleContractCustomerAdd"));
		hasContractManagement = false;
		// A failed module lookup is only logged and leaves the flag false. The form then opens
		// without purchase order controls rather than failing.
		try {
			hasContractManagement = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTMANAGEMENT");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		hasContractPO = false;
		try {
			hasContractPO = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblContractCustomer"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblCustomer.setLabelFor(txtCustomer);

		lblContract = new JLabel();
		lblContract.setText(res.getString("lblContract"));
		srfContract = new JABSContractSearchField();
		srfContract.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		srfContract.setNotNull(false);
		srfContract.setUppercase(true);
		// On each contract change, the owner comes from the master agreement if there is one, else
		// from the owner text, else from the contract's customer. The type is then filled and the
		// candidate lists are reloaded.
		srfContract.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Contract contract = (Contract) srfContract.getPersistentObject();
				if (contract != null) {
					if (contract.getMasterAgreement() != null) {
						txtContractOwner.setText(contract.getMasterAgreement().getCode(), contract.getMasterAgreement().getDescription());
					} else if (contract.getOwner() != null) {
						txtContractOwner.setText(contract.getOwner());
					} else if (contract.getCustomer() != null) {
						txtContractOwner.setText(contract.getCustomer().getNumber() + "", contract.getCustomer().getName());
					}

					if (contract.getContractType() != null) {
						txtContractType.setText(contract.getContractType().getCode(), contract.getContractType().getDescription());
					}
				} else {
					// With no contract chosen, both display fields are emptied. The reloads below
					// then set empty lists, because their guards need a contract.
					txtContractOwner.clearField();
					txtContractType.clearField();
				}

				if (hasContractManagement || hasContractPO) {
					setInitialCollectionForContractPurchaseOrders();
				}
				setInitialCollectionForContractPriceLists();
				// Products are only reloaded while the products group is on selection. Price
				// lists, and purchase orders when present, are reloaded whatever their choice.
				if (btnGroupCopyProducts.getSelectedValue() == COPY_SELECTION) {
					setInitialCollectionForContractProducts();
				}
			}
		});
		lblContract.setLabelFor(srfContract);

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

		lblStartDate = new JLabel();
		lblStartDate.setText(res.getString("lblStartDate"));
		dfStartDate = new JABSDateField();
		dfStartDate.setNotNull(true);
		dfStartDate.addPropertyChangeListener(new AddContractToCustomerFormStartDateListener(this));
		lblStartDate.setLabelFor(dfStartDate);

		lblEndDate = new JLabel();
		lblEndDate.setText(res.getString("lblEndDate"));
		dfEndDate = new JABSDateField();
		dfEndDate.setNotNull(true);
		dfEndDate.addPropertyChangeListener(new AddContractToCustomerFormEndDateListener(this));
		lblEndDate.setLabelFor(dfEndDate);

		// Purchase order controls are created only when either contract module is present.
		// Otherwise btnGroupCopyPO and txtContractPurchaseOrders stay null.
		if (hasContractManagement || hasContractPO) {
			lblCopyPO = new JLabel();
			lblCopyPO.setText(res.getString("lblCopyPO"));
			btnGroupCopyPO = new CopyPOBtnGroup(this).createABSRBBtnGroup();
			btnGroupCopyPO.addActionListener(new AddContractToCustomerFormCopyPOListener(this));
			lblCopyPO.setLabelFor(btnGroupCopyPO);

			txtContractPurchaseOrders = (JABSMultiSelectField) new AddContractToCustomerFormPurchaseOrdersField(this, this, res.getString("txtContractPurchaseOrders"));
			txtContractPurchaseOrders.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		}

		lblCopyPriceLists = new JLabel();
		lblCopyPriceLists.setText(res.getString("lblCopyPriceLists"));
		btnGroupCopyPriceLists = new CopyPriceListsBtnGroup(this).createABSRBBtnGroup();
		btnGroupCopyPriceLists.addActionListener(new AddContractToCustomerFormCopyPriceListsListener(this));
		lblCopyPriceLists.setLabelFor(btnGroupCopyPriceLists);

		txtContractPriceLists = (JABSMultiSelectField) new AddContractToCustomerFormPriceListsField(this, this, res.getString("txtContractPriceLists"));
		txtContractPriceLists.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblCopyProducts = new JLabel();
		lblCopyProducts.setText(res.getString("lblCopyProducts"));
		btnGroupCopyProducts = new CopyProductsBtnGroup(this).createABSRBBtnGroup();
		btnGroupCopyProducts.addActionListener(new AddContractToCustomerFormCopyProductsListener(this));
		lblCopyProducts.setLabelFor(btnGroupCopyProducts);

		txtContractProducts = (JABSMultiSelectField) new AddContractToCustomerFormProductsField(this, this, res.getString("txtContractProducts"));
		txtContractProducts.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	}

	/**
	 * Asks the server for the contract's purchase orders available in the chosen range for the
	 * customer's default business unit, with both dates sent as longs. If the contract, a date or
	 * the customer is missing, or the call fails, the field gets an empty list. Callers must only
	 * use this when the purchase order field exists.
	 */
	public void setInitialCollectionForContractPurchaseOrders() {
		ArrayList<ContractPurchaseOrder> contractPurchaseOrders = new ArrayList<ContractPurchaseOrder>();
		try {
			if (srfContract.getPersistentObject() != null && dfStartDate.getDate() != null && dfEndDate.getDate() != null && customer != null) {
				contractPurchaseOrders =
						ProxyAppServer.getInstance()
								.getCustomerMgr()
								.getAvailableContractPurchaseOrders(srfContract.getPersistentObject().getID(), ABSUtil.fromDateToLong(dfStartDate.getSQLDate()),
										ABSUtil.fromDateToLong(dfEndDate.getSQLDate()), customer.getDefaultBU().getID());
			}
		} catch (ServerArchipelException exception) {
			ExceptionHandler.handle(exception);
		}
		txtContractPurchaseOrders.setInitialCollection(contractPurchaseOrders);
	}

	/**
	 * Same lookup for price lists, keyed only by contract and date range. A server failure is
	 * printed to the console rather than shown to the user, and the field then gets an empty list.
	 */
	public void setInitialCollectionForContractPriceLists() {
		ArrayList<ContractPriceList> contractPriceLists = new ArrayList<ContractPriceList>();
		try {
			if (srfContract.getPersistentObject() != null && dfStartDate.getDate() != null && dfEndDate.getDate() != null) {
				contractPriceLists =
						ProxyAppServer.getInstance().getCustomerMgr()
								.getAvailableContractPriceLists(srfContract.getPersistentObject().getID(), ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), ABSUtil.fromDateToLong(dfEndDate.getSQLDate()));
			}
		} catch (ServerArchipelException e) {
			e.printStackTrace();
		}
		txtContractPriceLists.setInitialCollection(contractPriceLists);
	}

	/**
	 * Clears the ticked items and the field text before loading, so no products picked for an
	 * earlier contract or range stay selected. The same empty-list fallback applies when input is
	 * missing or the call fails.
	 */
	public void setInitialCollectionForContractProducts() {
		ArrayList<ContractProduct> contractProducts = new ArrayList<ContractProduct>();
		txtContractProducts.clearSelectedItems();
		txtContractProducts.clearField();
		try {
			if (srfContract.getPersistentObject() != null && dfStartDate.getDate() != null && dfEndDate.getDate() != null) {
				contractProducts =
						ProxyAppServer.getInstance().getCustomerMgr()
								.getAvailableContractProducts(srfContract.getPersistentObject().getID(), ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), ABSUtil.fromDateToLong(dfEndDate.getSQLDate()));
			}
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
		txtContractProducts.setInitialCollection(contractProducts);
	}

	/**
	 * Shows the customer's number and name and limits the contract search by the customer's ID. It
	 * then resets each copy choice to all, with its list field disabled.
	 */
	protected void mapObjectToScreen(Customer customer) {
		txtCustomer.setText(customer.getNumber() + "", customer.getName());
		// Filter the contracts to only show the master agreement contracts.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("masterAgreementFilterForAddContractToCustomer", SelectionCriteria.EQUAL, customer.getID(), SelectionCriteria.AND);
		srfContract.setAdditionalSelectionCriteria(sc);

		if (hasContractManagement || hasContractPO) {
			// With copy all selected, ticking items has no use, so the list field starts disabled.
			btnGroupCopyPO.setSelectedValue(COPY_ALL);
			txtContractPurchaseOrders.setEnabled(false);
		}
		btnGroupCopyPriceLists.setSelectedValue(COPY_ALL);
		txtContractPriceLists.setEnabled(false);
		btnGroupCopyProducts.setSelectedValue(COPY_ALL);
		txtContractProducts.setEnabled(false);
	}

	/**
	 * Returns false on the first refused check, in this order: contract chosen, start date, end
	 * date, overlapping contracts. It returns true once the copy thread has been started.
	 */
	public boolean actionOk() {
		// 1 first validate if all fields are filled in
		if (srfContract.getPersistentObject() == null) {
			JOptionPane.showMessageDialog(null, res.getString("msgContractNotFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		} else if (ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), ((Contract) srfContract.getPersistentObject()).getStartDate()) < 0
				|| ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), customer.getDateActive()) < 0) {
			JOptionPane.showMessageDialog(null, res.getString("msgStartDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		} else if (ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), ((Contract) srfContract.getPersistentObject()).getStartDate()) < 0
				|| ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), dfStartDate.getSQLDate()) < 0
				|| ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), ((Contract) srfContract.getPersistentObject()).getEndDate()) > 0
				// a customer without an inactive date stays active: its end is open
				|| (customer.getDateInactive() != null && ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), customer.getDateInactive()) > 0)) {
			JOptionPane.showMessageDialog(null, res.getString("msgEndDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			// 2 check if contract contractualchild is not already filed for the same siblings of the master agreement
			try {
				Contract contract = (Contract) srfContract.getPersistentObject();
				// Fetches the customer's contracts that are active in the chosen range and share
				// the chosen contract's category, passing that contract's ID as well.
				ArrayList<Contract> contracts =
						ProxyAppServer.getInstance().getCustomerMgr()
								.getAllActiveContractAs(customer.getID(), ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), ABSUtil.fromDateToLong(dfEndDate.getSQLDate()), contract.getCategory(), contract.getID());
				// For category 1, an overlapping contract only causes a warning when its customer
				// or master agreement ID differs from the chosen contract's. The loop stops at the
				// first such contract, and the add still goes ahead. For any other category, one
				// overlapping contract is enough for an error that stops the add. For example, a
				// category 1 contract with one active contract for another customer shows a single
				// warning and continues.
				if (contract.getCategory() == 1) {
					if (contracts != null && contracts.size() > 0) {
						for (Contract con : contracts) {
							if ((con.getCustomer() != null
									&& contract.getCustomer() != null
									&& con.getCustomer().getID() != contract.getCustomer().getID())
									|| (con.getMasterAgreement() != null
									&& contract.getMasterAgreement() != null
									&& con.getMasterAgreement().getID() != contract.getMasterAgreement().getID())) {
								JOptionPane.showMessageDialog(null, res.getString("msgCustomerHasAlreadyAContractWarning"), res.getString("msgError"), JOptionPane.WARNING_MESSAGE);
								break;
							}
						}
					}
				} else {
					if (contracts != null && contracts.size() > 0) {
						JOptionPane.showMessageDialog(null, res.getString("msgCustomerHasAlreadyAContract"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			} catch (ServerArchipelException e) {
				// A server failure during the overlap check stops the add.
				ExceptionHandler.handle(e);
				return false;
			}

			try {
				ArrayList<Long> contractProductIDs = null;
				// Product IDs stay null unless selection is chosen and at least one product is
				// ticked. So selection with nothing ticked passes null, just like all or none.
				if (btnGroupCopyProducts.getSelectedValue() == COPY_SELECTION && txtContractProducts.getSelectedItems() != null && txtContractProducts.getSelectedItems().size() > 0) {
					contractProductIDs = new ArrayList<Long>();
					for (ContractProduct contractProduct : txtContractProducts.getSelectedItems()) {
						contractProductIDs.add(contractProduct.getID());
					}
				}
				// btnGroupCopyPO and txtContractPurchaseOrders are only created when a contract
				// module is present; without one no purchase order is copied.
				boolean hasPOControls = hasContractManagement || hasContractPO;
				// The copy runs on its own thread, so actionOk returns without waiting, and
				// exceptions thrown inside that thread do not reach this method. A failure while
				// building or starting the thread is handled here, but the method still returns
				// true. Price lists and purchase orders pass their ticked items whatever their
				// choice.
				Thread thread =
						new ContractCustomerAddThread(this, (Contract) srfContract.getPersistentObject(), customer, ABSUtil.fromDateToLong(dfStartDate.getSQLDate()),
								ABSUtil.fromDateToLong(dfEndDate.getSQLDate()), hasPOControls ? btnGroupCopyPO.getSelectedValue() : COPY_NONE,
								hasPOControls ? txtContractPurchaseOrders.getSelectedItems() : null,
								btnGroupCopyPriceLists.getSelectedValue(), txtContractPriceLists.getSelectedItems(), btnGroupCopyProducts.getSelectedValue(), contractProductIDs);
				thread.start();
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			return true;
		}
	}

	/**
	 * Each row's label sits in column 1 and its field starts at column 2. Line only advances on
	 * the call that places a row's last component. For example, customer is on row 1, contract 2,
	 * owner 3, type 4, dates 5, purchase orders 6, price lists 7 and products 8. Without the
	 * modules, price lists moves to 6 and products to 7.
	 */
	public void initializeMainPanel() throws Exception {
		jbInitComponents();

		int line = 1;
		mainPanel = new ABSGridBagPanel();

		mainPanel.addComponent(lblCustomer, line, 1);
		mainPanel.addComponent(txtCustomer, line++, 2, 5, 1);

		mainPanel.addComponent(lblContract, line, 1);
		mainPanel.addComponent(srfContract, line++, 2, 5, 1);

		mainPanel.addComponent(lblContractOwner, line, 1);
		mainPanel.addComponent(txtContractOwner, line++, 2, 5, 1);

		mainPanel.addComponent(lblContractType, line, 1);
		mainPanel.addComponent(txtContractType, line++, 2, 5, 1);

		mainPanel.addComponent(lblStartDate, line, 1);
		mainPanel.addComponent(dfStartDate, line, 2, 2, 1);
		mainPanel.addComponent(lblEndDate, line, 4);
		mainPanel.addComponent(dfEndDate, line++, 5, 2, 1);

		if (hasContractManagement || hasContractPO) {
			mainPanel.addComponent(lblCopyPO, line, 1);
			ABSGridBagPanel mainPanelCopyPO = new ABSGridBagPanel();
			// Each copy row nests the group's three radio buttons, indexes 0 to 2, and its
			// multi-select field in one inner panel. That panel is then placed in the row's field
			// area.
			mainPanelCopyPO.addComponent(btnGroupCopyPO.getRBButton(0), 1, 1);
			mainPanelCopyPO.addComponent(btnGroupCopyPO.getRBButton(1), 1, 2);
			mainPanelCopyPO.addComponent(btnGroupCopyPO.getRBButton(2), 1, 3);
			mainPanelCopyPO.addComponent(txtContractPurchaseOrders, 1, 4);
			mainPanel.addComponent(mainPanelCopyPO, line++, 2, 5, 1);
		}

		mainPanel.addComponent(lblCopyPriceLists, line, 1);
		ABSGridBagPanel mainPanelCopyPriceLists = new ABSGridBagPanel();
		mainPanelCopyPriceLists.addComponent(btnGroupCopyPriceLists.getRBButton(0), 1, 1);
		mainPanelCopyPriceLists.addComponent(btnGroupCopyPriceLists.getRBButton(1), 1, 2);
		mainPanelCopyPriceLists.addComponent(btnGroupCopyPriceLists.getRBButton(2), 1, 3);
		mainPanelCopyPriceLists.addComponent(txtContractPriceLists, 1, 4);
		mainPanel.addComponent(mainPanelCopyPriceLists, line++, 2, 5, 1);

		mainPanel.addComponent(lblCopyProducts, line, 1);
		ABSGridBagPanel mainPanelCopyProducts = new ABSGridBagPanel();
		mainPanelCopyProducts.addComponent(btnGroupCopyProducts.getRBButton(0), 1, 1);
		mainPanelCopyProducts.addComponent(btnGroupCopyProducts.getRBButton(1), 1, 2);
		mainPanelCopyProducts.addComponent(btnGroupCopyProducts.getRBButton(2), 1, 3);
		mainPanelCopyProducts.addComponent(txtContractProducts, 1, 4);
		mainPanel.addComponent(mainPanelCopyProducts, line++, 2, 5, 1);

	}

	/**
	 * Package-level accessors let the helper listener and field classes, which are given this
	 * form, read its private fields. The purchase order accessors return null when neither
	 * contract module is present.
	 */
	static ABSRBBtnGroup getBtnGroupCopyPO(AddContractToCustomerForm form) {
		return form.btnGroupCopyPO;
	}

	static JABSMultiSelectField getTxtContractPurchaseOrders(AddContractToCustomerForm form) {
		return form.txtContractPurchaseOrders;
	}

	static ABSRBBtnGroup getBtnGroupCopyPriceLists(AddContractToCustomerForm form) {
		return form.btnGroupCopyPriceLists;
	}

	static JABSMultiSelectField getTxtContractPriceLists(AddContractToCustomerForm form) {
		return form.txtContractPriceLists;
	}

	static JABSMultiSelectField getTxtContractProducts(AddContractToCustomerForm form) {
		return form.txtContractProducts;
	}

	/**
	 * Gives helper classes the resource bundle loaded in jbInitComponents. It is null until that
	 * method has run.
	 */
	static ABSResourceBundle getRes(AddContractToCustomerForm form) {
		return form.res;
	}
}
