/*
 * Edits one contract purchase order, whose parent object is the contract. The two date fields
 * drive the customer combo: every date change, and every mapObjectToScreen, reads the contract's
 * customers again for the order's validity. mapScreenToObject copies the fields back and turns a
 * newly chosen customer into a link marked for insert, marking earlier links for delete. create
 * and store reach the server only when the contract, or the order itself, already has an id.
 * setReplacePONumber uses the fields, so it must follow jbInit.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomers;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * One purchase order of a contract: its number, description, validity, value and the warning
 * percentage and days that colour the contract's purchase order grid. A purchase order of one customer
 * names it among the contract's customers over the order's validity. In replace mode (a duplicate
 * opened by the grid's replace button) only the number of the copy may be changed.
 */
public class JContractPurchaseOrder extends JABSPresentationObject {

	private transient ABSResourceBundle res;

	private JABSStringTextField txtNumber;
	private JABSStringTextField txtDescription;
	private JABSDateField dfStartDate;
	private JABSDateField dfExpirationDate;
	private JABSRealTextField txtValue;
	private JABSRealTextField txtWarningPercentage;
	private JABSNumberTextField txtWarningDays;
	private ContractCustomerComboBox cmbContractCustomer;

	private boolean replacePONumber;

	public JContractPurchaseOrder(DataEntryFormIC parentDataEntryForm) {
		super(parentDataEntryForm);
	}

	public void setReplacePONumber(boolean replacePONumber) {
		this.replacePONumber = replacePONumber;
		// While the flag is true, every field is disabled except the number and the customer
		// combo.
		txtDescription.setEnabled(!replacePONumber);
		dfStartDate.setEnabled(!replacePONumber);
		dfExpirationDate.setEnabled(!replacePONumber);
		txtValue.setEnabled(!replacePONumber);
		txtWarningPercentage.setEnabled(!replacePONumber);
		txtWarningDays.setEnabled(!replacePONumber);
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Contract_Res");
		txtNumber = new JABSStringTextField(30);
		txtNumber.setNotNull(true);
		txtDescription = new JABSStringTextField(60);
		dfStartDate = new JABSDateField();
		dfStartDate.setNotNull(true);
		dfExpirationDate = new JABSDateField();
		dfExpirationDate.setNotNull(true);
		txtValue = new JABSRealTextField(12, 2);
		txtWarningPercentage = new JABSRealTextField(6, 2);
		txtWarningDays = new JABSNumberTextField();
		txtWarningDays.setPositive(true);
		cmbContractCustomer = new ContractCustomerComboBox();
		// Either date changing reloads the customer list, so that the choices always match the
		// validity currently shown.
		dfStartDate.addDateChangeListener(e -> refreshContractCustomers());
		dfExpirationDate.addDateChangeListener(e -> refreshContractCustomers());

		ABSGridBagPanel panel = new ABSGridBagPanel();
		int line = 1;
		// addLine returns the next free line; the result of the last call is not needed.
		line = addLine(panel, line, "lblPurchaseOrderNumber", txtNumber, ABSGridBagPanel.MEDIUM_FIELD);
		line = addLine(panel, line, "lblPODescription", txtDescription, ABSGridBagPanel.LONG_2_FIELD);
		line = addLine(panel, line, "lblPOStartDate", dfStartDate, ABSGridBagPanel.DATE_FIELD);
		line = addLine(panel, line, "lblPurchaseOrderExpirationDate", dfExpirationDate, ABSGridBagPanel.DATE_FIELD);
		line = addLine(panel, line, "lblPurchaseOrderValue", txtValue, ABSGridBagPanel.SHORT_4_FIELD);
		line = addLine(panel, line, "lblPOWarningPercentage", txtWarningPercentage, ABSGridBagPanel.SHORT_FIELD);
		line = addLine(panel, line, "lblPOWarningDays", txtWarningDays, ABSGridBagPanel.SHORT_FIELD);
		addLine(panel, line, "lblPOContractCustomer", cmbContractCustomer, ABSGridBagPanel.LONG_2_FIELD);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	private int addLine(ABSGridBagPanel panel, int line, String labelKey, javax.swing.JComponent field,
			java.awt.Dimension size) {
		// The label text comes from Contract_Res by key, and the label is tied to its field for
		// accessibility and mnemonics.
		JLabel label = new JLabel(res.getString(labelKey));
		label.setLabelFor(field);
		field.setPreferredSize(size);
		panel.addComponent(label, line, 1);
		panel.addComponent(field, line, 2);
		return line + 1;
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ContractPurchaseOrder cpo = (ContractPurchaseOrder) po;
		txtNumber.setText(cpo.getPurchaseOrderNumber());
		txtDescription.setText(cpo.getDescription());
		dfStartDate.setDate(cpo.getStartDate());
		dfExpirationDate.setDate(cpo.getExpirationDate());
		txtValue.setValue(cpo.getValue());
		txtWarningPercentage.setValue(cpo.getWarningPercentage());
		txtWarningDays.setValue(cpo.getWarningDays());
		// The customers are refreshed before the selection is made, so the linked customer can be
		// found in the list. Only the first linked customer is selected.
		refreshContractCustomers();
		if (cpo.getContractPOCustomers() != null && !cpo.getContractPOCustomers().isEmpty()) {
			cmbContractCustomer.setSelectedItemByID(cpo.getContractPOCustomers().get(0).getID());
		}
	}

	/** The contract's customers over the whole validity of the purchase order. */
	private void refreshContractCustomers() {
		// The list is read only when the parent is a Contract and both dates are set; otherwise
		// the combo keeps its previous list. The dates are passed as longs from
		// ABSUtil.fromDateToLong.
		if (getParentObject() instanceof Contract && dfStartDate.getSQLDate() != null && dfExpirationDate.getSQLDate() != null) {
			cmbContractCustomer.refreshForActiveContractCustomerForCPOID(getParentObject().getID(),
					ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), ABSUtil.fromDateToLong(dfExpirationDate.getSQLDate()));
		}
	}

