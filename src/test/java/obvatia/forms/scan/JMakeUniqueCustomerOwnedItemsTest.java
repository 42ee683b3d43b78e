/*
 * Makes customer-owned garments unique through the screen on the screen tests' server. It inserts
 * a customer with business unit 1, a wearer with an employment, and a product on the customer's
 * product list. It also adds two unique ID configurations of unit 1: one not generating (500000 to
 * 599999) and one generating (700000 to 799999). The first screen assigns a typed and scanned
 * code; the scan manager then confirms it, and the garment manager refuses the same code again. A
 * second screen assigns with generation, and the range minimum 700000 is expected.
 */
package obvatia.forms.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.bl.customer.Customer;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.IScanMgr;
import obvatia.forms.ScreenServer;
import obvatia.proxy.ProxyAppServer;

/**
 * Customer-owned garments made unique on the screen tests' server: for a customer picked in the screen, a
 * wearer and a product of its product list chosen in its grids, an ID code scanned and assigned is stored for
 * them, and the same code is refused next; with no code, the next one of the business unit's generating range is
 * given.
 */
class JMakeUniqueCustomerOwnedItemsTest {

	@Test
	void assignsAScannedCodeAndGeneratesTheNextCodeOfTheRange() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the screen needs a display (xvfb-run)");
		ScreenServer.start();
		// Both configurations are for business unit 1, the customer's default; only 9702 has
		// GENERATEIDCODES 'Y'.
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (9701, 97010, 'Own garments', 1)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME) values (9701, 9701, 12, 'Anna Berg')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (9701, 9701, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9701, 'COAT', 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (9701, 9701, 9701)",
				"insert into UNIQUEIDCONFIGURATION (UNIQUEIDCONFIGURATION_ID, BUSINESSUNIT_ID, PACKAGETYPE, PRIMARYID, GENERATEIDCODES, IDLENGTH, IDFORMAT, MINIMUMRANGE, MAXIMUMRANGE)"
						+ " values (9701, 1, 1, 'Y', 'N', 6, 1, '500000', '599999')",
				"insert into UNIQUEIDCONFIGURATION (UNIQUEIDCONFIGURATION_ID, BUSINESSUNIT_ID, PACKAGETYPE, PRIMARYID, GENERATEIDCODES, IDLENGTH, IDFORMAT, MINIMUMRANGE, MAXIMUMRANGE)"
						+ " values (9702, 1, 1, 'Y', 'Y', 6, 1, '700000', '799999')");
		// Taken before the screens, so the stored codes can be checked from the test thread
		// afterwards.
		IScanMgr scanMgr = ProxyAppServer.getInstance().getScanMgr();
		SwingUtilities.invokeAndWait(() -> {
			JMakeUniqueCustomerOwnedItems screen = new JMakeUniqueCustomerOwnedItems();
			screen.setCustomer(new Customer(9701));
			// setCustomer alone fills the wearer and product-list grids, one row each.
			assertEquals(1, screen.wearerTable.getTable().getRowCount());
			assertEquals(1, screen.plpcTable.getTable().getRowCount());
			assertEquals("COAT", screen.plpcTable.getTableModel().getValueAt(0, 0));
			screen.wearerTable.getTable().setRowSelectionInterval(0, 0);
			screen.plpcTable.getTable().setRowSelectionInterval(0, 0);
			// With the wearer row selected, the screen reports employment 9701, the one inserted
			// for the wearer.
			assertEquals(9701, screen.getSelectedWearerEmploymentId());

			screen.txtIDCode.setText("512345");
			// postActionEvent fires the field's action listeners, as Enter would, so the code goes
			// through the scan check before it is assigned.
			screen.txtIDCode.postActionEvent();
			assertTrue(screen.txtIDCode.isScanOk());
			// false is passed here, with the scanned code in the field; the true call below is
			// made with no code typed.
			assertTrue(screen.processAssign(false));
			screen.timer.stop();
			screen.actionDestroy();
		});
		// The two calls differ only in their first argument: the code is found with 1 and not with
		// 2.
		assertTrue(scanMgr.existsUniqueItem(1, "512345", false));
		assertFalse(scanMgr.existsUniqueItem(2, "512345", false));
		// Called directly on the garment manager with customer, wearer and product 9701 and the
		// code already assigned, which must throw ScanException.
		assertThrows(ScanException.class, () -> ProxyAppServer.getInstance().getGarmentMgr().makeUniqueCustomerOwnedItem(9701, 9701, 9701, -1, -1,
				"512345", false, 0, false, false, null, -1));

		SwingUtilities.invokeAndWait(() -> {
			JMakeUniqueCustomerOwnedItems screen = new JMakeUniqueCustomerOwnedItems();
			screen.setCustomer(new Customer(9701));
			screen.wearerTable.getTable().setRowSelectionInterval(0, 0);
			screen.plpcTable.getTable().setRowSelectionInterval(0, 0);
			// Nothing is typed in this screen, so the code assigned comes from the generating
			// configuration.
			assertTrue(screen.processAssign(true));
			screen.actionDestroy();
		});
		// 700000 is MINIMUMRANGE of configuration 9702, so the first generated code is the lowest
		// of its range.
		assertTrue(scanMgr.existsUniqueItem(1, "700000", false));
	}
}
