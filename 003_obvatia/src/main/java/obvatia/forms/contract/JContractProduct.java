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
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * One product of a contract, as the contract's products grid opens it: the contract and its owner,
 * the product with its size and finishing method (ContractProductPanel), and the period in which the
 * contract gives it, which can be changed. A product added to the contract is chosen from all products.
 * A stored contract product opens its ordering and logistics in a dialog of their own.
 */
public class JContractProduct extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res;
	private transient ABSResourceBundle resComponents;

	private ContractProductPanel contractProductPanel;
	private JABSComboBox cmbProduct;
	private JABSButton btnOrdering;

	private Contract contract;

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
		cmbProduct = new JABSComboBox(new POCodeMLDescriptionTableModel(true));
		cmbProduct.setNotNull(true);
		cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		try {
			cmbProduct.setDataArray(ProxyAppServer.getInstance().getContractMgr().genericGetAll(null, Product.class));
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}

		ABSGridBagPanel panel = new ABSGridBagPanel();
		int line = 1;
		panel.addComponent(contractProductPanel.lblContract, line, 1);
		panel.addComponent(contractProductPanel.txtContract, line++, 2, 2, 1);
		panel.addComponent(contractProductPanel.lblOwner, line, 1);
		panel.addComponent(contractProductPanel.txtOwner, line++, 2, 2, 1);
		panel.addComponent(contractProductPanel.lblProduct, line, 1);
		panel.addComponent(contractProductPanel.txtProduct, line, 2, 2, 1);
		panel.addComponent(cmbProduct, line++, 2, 2, 1);
		panel.addComponent(contractProductPanel.lblSizeFinishingMethod, line, 1);
		panel.addComponent(contractProductPanel.txtSize, line, 2);
		panel.addComponent(contractProductPanel.txtFinishingMethod, line++, 3);
		panel.addComponent(contractProductPanel.lblStartDate, line, 1);
		panel.addComponent(contractProductPanel.dfStartDate, line++, 2);
		panel.addComponent(contractProductPanel.lblEndDate, line, 1);
		panel.addComponent(contractProductPanel.dfEndDate, line, 2);
		btnOrdering = new JABSButton(false);
		btnOrdering.setText(resComponents.getString("btnOrdering"));
		btnOrdering.addActionListener(e -> openPart(new JContractProductOrdering()));
		JPanel parts = new JPanel(new FlowLayout(FlowLayout.LEFT));
		parts.add(btnOrdering);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(parts, BorderLayout.SOUTH);
	}

	/** Opens a part of the stored contract product on its record, or on a new one when it has none yet. */
	private void openPart(final JAbsPresentationObjectForCompliency<?> part) {
		ContractProduct cp = (ContractProduct) getCurrentObject();
		try {
			PersistentObject stored;
			try {
				stored = part.load(cp.getID());
			} catch (NoDataFoundException notEnteredYet) {
				stored = null;
			}
			JDataEntryDialog dialog = new JDataEntryDialog(getAccessLevel(), null, false, false) {
				private static final long serialVersionUID = 1L;

				protected JABSPresentationObject createPresentationObject() {
					return part;
				}
			};
			dialog.actionOpen(stored == null ? MODE_ADD : getMode() == MODE_VIEW ? MODE_VIEW : MODE_MODIFY, null, this);
			if (stored != null) {
				part.setCurrentObject(stored);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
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
		if (getMode() == MODE_ADD) {
			cmbProduct.setSelectedNullItem();
		}
		contractProductPanel.dfStartDate.setEnabled(getAccessLevel() == ACCESS_FULL && getMode() != MODE_VIEW);
		contractProductPanel.dfEndDate.setEnabled(getAccessLevel() == ACCESS_FULL && getMode() != MODE_VIEW);
		btnOrdering.setEnabled(cp.getID() > 0);
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		ContractProduct cp = (ContractProduct) po;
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
		if (cp == null || cp.getID() <= 0 || contract == null) {
			return;
		}
		try {
			List<DTOCustomerContractCompliancy> customers = ProxyAppServer.getInstance().getContractMgr()
					.getCustomerBillingCompliancyForContractProduct(contract.getID(), cp.getID());
			StringBuilder notCompliant = new StringBuilder();
			for (DTOCustomerContractCompliancy customer : customers == null ? List.<DTOCustomerContractCompliancy>of() : customers) {
				if (!customer.isBillingGroup()) {
					notCompliant.append('\n').append(customer.getNumber()).append(' ').append(customer.getName());
				}
			}
			if (notCompliant.length() > 0) {
				JOptionPane.showMessageDialog(this, resComponents.getString("msgContractProductBillingNotCompliant") + notCompliant,
						resComponents.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
			}
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}
	}
}
