/*
 * Edits one contract product. jbInit builds the header fields and a tabbed pane of component
 * pages. mapObjectToScreen fills the header, then showComponents hands the contract product to
 * each page. The contract given by setContract is state shared by mapObjectToScreen,
 * mapScreenToObject, newObject and the billing check, so it should be set before a product is
 * shown. Saving stores the product through the framework first, then each page that is not in view
 * mode on the stored product, stopping at the first page that fails.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.product.Product;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.NoDataFoundException;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * One product of a contract, as the contract's products grid opens it: the contract and its owner,
 * the product with its size and finishing method (ContractProductPanel), and the period in which the
 * contract gives it, which can be changed. A product added to the contract is chosen from all products.
 * Below it, its components each in a page (ordering and delivery, miscellaneous, and with the budget
 * protection module its budget protection), each opened on the contract product and saved with it.
 */
public class JContractProduct extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res;
	private transient ABSResourceBundle resComponents;

	private ContractProductPanel contractProductPanel;
	private JABSComboBox cmbProduct;

	private Contract contract;

	/** The pages of the contract product's components. */
	private List<JAbsPresentationObjectForCompliency<?>> components;

	@Override
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Contract_Res");
		resComponents = ABSResourceBundle.getBundle("ContractComponents_Res");
		contractProductPanel = new ContractProductPanel();
		contractProductPanel.dfStartDate.setEditable(true);
		contractProductPanel.dfStartDate.setNotNull(true);
		contractProductPanel.dfEndDate.setEditable(true);
		contractProductPanel.dfEndDate.setNotNull(true);
		contractProductPanel.dfEndDate.setEndDateField();
		contractProductPanel.lblStartDate.setLabelFor(contractProductPanel.dfStartDate);
		contractProductPanel.lblEndDate.setLabelFor(contractProductPanel.dfEndDate);
		// The combo is filled once with every Product; if the server call fails it is only logged,
		// the list is not filled, and no product can be picked in add mode.
		cmbProduct = new JABSComboBox(new POCodeMLDescriptionTableModel(true));
		cmbProduct.setNotNull(true);
		cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		try {
			cmbProduct.setDataArray(ProxyAppServer.getInstance().getContractMgr().genericGetAll(null, Product.class));
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}

		ABSGridBagPanel panel = new ABSGridBagPanel();
		// The line counter moves on only after the last field of a row (line++), so a label and
		// its fields share one row.
		int line = 1;
		panel.addComponent(contractProductPanel.lblContract, line, 1);
		panel.addComponent(contractProductPanel.txtContract, line++, 2, 2, 1);
		panel.addComponent(contractProductPanel.lblOwner, line, 1);
		panel.addComponent(contractProductPanel.txtOwner, line++, 2, 2, 1);
		panel.addComponent(contractProductPanel.lblProduct, line, 1);
		// txtProduct and cmbProduct sit in the same grid cell; mapObjectToScreen makes only one of
		// them visible, depending on the mode.
		panel.addComponent(contractProductPanel.txtProduct, line, 2, 2, 1);
		panel.addComponent(cmbProduct, line++, 2, 2, 1);
		panel.addComponent(contractProductPanel.lblSizeFinishingMethod, line, 1);
		panel.addComponent(contractProductPanel.txtSize, line, 2);
		panel.addComponent(contractProductPanel.txtFinishingMethod, line++, 3);
		panel.addComponent(contractProductPanel.lblStartDate, line, 1);
		panel.addComponent(contractProductPanel.dfStartDate, line++, 2);
		panel.addComponent(contractProductPanel.lblEndDate, line, 1);
		panel.addComponent(contractProductPanel.dfEndDate, line, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);

		// The list must exist before addComponentPage runs, because that method fills the list and
		// the tabs together, in tab order.
		components = new ArrayList<JAbsPresentationObjectForCompliency<?>>();
		JTabbedPane pages = new JTabbedPane();
		addComponentPage(pages, new JContractProductOrdering(), resComponents.getString("tabOrdering"));
		addComponentPage(pages, new JContractProductMiscellaneous(), resComponents.getString("titleMiscellaneous"));
		boolean hasBudgetProtection = false;
		try {
			// The budget protection page is added only when the current business unit's plant has
			// the module; a failed check is logged and the page is left out.
			hasBudgetProtection = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}
		if (hasBudgetProtection) {
			addComponentPage(pages, new JContractProductBudgetProtection(), resComponents.getString("lblBudgetProtection"));
		}
		add(pages, BorderLayout.CENTER);
	}

	private void addComponentPage(JTabbedPane pages, JAbsPresentationObjectForCompliency<?> component, String title) {
		components.add(component);
		pages.addTab(title, component);
	}

	/**
	 * Each component page shows the contract product's component: the stored one (modified), or a new one
	 * (added) for a new contract product or one that has none yet.
	 */
	private void showComponents(ContractProduct cp) {
		for (JAbsPresentationObjectForCompliency<?> component : components) {
			// Each page gets this form's access level and the contract product as its parent
			// before it is loaded or started.
			component.setAccessLevel(getAccessLevel());
			component.setParentObject(cp);
			try {
				// For a stored product, the page loads its component by the product's id. Example:
				// product 57 has no miscellaneous component, so actionLoad(57) throws
				// NoDataFoundException and that page falls through to add mode with actionNew.
				if (cp.getID() > 0) {
					try {
						component.setMode(getMode() == MODE_VIEW ? MODE_VIEW : MODE_MODIFY);
						component.actionLoad(cp.getID());
						// continue skips the add branch once a stored component has been loaded.
						continue;
					} catch (NoDataFoundException ex) {
						// the contract product has no such component yet: it is added
					}
				}
				component.setMode(getMode() == MODE_VIEW ? MODE_VIEW : MODE_ADD);
				component.actionNew();
			} catch (Exception ex) {
				// Any other failure is reported, and the loop goes on with the next page.
				ExceptionHandler.handle(ex);
			}
		}
	}

	/** Saves the contract product, then each of its component pages on it. */
	@Override
	public boolean actionSave() {
		// The product is saved first so that create has set its id before the pages take it as
		// their parent; if that save fails, no page is saved.
		if (!super.actionSave()) {
			return false;
		}
		for (JAbsPresentationObjectForCompliency<?> component : components) {
			component.setParentObject(getCurrentObject());
			// View-mode pages are skipped. The first page that fails ends the loop: later pages
			// are not saved, but the product and the earlier pages stay saved.
			if (component.getMode() != MODE_VIEW && !component.actionSave()) {
				return false;
			}
		}
		return true;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		ContractProduct cp = (ContractProduct) po;
		// A product read from the grid carries only its contract's id: the contract shown is the
		// grid's.
		if (cp.getContract() == null || (contract != null && cp.getContract().getID() == contract.getID())) {
			cp.setContract(contract);
		}
		// The grid gives the product by its id: it is shown with its code and description.
		if (cp.getProduct() != null && cp.getProduct().getCode() == null) {
			cmbProduct.setSelectedItemByID(cp.getProduct().getID());
			if (cmbProduct.getSelectedItem() != null) {
				cp.setProduct((Product) cmbProduct.getSelectedItem());
			}
		}
		contractProductPanel.mapObjectToPanel(cp);
		// The product is chosen only when it is added to the contract.
		cmbProduct.setVisible(getMode() == MODE_ADD);
		contractProductPanel.txtProduct.setVisible(getMode() != MODE_ADD);
		// In add mode the combo starts on its null item, and because it is not-null the user has
		// to pick a product.
		if (getMode() == MODE_ADD) {
			cmbProduct.setSelectedNullItem();
		}
		// The dates are editable only with full access and outside view mode; the same rule
		// applies to both fields.
		contractProductPanel.dfStartDate.setEnabled(getAccessLevel() == ACCESS_FULL && getMode() != MODE_VIEW);
		contractProductPanel.dfEndDate.setEnabled(getAccessLevel() == ACCESS_FULL && getMode() != MODE_VIEW);
		// The pages are filled last, after the header, with the same contract product object.
		showComponents(cp);
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		ContractProduct cp = (ContractProduct) po;
		// The dates are always copied back. The product is taken from the combo only in add mode,
		// so a stored product's product never changes here.
		cp.setStartDate(contractProductPanel.dfStartDate.getSQLDate());
		cp.setEndDate(contractProductPanel.dfEndDate.getSQLDate());
		if (cp.getContract() == null) {
			cp.setContract(contract);
		}
		if (getMode() == MODE_ADD) {
			cp.setProduct((Product) cmbProduct.getSelectedItem());
		}
	}

	@Override
	protected PersistentObject newObject() throws Exception {
		ContractProduct cp = new ContractProduct();
		cp.setContract(contract);
		return cp;
	}

	/** The period ends on or after its start. */
	@Override
	protected boolean validateObject() {
		// A positive comparison of start against end is rejected with an error dialog; a start
		// equal to the end passes.
		if (ABSUtil.compareSQLDates(contractProductPanel.dfStartDate.getSQLDate(), contractProductPanel.dfEndDate.getSQLDate()) > 0) {
			JOptionPane.showMessageDialog(this, resComponents.getString("endDateNotValid"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	@Override
	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, ContractProduct.class);
	}

	@Override
	public void create() throws Exception {
		ContractProduct cp = (ContractProduct) getCurrentObject();
		// The new id is written onto the current object, and actionSave then passes that object to
		// the pages.
		cp.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(cp));
	}

	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}

	/** Whether the dialog may close now (the unsaved changes are asked about by the dialog). */
	public boolean actionsBeforeClosing() {
		return canCloseChildDialogs();
	}

	/**
	 * Tells the user which customers on the contract are not billed for the product as the contract
	 * says (their billing of the product differs from the contract's billing settings).
	 */
	public void validateContractProductBilling() {
		ContractProduct cp = (ContractProduct) getCurrentObject();
		// Nothing is checked for a product that is not stored yet or when no contract has been
		// set.
		if (cp == null || cp.getID() <= 0 || contract == null) {
			return;
		}
		try {
			List<DTOCustomerContractCompliancy> customers = ProxyAppServer.getInstance().getContractMgr()
					.getCustomerBillingCompliancyForContractProduct(contract.getID(), cp.getID());
			StringBuilder notCompliant = new StringBuilder();
			// A null result is treated as an empty list.
			for (DTOCustomerContractCompliancy customer : customers == null ? List.<DTOCustomerContractCompliancy>of() : customers) {
				// Each customer whose isBillingGroup is false adds a line of its number and name.
				// Example: customers 1001 and 1002 both not compliant give the message text
				// followed by "\n1001 name\n1002 name".
				if (!customer.isBillingGroup()) {
					notCompliant.append('\n').append(customer.getNumber()).append(' ').append(customer.getName());
				}
			}
			if (notCompliant.length() > 0) {
				JOptionPane.showMessageDialog(this, resComponents.getString("msgContractProductBillingNotCompliant") + notCompliant,
						resComponents.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
			}
		} catch (Exception ex) {
			// A failure is only logged; the user sees no message.
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}
	}
}
