/*
 * Shows one wearer with a tab per employment and an inventory grid that follows the selected tab.
 * load receives an employment id from a wearers grid row and reads the full information of that
 * employment's wearer. mapObjectToScreen rebuilds the tabs, the panels list and the inventory
 * table's per-employment data, and the tab listener then points the grid at the chosen employment.
 * Tab indices and panels indices stay in step, and sequence number minus one picks the inventory
 * slot. Only the full name is edited here, and the customer comes separately through setCustomer.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A wearer of a customer: number and name, a tab for each of its employments (wearer function,
 * garment dispenser) and the grid of its inventory, which shows the inventory of the employment
 * whose tab is selected. The wearers grid opens it on a row's employment.
 */
public class JWearer extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res;
	Wearer wearer;
	private Customer customer;
	private JABSRedisplayField txtCustomer;
	private JABSRedisplayField txtWearerNumber;
	private JABSStringTextField txtFullName;
	JTabbedPane employmentPanel;
	/**
	 * panels holds one EmploymentPanel per tab, in tab order, so a tab index also indexes this
	 * list.
	 */
	ArrayList panels;
	WearerInventoryTable inventoryTable;
	private JABSButton btnShowGarments;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Wearer_Res");
		panels = new ArrayList();
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtWearerNumber = new JABSRedisplayField();
		txtFullName = new JABSStringTextField();
		txtFullName.setNotNull(true);
		txtFullName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		employmentPanel = new JTabbedPane();
		// The listener also fires when tabs are removed or added in mapObjectToScreen;
		// employmentSelected ignores indices that panels does not yet cover.
		employmentPanel.addChangeListener(e -> employmentSelected());
		btnShowGarments = new JABSButton(true);
		btnShowGarments.setText(res.getString("btnShowGarments_Text"));
		// The button stays disabled until enableShowGarments is called with true.
		btnShowGarments.setEnabled(false);
		btnShowGarments.addActionListener(e -> actionShowGarments());

		ABSGridBagPanel header = new ABSGridBagPanel();
		header.addComponent(new JLabel(res.getString("Customer")), 0, 0);
		header.addComponent(txtCustomer, 0, 1);
		header.addComponent(new JLabel(res.getString("Wearer")), 1, 0);
		header.addComponent(txtWearerNumber, 1, 1);
		header.addComponent(txtFullName, 1, 2);
		header.addComponent(btnShowGarments, 1, 3);
		JPanel top = new JPanel(new BorderLayout());
		top.add(header, BorderLayout.NORTH);
		top.add(employmentPanel, BorderLayout.CENTER);
		inventoryTable = new WearerInventoryTable(this);
		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(inventoryTable, BorderLayout.CENTER);
	}

	/** The wearer of a wearers grid row: the row's id is the id of one of the wearer's employments. */
	public PersistentObject load(long wearerEmploymentID) throws Exception {
		// Two server calls are made: the employment is read first, then all information of its
		// wearer by the wearer's id.
		WearerEmployment employment = ProxyAppServer.getInstance().getGarmentMgr().getWearerEmployment(Long.valueOf(wearerEmploymentID));
		return ProxyAppServer.getInstance().getGarmentMgr().getAllWearerInfo(employment.getWearer().getID());
	}

	/** Stores the wearer's name; its employments and inventory lines are stored by their own forms. */
	public void store() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericStore(currentObject);
	}

	/** The customer of the wearers that this form shows. */
	public void setCustomer(Customer customer) {
		this.customer = customer;
		// The customer is kept so that employmentSelected can pass it to the inventory table.
		txtCustomer.setText(customer == null ? "" : String.valueOf(customer.getNumber()), customer == null ? "" : customer.getName());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		wearer = (Wearer) po;
		// A wearer number of 0 or less is shown as blank.
		txtWearerNumber.setText(wearer.getWearerNumber() > 0 ? String.valueOf(wearer.getWearerNumber()) : "");
		txtFullName.setText(wearer.getFullName());
		// The panels, tabs and inventory are cleared before rebuilding, so showing another wearer
		// does not add to the previous wearer's tabs.
		panels.clear();
		employmentPanel.removeAll();
		inventoryTable.clearInventory();
		// A missing employment list is treated as empty, which leaves no tabs and an empty grid.
		ArrayList employments = wearer.getWearerEmployments() != null ? wearer.getWearerEmployments() : new ArrayList();
		// The table is given the number of employments before any inventory is added to it.
		inventoryTable.setNrEmployments(employments.size());
		for (Object obj : employments) {
			WearerEmployment employment = (WearerEmployment) obj;
			// The employment and each of its inventory lines are linked back to this wearer and
			// employment, so later code can navigate from a line to its wearer.
			employment.setWearer(wearer);
			EmploymentPanel panel = new EmploymentPanel(employment);
			// The panel is added before its tab, so the change event that addTab fires finds a
			// matching entry in panels.
			panels.add(panel);
			employmentPanel.addTab(res.getString("Employment") + " " + employment.getSequenceNumber(), panel);
			ArrayList inventories = employment.getWearerInventories() != null ? employment.getWearerInventories() : new ArrayList();
			for (Object line : inventories)
				((WearerInventory) line).setWearerEmployment(employment);
			// Example: the employment with sequence number 2 fills inventory slot 1.
			inventoryTable.addInventory(employment.getSequenceNumber() - 1, inventories);
		}
		// Called once after all tabs exist, so the grid follows whichever tab ends up selected.
		employmentSelected();
	}

	protected void mapScreenToObject(PersistentObject po) {
		((Wearer) po).setFullName(txtFullName.getText());
	}

	/** The inventory grid follows the employment whose tab is selected. */
	private void employmentSelected() {
		int index = employmentPanel.getSelectedIndex();
		// With no tab selected (index -1), for example for a wearer without employments, the grid
		// stays as cleared.
		if (index < 0 || index >= panels.size())
			return;
		WearerEmployment employment = ((EmploymentPanel) panels.get(index)).employment;
		inventoryTable.setCurrentSequence(employment.getSequenceNumber() - 1);
		inventoryTable.setWearerEmploymentID(employment.getID());
		// -1 stands for an employment without a wearer function.
		inventoryTable.setWearerFunctionID(employment.getWearerFunction() != null ? employment.getWearerFunction().getID() : -1);
		inventoryTable.setRedisplayFields(customer, employment);
		// The grid is refreshed only after all of the employment's values have been set.
		inventoryTable.actionRefreshGrid();
	}

	/** The employment tabs can be used once the wearer is shown. */
	public void enableEmploymentButtons() {
		// wearer is null until the first record is shown, so the tabs stay disabled until then.
		employmentPanel.setEnabled(wearer != null);
	}

	/** The garments button acts on the one inventory line selected in the grid. */
	public void enableShowGarments(boolean enabled) {
		// The null check allows this to be called before jbInit has created the button.
		if (btnShowGarments != null)
			btnShowGarments.setEnabled(enabled);
	}

	/** Shows the garments in circulation of the selected inventory line. */
	private void actionShowGarments() {
		int row = inventoryTable.getTable().getSelectedRow();
		if (row < 0)
			return;
		// The view row is converted to a model row, so a sorted grid still gives the line that the
		// user selected.
		WearerInventory wi = (WearerInventory) inventoryTable.getTableModel().getObjectAt(inventoryTable.getTable().convertViewRowToModelRow(row));
		// The message shows the count in circulation, followed by the customer-owned count in
		// parentheses.
		JOptionPane.showMessageDialog(this, res.getString("msgGarmentsInCirculation") + " " + wi.getCircInventory()
				+ " (" + res.getString("msgCustomerOwned") + " " + wi.getCircInvCOG() + ")");
	}

	public boolean getDummyForPool() {
		return wearer != null && wearer.isDummyForPool();
	}

	/** The garment dispenser of the employment whose tab is selected; null when it has none. */
	public GarmentDispenser getSelectedGarmentDispenser() {
		int index = employmentPanel.getSelectedIndex();
		// Returns null when no tab is selected, and otherwise whatever dispenser that employment
		// holds, which may also be null.
		return index < 0 || index >= panels.size() ? null : ((EmploymentPanel) panels.get(index)).employment.getGarmentDispenser();
	}

	/**
	 * The quantity still to be delivered by the work order lines of this product, size and finishing
	 * method (ordered less cancelled and filled); with free, only the lines delivered free of charge
	 * (no sales price).
	 */
	public static int getAmountFromWorkOrderLines(ArrayList workOrderLines, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, boolean free) {
		int amount = 0;
		// Any missing argument gives 0 instead of matching nothing.
		if (workOrderLines == null || product == null || sizeDefinition == null || finishingMethod == null)
			return 0;
		for (Object obj : workOrderLines) {
			WorkOrderLine line = (WorkOrderLine) obj;
			// A line is skipped when its product, size or finishing method is missing or differs
			// by id from the one asked for.
			if (line.getProduct() == null || line.getProduct().getID() != product.getID()
					|| line.getSizeDefinition() == null || line.getSizeDefinition().getID() != sizeDefinition.getID()
					|| line.getFinishingMethod() == null || line.getFinishingMethod().getID() != finishingMethod.getID())
				continue;
			// With free set, lines with a nonzero sales price are skipped.
			if (free && line.getSalesPrice() != 0)
				continue;
			// Example: 5 ordered, 1 cancelled and 2 filled add 2. The int cast applies only to the
			// ordered quantity.
			amount += (int) line.getQuantityOrdered() - line.getQuantityCancelled() - line.getQuantityFilled();
		}
		return amount;
	}

	/** One employment of the wearer: its wearer function and garment dispenser. */
	class EmploymentPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		final WearerEmployment employment;
		final JABSComboBox cmbWearerFunction;

		EmploymentPanel(WearerEmployment employment) {
			this.employment = employment;
			// The combo lists only the employment's own function and is disabled, so the panel
			// only displays the function and never changes it.
			POCodeMLDescriptionTableModel functions = new POCodeMLDescriptionTableModel(true);
			ArrayList data = new ArrayList();
			if (employment.getWearerFunction() != null)
				data.add(employment.getWearerFunction());
			functions.setDataArray(data);
			cmbWearerFunction = new JABSComboBox(functions);
			cmbWearerFunction.setSelectedItem(employment.getWearerFunction());
			cmbWearerFunction.setEnabled(false);
			cmbWearerFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			JABSRedisplayField txtGarmentDispenser = new JABSRedisplayField();
			// The dispenser is shown by its id, or blank when the employment has none.
			txtGarmentDispenser.setText(employment.getGarmentDispenser() != null ? String.valueOf(employment.getGarmentDispenser().getID()) : "");
			ABSGridBagPanel panel = new ABSGridBagPanel();
			panel.addComponent(new JLabel(res.getString("lblWearerFunction")), 0, 0);
			panel.addComponent(cmbWearerFunction, 0, 1);
			panel.addComponent(new JLabel(res.getString("Garment_Dispenser")), 1, 0);
			panel.addComponent(txtGarmentDispenser, 1, 1);
			setLayout(new BorderLayout());
			add(panel, BorderLayout.CENTER);
		}
	}
}
