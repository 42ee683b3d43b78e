/*
 * Customer form with a header of number, name and an add-contracts button. Below are tabs for
 * contracts and departments, plus a product-list tab when the plant has the BUDGETPROTECTION
 * module, and the customer's route stops underneath. Showing a customer refreshes contracts only
 * for a stored customer, repopulates departments and route stops, and hands the customer to the
 * product list. Picking a product line fills the budget protection controls from the line's own
 * protection and the customer's. The customer's protection is loaded from the server when the
 * customer does not carry it. The form never writes back to the customer.
 */
package obvatia.forms.customer;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.forms.delivery.DeliverySchemesPerStopTable;
import obvatia.forms.product.PlpcSmallTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * The form of one customer, opened from the customers grid: its number and name, its contracts
 * (each kept in JContractsPerCustomer), the contracts added to it with AddContractToCustomerForm,
 * its departments (each with its distribution points) and, with the budget protection module, its
 * product list with the budget protection of the line picked.
 */
public class JCustomer extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private JABSRedisplayField txtCustomer;
	private JButton btnAddContracts;
	private ContractsPerCustomerTable contractsTable;
	private DeliverySchemesPerStopTable routeStopsTable;
	private DepartmentsTable departmentsTable;
	private PlpcSmallTable productListTable;
	private BudgetProtectionPLPCControls plpcBudgetProtection;

	public JCustomer(DataEntryFormIC parentDataEntryForm) {
		super(parentDataEntryForm);
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		JLabel lblCustomer = new JLabel(res.getString("lblCustomer"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblCustomer.setLabelFor(txtCustomer);
		btnAddContracts = new JButton(res.getString("btnAddContracts"));
		// Each click opens a new add-contracts window for the current customer; mapObjectToScreen
		// keeps the button disabled until the customer has an ID.
		btnAddContracts.addActionListener(e -> new AddContractToCustomerForm((Customer) getCurrentObject()).setVisible(true));
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblCustomer, 1, 1);
		panel.addComponent(txtCustomer, 1, 2);
		panel.addComponent(btnAddContracts, 2, 2);
		contractsTable = new ContractsPerCustomerTable(this);
		departmentsTable = new DepartmentsTable(this);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(contractsTable.getTitle(), contractsTable);
		tabs.addTab(departmentsTable.getTitle(), departmentsTable);
		// a customer's product lines with their budget protection belong to the BUDGETPROTECTION module
		boolean hasBudgetProtection = false;
		try {
			// Checked once, when the form is built, for the plant of the current business unit; a
			// later change of unit does not add or remove the tab.
			hasBudgetProtection = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION");
		} catch (Exception ex) {
			// A failed check is only logged and counts as no module, so the tab is left out.
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module BUDGETPROTECTION");
		}
		// Without the module productListTable stays null, which mapObjectToScreen checks before
		// using it.
		if (hasBudgetProtection)
			tabs.addTab(res.getString("tabProductList"), createProductListPanel());
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
		// The route stops sit below the tabs, outside them, so they stay visible whatever tab is
		// picked.
		routeStopsTable = new DeliverySchemesPerStopTable(this, true, true);
		add(routeStopsTable, BorderLayout.SOUTH);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		Customer customer = (Customer) po;
		// The number is shown as text before the name, e.g. 1042 followed by the customer's name.
		txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		// A customer with an ID of 0 or below is not stored yet, so it cannot get contracts and
		// its contract list is not fetched.
		btnAddContracts.setEnabled(customer.getID() > 0);
		if (customer.getID() > 0)
			contractsTable.actionRefresh();
		departmentsTable.populate(customer);
		if (productListTable != null)
			productListTable.setCustomer(customer.getID() > 0 ? customer : null);
		// Only the route stops are reloaded here, because the departments were populated just
		// above.
		refreshDeliveryGrids(true, false);
	}

	/** The customer's product list, and under it the budget protection of the line picked. */
	JPanel createProductListPanel() {
		productListTable = new PlpcSmallTable(this);
		plpcBudgetProtection = new BudgetProtectionPLPCControls();
		productListTable.getTable().getSelectionModel().addListSelectionListener(e -> {
			// Events sent while the selection is still changing are ignored, so the controls are
			// filled once per pick.
			if (!e.getValueIsAdjusting())
				showBudgetProtection((ProductListPerCustomer) productListTable.getSelectedObject());
		});
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(productListTable, BorderLayout.CENTER);
		panel.add(plpcBudgetProtection, BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * Shows the protections of the product line that the customer's budget protection offers, those the line has (a line
	 * with none has none of them) and their prices.
	 */
	private void showBudgetProtection(ProductListPerCustomer plpc) {
		plpcBudgetProtection.clearFields();
		// With no line picked, the controls stay cleared.
		if (plpc == null)
			return;
		if (plpc.getPlpcBudgetProtection() == null)
			plpc.setPlpcBudgetProtection(new PLPCBudgetProtection(plpc.getID()));
		// The line is given the current customer before it is handed to the controls.
		plpc.setCustomer((Customer) getCurrentObject());
		plpcBudgetProtection.plpc = plpc;
		plpcBudgetProtection.cbp = getCustomerBudgetProtection();
		plpcBudgetProtection.setCbForGarmentProtection();
		plpcBudgetProtection.setCbMaterialMaintenanceProtection();
		plpcBudgetProtection.enablePriceFields();
		// Prices are set last, after the option boxes have been filled and the price fields
		// enabled.
		plpcBudgetProtection.setPrices(plpc.getPlpcBudgetProtection());
	}

	/** The customer's budget protection, null when it has none. */
	private CustomerBudgetProtection getCustomerBudgetProtection() {
		Customer customer = (Customer) getCurrentObject();
		// A protection the customer carries is used as is. Otherwise it is looked up by
		// CUSTOMER_ID on every call, since the result is not stored on the customer.
		if (customer.getCustomerBudgetProtection() != null)
			return customer.getCustomerBudgetProtection();
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customer.getID()), SelectionCriteria.AND);
			ArrayList protections = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, CustomerBudgetProtection.class);
			// Only the first match is used; no match gives null.
			return protections.isEmpty() ? null : (CustomerBudgetProtection) protections.get(0);
		} catch (Exception ex) {
			// A failed lookup is reported and treated as no protection.
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	/** The customer is kept in its own screens; this form changes nothing of it. */
	protected void mapScreenToObject(PersistentObject po) {
	}

	/** The active contact persons of the customer (a contract of the customer names one of them). */
	public ArrayList getActiveContactPersons() {
		try {
			return ContactPersonComboBox.getContactPersons(getCurrentObject().getID(), true);
		} catch (Exception ex) {
			// Any failure is reported and an empty list is returned, so this method never returns
			// null.
			ExceptionHandler.handle(ex);
			return new ArrayList();
		}
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, Customer.class);
	}

	public JComponent getFocusedComponent(int mode) {
		// The add-contracts button gets the focus whatever the mode.
		return btnAddContracts;
	}

	/** The customer's route stops reloaded, and with refreshOtherGrids its departments (with their distribution points). */
	public void refreshDeliveryGrids(boolean refreshRouteStops, boolean refreshOtherGrids) {
		// Both reloads do nothing until a customer is set.
		if (refreshRouteStops && getCurrentObject() != null)
			routeStopsTable.populate((Customer) getCurrentObject());
		if (refreshOtherGrids && getCurrentObject() != null)
			departmentsTable.populate((Customer) getCurrentObject());
	}
}
