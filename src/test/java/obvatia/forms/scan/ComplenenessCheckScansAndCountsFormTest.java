/*
 * Checks the completeness of scans and counts against the screen tests' server. Rows are inserted
 * once: a route, a customer, and a packing note of that customer on 4 March 2031 on that route.
 * The note has one line with 3 delivered and two delivery scans of distinct unique items. The test
 * shows the route tab for March, then scans one of the items on the second tab, all on the event
 * thread.
 */
package obvatia.forms.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.forms.ScreenServer;
import obvatia.scan.ScanEvent;

/**
 * The completeness check of scans and counts: a packing note of a route with three items counted and two scanned
 * shows one missing scan per route, and scanning one of its items shows its customer with the same counts.
 */
class ComplenenessCheckScansAndCountsFormTest {

	@BeforeAll
	static void startServerAndRows() throws Exception {
		ScreenServer.start();
		// DELIVEREDAMOUNT 3 and two scans against the same note line give 3 counted, 2 scanned and
		// 1 missing.
		ScreenServer.execute("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION) values (9301, 931, 'North')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9301, 93001, 'Harbour hospital')",
				"insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYDATE, ROUTE_ID) values (9301, 93011, 9301, DATE '2031-03-04', 9301)",
				"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, DELIVEREDAMOUNT) values (9301, 9301, 3)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE) values (9301, 'CC9301')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE) values (9302, 'CC9302')",
				"insert into DELIVERYSCAN (DELIVERYSCAN_ID, PACKINGNOTE_ID, PACKINGNOTELINE_ID, UNIQUEITEM_ID) values (9301, 9301, 9301, 9301)",
				"insert into DELIVERYSCAN (DELIVERYSCAN_ID, PACKINGNOTE_ID, PACKINGNOTELINE_ID, UNIQUEITEM_ID) values (9302, 9301, 9301, 9302)");
	}

	@Test
	void showsCountedAndScannedItemsPerRouteAndForTheScannedItemsCustomer() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The form is built with null as its argument and its screen is reached through
			// getPresentationObject.
			ComplenenessCheckScansAndCountsForm form = new ComplenenessCheckScansAndCountsForm(null);
			JComplenenessCheckScansAndCountsForm check = (JComplenenessCheckScansAndCountsForm) form.getPresentationObject();
			check.tabbedPane.setSelectedIndex(0);
			// The range 1 to 31 March 2031 contains the delivery date of 4 March.
			check.dfFrom.setDate(Date.valueOf("2031-03-01"));
			check.dfTo.setDate(Date.valueOf("2031-03-31"));
			check.actionShow();
			// Route number, description, delivery date, then counted 3, scanned 2 and missing 1 as
			// Long values, so 3L and not 3 is needed for equals to hold.
			assertEquals(List.of(List.of("931", "North", Date.valueOf("2031-03-04"), 3L, 2L, 1L)), check.routeModel.getDataArray());

			check.tabbedPane.setSelectedIndex(1);
			check.txtIDCode.setText("CC9302");
			// The code is both put in the field and passed in the scan event before scanPerformed
			// is called directly.
			check.scanPerformed(new ScanEvent("CC9302", true, null));
			assertEquals(List.of(List.of("93001", "Harbour hospital", Date.valueOf("2031-03-04"), 3L, 2L, 1L)), check.customerModel.getDataArray());
			// Destroys the form inside the event-thread task, after both checks.
			form.actionDestroy();
		});
	}
}
