/*
 * Works the customer screens through Swing on the screen tests' server, and skips both tests when
 * no display is available. The first test seeds an active customer with one cost centre, one
 * delivery point and one department. It shows the customer form, opens the department from its
 * departments tab and a new distribution point from the department, fills that point by its
 * labels, and saves both dialogs before checking the stored rows. The second seeds a customer
 * whose budget protection sets only garment loss, and checks which protection boxes the product
 * list enables for its one product line.
 */
package obvatia.forms.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.Customer;
import obvatia.forms.ScreenServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

/**
 * A customer's form lists its departments; a department of an active customer opened from there is
 * changed and stored, and lists its distribution points, and a distribution point added there, with the customer's cost centre and delivery point
 * to choose from, is stored under the department.
 */
class JDistributionPointTest {

	@Test
	void aDistributionPointIsAddedUnderADepartmentOfTheCustomer() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DATEACTIVE) values (7401, 7401, 'Dip customer', DATE '2020-01-01')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (7401, 7401, 'CC1', 'Wards')",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (7401, 7401, 'DP1', 'Back door')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION) values (7401, 7401, 1, 'Surgery')");
		// The customer is loaded through the proxy's customer manager, so the form starts from the
		// stored row with its active date set.
		Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(7401, Customer.class);

		JFrame frame = new JFrame();
		DepartmentsTable[] departments = new DepartmentsTable[1];
		SwingUtilities.invokeAndWait(() -> {
			JCustomer form = new JCustomer(null);
			frame.add(form);
			form.setCurrentObject(customer);
			frame.pack();
			frame.setVisible(true);
			// The departments grid is reached by position: tab 1 of the tabbed pane that is the
			// form's second component, so a change in the form's component order breaks this cast.
			departments[0] = (DepartmentsTable) ((JTabbedPane) form.getComponent(1)).getComponentAt(1);
			// Row 0 is the only department, 7401.
			departments[0].getTable().setRowSelectionInterval(0, 0);
		});
		// actionModify opens a modal dialog, so it is posted to run after this block; shownDialog
		// then returns the department dialog once it shows.
		SwingUtilities.invokeLater(departments[0]::actionModify);
		JDataEntryDialog departmentDialog = ScreenServer.shownDialog(JDepartment.class);
		DistributionPointsTable[] points = new DistributionPointsTable[1];
		// The distribution points grid is the department form's second component.
		SwingUtilities.invokeAndWait(() -> points[0] = (DistributionPointsTable) departmentDialog.getPresentationObject().getComponent(1));
		// Add has to be enabled here, the department belonging to a customer with an active date.
		assertTrue(points[0].getAddButton().isEnabled());
		SwingUtilities.invokeLater(points[0]::actionAdd);
		JDataEntryDialog dialog = ScreenServer.shownDialog(JDistributionPoint.class);
		boolean[] saved = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			// Fields are found by the label texts of the Department_Res bundle, so the lookups
			// follow the bundle's wording rather than fixed strings.
			ABSResourceBundle res = ABSResourceBundle.getBundle("Department_Res");
			JDistributionPoint form = (JDistributionPoint) dialog.getPresentationObject();
			ScreenServer.labelled(form, res.getString("lblNumber_Text"), JABSNumberTextField.class).setValue(3);
			ScreenServer.labelled(form, res.getString("lblDescription_Text"), JABSStringTextField.class).setText("Theatre");
			// Index 0 in each combo is the customer's single cost centre or delivery point; the
			// stored row's COSTCENTER_ID of 7401 confirms the cost centre chosen.
			ScreenServer.labelled(form, res.getString("lblCostCenter_Text"), JABSComboBox.class).setSelectedIndex(0);
			ScreenServer.labelled(form, res.getString("lblDeliveryPoint_Text"), JABSComboBox.class).setSelectedIndex(0);
			// Both save results are kept in the array and asserted after the event thread returns.
			saved[0] = dialog.actionSave();
			// the department of an active customer is changed in its form too
			ScreenServer.labelled(departmentDialog.getPresentationObject(), res.getString("lblDescription_Text"), JABSStringTextField.class)
					.setText("Surgery wing");
			saved[1] = departmentDialog.actionSave();
			// Hiding the department dialog ends its modal show, so the posted actionModify can
			// return.
			departmentDialog.setVisible(false);
			frame.dispose();
		});
		assertTrue(saved[0]);
		assertTrue(saved[1]);
		assertEquals("Surgery wing", TestServer.value("select DESCRIPTION from DEPARTMENT where DEPARTMENT_ID = 7401"));
		// The concatenation yields department, cost centre and description as one value, 7401,
		// 7401 and Theatre, for point number 3.
		assertEquals("7401 7401 Theatre", TestServer.value("select DEPARTMENT_ID || ' ' || COSTCENTER_ID || ' ' || DESCRIPTION from DISTRIBUTIONPOINT"
				+ " where DEPARTMENT_ID = 7401 and DISTRIBUTIONPOINTNUMBER = 3"));
	}

	/**
	 * The customer's product list (with the budget protection module, which no licence here gives: the test begins
	 * behind that check) shows for the line picked the garment protections that the customer's budget protection offers.
	 */
	@Test
	void aProductLineShowsTheProtectionsTheCustomerOffers() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");
		ScreenServer.start();
		// Only GARMENTLOSS is set on the customer's budget protection, and the product list line
		// ties product 7402 to the customer.
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DATEACTIVE) values (7402, 7402, 'Protected customer', DATE '2020-01-01')",
				"insert into CUSTOMERBUDGETPROTECTION (CUSTOMER_ID, GARMENTLOSS) values (7402, 'Y')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (7402, 'JACKET7402', 2)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (7402, 7402, 7402, DATE '2020-01-01')");
		Customer customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(7402, Customer.class);
		boolean[] enabled = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			JCustomer form = new JCustomer(null);
			// The product list panel is created before setCurrentObject, so setting the customer
			// fills it; this form is never put in a frame or shown.
			JPanel productList = form.createProductListPanel();
			form.setCurrentObject(customer);
			// The protection controls are the panel's second component.
			BudgetProtectionPLPCControls protection = (BudgetProtectionPLPCControls) productList.getComponent(1);
			enabled[0] = protection.cbGarmentLossProtection.isEnabled();
			enabled[1] = protection.cbGarmentSetupProtection.isEnabled();
		});
		// Garment loss follows the customer's Y, while garment setup, with no value seeded, stays
		// disabled.
		assertTrue(enabled[0]);
		assertFalse(enabled[1]);
	}
}
