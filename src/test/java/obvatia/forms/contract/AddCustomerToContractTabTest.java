/*
 * Opens the contract screen through ScreenServer, loads the seeded contract C722 by its code, and
 * reaches the customers tab table by reflection through TestServer.field. The add action is queued
 * on the event thread while the test thread polls for the AddCustomerToContractForm window. The
 * test then fills in customer 7221 and a start date and confirms. Last, it polls the database
 * until the CONTRACTCUSTOMER link shows up.
 */
package obvatia.forms.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.sql.Date;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.forms.ScreenServer;
import obvatia.forms.customer.AddCustomerToContractForm;
import obvatia.forms.customer.ContractCustomersTable;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSDateField;
import obvatia.swing.JDataEntryDialog;

/**
 * The customers tab of a saved contract, opened in the contract screen, adds a customer to the
 * contract through AddCustomerToContractForm: the customer is linked to the contract on the server.
 */
class AddCustomerToContractTabTest {

	@Test
	void theCustomersTabOfASavedContractAddsACustomer() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7221, 7221, 'New ward')",
				"insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, CATEGORY, CONTRACTTYPE_ID, OWNER, STARTDATE, ENDDATE, SIGNDATE, TERMINATIONDATE, SYSTEMUSER_ID, TIMESTAMP)"
						+ " values (722, 'C722', 'Ward linen', 1, 1, 'Health board', DATE '2026-01-01', DATE '2026-12-31', DATE '2025-12-01', DATE '2027-12-31', 1, CURRENT_TIMESTAMP)");
		ContractCustomersTable[] customers = new ContractCustomersTable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				JDataEntryDialog dialog = (JDataEntryDialog) ScreenServer.open(JContract.class);
				JContract form = (JContract) dialog.getPresentationObject();
				// The object found by code is passed to searchDialogClosed, as if the user had
				// picked C722 in the search dialog.
				form.srfContract.searchDialogClosed(form.srfContract.getPersistentObjectForCode("C722"));
				// the tab shows with the CONTRACTMANAGEMENT module: the test begins behind the licence
				customers[0] = (ContractCustomersTable) TestServer.field(form, "contractCustomersTable");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(customers[0].getAddButton().isEnabled());
		// Queued rather than awaited: if the form opens modally, invokeAndWait would not return
		// until it closed, and the test could never fill it in.
		SwingUtilities.invokeLater(customers[0]::actionAdd);
		AddCustomerToContractForm add = null;
		// Polls every 100 ms for up to 20 s for a showing AddCustomerToContractForm; if none
		// appears, add stays null and the next block fails.
		for (long end = System.currentTimeMillis() + 20000; add == null && System.currentTimeMillis() < end; Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof AddCustomerToContractForm && w.isShowing())
					add = (AddCustomerToContractForm) w;
		// The window is copied to a final local so the lambda below can use it.
		AddCustomerToContractForm shown = add;
		SwingUtilities.invokeAndWait(() -> {
			try {
				JABSCustomerSearchField customer = (JABSCustomerSearchField) TestServer.field(shown, "srfContractCustomer");
				// Customer 7221 is loaded through the customer manager and handed to the search
				// field as if it had been picked.
				customer.searchDialogClosed(ProxyAppServer.getInstance().getCustomerMgr().loadCustForSearchField(7221, false));
				((JABSDateField) TestServer.field(shown, "dfStartDate")).setDate(Date.valueOf("2026-02-01"));
				assertTrue(shown.actionOk());
				shown.dispose();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// The link can be written after actionOk returns, so the count is polled as a string every
		// 200 ms for up to 20 s; any value other than "0" ends the loop, and it must then be
		// exactly "1".
		String linked = "0";
		for (long end = System.currentTimeMillis() + 20000; "0".equals(linked) && System.currentTimeMillis() < end; Thread.sleep(200))
			linked = TestServer.value("select count(*) from CONTRACTCUSTOMER where CONTRACT_ID = 722 and CUSTOMER_LINK_ID = 7221");
		assertEquals("1", linked);
	}
}
