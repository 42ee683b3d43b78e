/*
 * Edit form for one department of a customer. jbInit builds the number, description, flags,
 * occupancy, seven day boxes and the department's distribution points. The day boxes are filled
 * either from the flags handed in by setDays, which may come before or after the form is built, or
 * from the department's own delivery days. Saving turns the ticked boxes back into Day objects
 * numbered 1 to 7 and links the department to the parent customer. New departments are added, and
 * existing ones updated, through the customer manager.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One department of a customer: number, description, active, bulk deliveries, delivery note by
 * e-mail, standard pack amount, occupancy and the week days on which it gets deliveries. The day
 * flags of the grid row are handed in by setDays (day 1 to 7 in that order).
 */
public class JDepartment extends JABSPresentationObject {

	private transient ABSResourceBundle res;

	private JABSNumberTextField txtNumber;
	private JABSStringTextField txtDescription;
	private JABSCheckBox cbActive;
	private JABSCheckBox cbBulkDeliveries;
	private JABSCheckBox cbDelNoteToEmail;
	private JABSCheckBox cbStandardPackAmount;
	private JABSNumberTextField txtOccupancy;
	private JABSCheckBox[] cbDays;

	private ArrayList days;
	private DistributionPointsTable distributionPointsTable;

	public JDepartment() {
		super();
	}

	/** The day flags of the row shown: seven Booleans, day 1 first (null ones are off). */
	public void setDays(ArrayList days) {
		// The flags are kept even before jbInit. cbDays is null until then, and jbInit shows the
		// flags at its end.
		this.days = days;
		if (cbDays != null) {
			showDays();
		}
	}

	private void showDays() {
		for (int i = 0; i < cbDays.length; i++) {
			// Missing entries, null entries and anything other than Boolean.TRUE leave the box
			// unticked; e.g. a list of three flags leaves days 4 to 7 unticked.
			Object flag = days != null && i < days.size() ? days.get(i) : null;
			cbDays[i].setSelected(Boolean.TRUE.equals(flag));
		}
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Department_Res");
		txtNumber = new JABSNumberTextField();
		txtNumber.setNotNull(true);
		txtNumber.setPositive(true);
		txtDescription = new JABSStringTextField(40);
		txtDescription.setNotNull(true);
		cbActive = new JABSCheckBox(res.getString("colActive"));
		cbBulkDeliveries = new JABSCheckBox(res.getString("lblBulkDeliveries"));
		cbDelNoteToEmail = new JABSCheckBox(res.getString("lblDelNoteToEmail"));
		cbStandardPackAmount = new JABSCheckBox(res.getString("lblStandardPackAmount"));
		txtOccupancy = new JABSNumberTextField();
		txtOccupancy.setPositive(true);
		JPanel dayPanel = new JPanel();
		// Seven boxes, with index 0 for day 1; the label keys run from colDay1 to colDay7.
		cbDays = new JABSCheckBox[7];
		for (int i = 0; i < cbDays.length; i++) {
			cbDays[i] = new JABSCheckBox(res.getString("colDay" + (i + 1)));
			dayPanel.add(cbDays[i]);
		}

		ABSGridBagPanel panel = new ABSGridBagPanel();
		int line = 1;
		panel.addComponent(label("lblNumber_Text", txtNumber), line, 1);
		txtNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		panel.addComponent(txtNumber, line++, 2);
		panel.addComponent(label("lblDescription_Text", txtDescription), line, 1);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		panel.addComponent(txtDescription, line++, 2);
		panel.addComponent(cbActive, line++, 2);
		panel.addComponent(cbBulkDeliveries, line++, 2);
		panel.addComponent(cbDelNoteToEmail, line++, 2);
		panel.addComponent(cbStandardPackAmount, line++, 2);
		panel.addComponent(label("lblOccupancy", txtOccupancy), line, 1);
		txtOccupancy.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		panel.addComponent(txtOccupancy, line++, 2);
		panel.addComponent(new JLabel(res.getString("lblDeliveryDays")), line, 1);
		panel.addComponent(dayPanel, line, 2);
		distributionPointsTable = new DistributionPointsTable(this);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(distributionPointsTable, BorderLayout.CENTER);
		// Shows any day flags handed in before the form was built.
		showDays();
	}

	private JLabel label(String key, java.awt.Component field) {
		JLabel label = new JLabel(res.getString(key));
		label.setLabelFor(field);
		return label;
	}

	protected void mapObjectToScreen(PersistentObject po) {
		Department dep = (Department) po;
		// A number of 0 or less means none yet, so the field is left empty instead of showing 0.
		if (dep.getNumber() > 0) {
			txtNumber.setValue(dep.getNumber());
		} else {
			txtNumber.setText(null);
		}
		txtDescription.setText(dep.getDescription());
		// A new department (ID 0 or less) starts ticked as active, whatever its flag says.
		cbActive.setSelected(dep.getID() <= 0 || dep.isActive());
		cbBulkDeliveries.setSelected(dep.isBulkDeliveries());
		cbDelNoteToEmail.setSelected(dep.isDelNoteToEmail());
		cbStandardPackAmount.setSelected(dep.isStandardPackAmount());
		txtOccupancy.setValue(dep.getOccupancy());
		// The department's own days are used only when no grid flags were handed in; given flags,
		// even all false, win. Box i is ticked when the list contains a Day equal to new Day(i +
		// 1), e.g. Day(3) ticks index 2.
		if (dep.getAllDeliveryDays() != null && (days == null || days.isEmpty())) {
			for (int i = 0; i < cbDays.length; i++) {
				cbDays[i].setSelected(dep.getAllDeliveryDays().contains(new Day(i + 1)));
			}
		} else {
			showDays();
		}
		// the distribution points show the department's customer as the customer grid gave it
		if (getParentObject() instanceof Customer) {
			// The customer is set before the distribution points are loaded for this department.
			dep.setCustomer((Customer) getParentObject());
		}
		distributionPointsTable.populateForDepartment();
	}

	protected void mapScreenToObject(PersistentObject po) {
		Department dep = (Department) po;
		dep.setNumber(txtNumber.getValue());
		dep.setDescription(txtDescription.getText());
		dep.setActive(cbActive.isSelected());
		dep.setBulkDeliveries(cbBulkDeliveries.isSelected());
		dep.setDelNoteToEmail(cbDelNoteToEmail.isSelected());
		dep.setStandardPackAmount(cbStandardPackAmount.isSelected());
		dep.setOccupancy((short) txtOccupancy.getValue());
		// A new list is built on each save and unticked days are left out, so no ticks gives an
		// empty list, not null.
		ArrayList deliveryDays = new ArrayList();
		for (int i = 0; i < cbDays.length; i++) {
			if (cbDays[i].isSelected()) {
				deliveryDays.add(new Day(i + 1));
			}
		}
		dep.setAllDeliveryDays(deliveryDays);
		// Only a Customer parent is set; any other parent leaves the department's customer as it
		// was.
		if (getParentObject() instanceof Customer) {
			dep.setCustomer((Customer) getParentObject());
		}
	}

	protected PersistentObject newObject() throws Exception {
		return new Department();
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, Department.class);
	}

	public void create() throws Exception {
		Department dep = (Department) getCurrentObject();
		// The server returns the new ID, which is written back so later stores update this row.
		dep.setID(ProxyAppServer.getInstance().getCustomerMgr().addDepartment(dep));
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().updateDepartment((Department) getCurrentObject(), false, false);
	}
}
