/*
 * Tests the work order search field of PurchaseOrderLinesForIssueTable and the garment manager's
 * search behind it against the shared screen-test server. Two work orders of one customer are
 * inserted with different statuses. The field and a direct call to the manager then show which of
 * the two can be found.
 */
package obvatia.forms.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.bl.garment.WorkOrder;
import obvatia.forms.ScreenServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.SelectionCriteria;

/**
 * The work order field of the purchase order lines for issue finds a work order by its number on the server, with
 * its status and customer; a work order in a status the field does not allow is not found.
 */
class PurchaseOrderLinesForIssueTableTest {

	@BeforeAll
	static void startServerAndRows() throws Exception {
		ScreenServer.start();
		// Work order 94011 gets status 9401 with code 20, and 94012 gets status 9402 with code 30.
		ScreenServer.execute("insert into STATUS (STATUS_ID, STATUSTYPE, CODE, DESCRIPTION) values (9401, 'WO', '20', 'Work order in production')",
				"insert into STATUS (STATUS_ID, STATUSTYPE, CODE, DESCRIPTION) values (9402, 'WO', '30', 'Work order completed')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9401, 94001, 'Dock clinic')",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, STATUS_ID, ORIGIN) values (9401, 94011, 9401, 9401, 1)",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, STATUS_ID, ORIGIN) values (9402, 94012, 9401, 9402, 1)");
	}

	@Test
	void findsTheWorkOrderByNumberInAnAllowedStatus() throws Exception {
		WorkOrder[] found = new WorkOrder[1];
		SwingUtilities.invokeAndWait(() -> {
			// The table is built on the event thread; the field resolves the number as if a user
			// typed 94011, and actionDestroy releases the field afterwards.
			PurchaseOrderLinesForIssueTable lines = new PurchaseOrderLinesForIssueTable(null);
			found[0] = (WorkOrder) lines.srfWO.getPersistentObjectForCode("94011");
			lines.srfWO.actionDestroy();
		});
		assertEquals(9401, found[0].getID());
		assertEquals("20", found[0].getStatus().getCode());
		assertEquals("Dock clinic", found[0].getCustomer().getName());

		// The same search is called directly for 94012 with codes 10, 20 and 25 as the allowed
		// statuses; its code 30 is not among them, so the result is empty.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("workOrderNumber", SelectionCriteria.EQUAL, Long.valueOf(94012), SelectionCriteria.AND);
		ArrayList<String> statusCodes = new ArrayList<String>(List.of("10", "20", "25"));
		// assertEquals compares lists by their elements, so the returned list equals List.of()
		// whenever it is empty, whatever its class.
		assertEquals(List.of(), ProxyAppServer.getInstance().getGarmentMgr().getAllWorkOrdersForSearchField(null, sc, statusCodes, null, 0));
	}
}