	protected void mapScreenToObject(PersistentObject po) {
		ContractPurchaseOrder cpo = (ContractPurchaseOrder) po;
		cpo.setPurchaseOrderNumber(txtNumber.getText());
		cpo.setDescription(txtDescription.getText());
		cpo.setStartDate(dfStartDate.getSQLDate());
		cpo.setExpirationDate(dfExpirationDate.getSQLDate());
		cpo.setValue(txtValue.getValue());
		cpo.setWarningPercentage(txtWarningPercentage.getValue());
		// The number field's value is cast to int.
		cpo.setWarningDays((int) txtWarningDays.getValue());
		if (getParentObject() instanceof Contract) {
			cpo.setContract((Contract) getParentObject());
		}
		// The customer chosen is linked to the purchase order for its validity, in place of the one linked before.
		ContractCustomer cc = (ContractCustomer) cmbContractCustomer.getSelectedItem();
		// The order's existing link list is reused; if it has none, a new list is started.
		ArrayList<DTOContractPurchaseOrderCustomers> links = cpo.getContractPOCustomers() != null ? cpo.getContractPOCustomers()
				: new ArrayList<DTOContractPurchaseOrderCustomers>();
		// This runs only when a customer is chosen that is not linked yet. Example: links [12] and
		// customer 15 chosen: 12 is flagged 'D' and 15 is added with 'I' over the order's dates.
		// Choosing 12 again, or no customer, leaves the links unchanged.
		if (cc != null && links.stream().noneMatch(linked -> linked.getID() == cc.getID())) {
			links.forEach(linked -> linked.setDbFlag('D'));
			DTOContractPurchaseOrderCustomers link = new DTOContractPurchaseOrderCustomers();
			link.setID(cc.getID());
			link.setDbFlag('I');
			link.setStartDate(cpo.getStartDate());
			link.setEndDate(cpo.getExpirationDate());
			links.add(link);
			cpo.setSingleCustomerPO(true);
			cpo.setContractPOCustomers(links);
		}
	}

	protected PersistentObject newObject() throws Exception {
		return new ContractPurchaseOrder();
	}

	protected boolean validateObject() {
		// An expiration before the start is rejected; an expiration on the start date passes.
		if (ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), dfExpirationDate.getSQLDate()) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgPOExpirationBeforeStart"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getContractMgr().getContractPurchaseOrder(id);
	}

	/**
	 * A new purchase order of a contract that is not stored yet stays in the contract's grid and is
	 * stored with the contract; otherwise it is added at once. A replaced number is added as a new
	 * purchase order too.
	 */
	public void create() throws Exception {
		ContractPurchaseOrder cpo = (ContractPurchaseOrder) getCurrentObject();
		// With no contract, or one that is not stored (id 0 or below), there is no server call and
		// the order's id stays as it was.
		if (cpo.getContract() != null && cpo.getContract().getID() > 0) {
			cpo.setID(ProxyAppServer.getInstance().getContractMgr().addContractPurchaseOrder(cpo));
		}
	}

	public void store() throws Exception {
		ContractPurchaseOrder cpo = (ContractPurchaseOrder) getCurrentObject();
		// Only an order that already has an id is updated on the server.
		if (cpo.getID() > 0) {
			ProxyAppServer.getInstance().getContractMgr().updateContractPurchaseOrder(cpo);
		}
	}
}
