/*
 * Seeds a route control with one stop and an invoice of 80 on which 100 was collected, plus that
 * invoice's AR debit transaction. It opens JRouteCheckIn on the driving date and route and reads
 * the stop's row from the overview table. It then runs CompleteSettlementThread for route control
 * 9501 off the event thread and waits for it. Finally it checks the AR shadow tables and the
 * settlement status both in the database and on the overview's parent object.
 */
package obvatia.forms.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.bl.billing.RouteControl;
import obvatia.dal.TransactionManager;
import obvatia.forms.ScreenServer;

/**
 * The route check-in overview of the route and day chosen lists the stops of a route with what was invoiced and collected there; completing
 * the settlement puts the collected cash into the AR shadow tables as a credit applied to the invoice and marks
 * the route settled.
 */
class RouteCheckInOverviewTableTest {

	@Test
	void showsTheStopsAndCompletesTheSettlement() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9501, 95001, 'Hotel Lindenhof')",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION) values (9501, 95, 'Old town')",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, SETTLEMENTSTATUS, POCKETPCSTATUS) values (9501, 9501, date '2026-03-02', 1, 2)",
				"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER) values (9501, 9501, 9501, 1)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID,"
						+ " CURRENCY_ID, PREBILLAMOUNT, ROUTECONTROL_ID, STOP_ID, PAYTHISAMOUNT, CASHCOLLECTED) values (9501, 95011, 1, 1, 9501, 9501, 1, 80, 9501, 9501, 80, 100)",
				"insert into ARTRANSACTION (ARTRANSACTION_ID, INVOICENUMBER, DEBITCREDIT, AMOUNT) values (9501, 95011, 'D', 80)");

		RouteCheckInOverviewTable[] overview = new RouteCheckInOverviewTable[1];
		Object[] row = new Object[4];
		SwingUtilities.invokeAndWait(() -> {
			JRouteCheckIn checkIn = new JRouteCheckIn();
			// The date is set before the route is picked; the overview is read within the same
			// event-thread task, right after the selection.
			checkIn.dfDrivingDate.setDate(Date.valueOf("2026-03-02"));
			for (int i = 0; i < checkIn.cmbRoute.getItemCount(); i++)
				if (checkIn.cmbRoute.getItemAt(i).getID() == 9501)
					checkIn.cmbRoute.setSelectedIndex(i);
			overview[0] = checkIn.overviewTable;
			// Columns 2, 8, 10 and 6 are expected to hold the customer name, the invoiced amount,
			// the collected cash and the stop status text; amounts come back as Double, hence 80.0
			// and 100.0.
			row[0] = overview[0].getTableModel().getValueAt(0, 2);
			row[1] = overview[0].getTableModel().getValueAt(0, 8);
			row[2] = overview[0].getTableModel().getValueAt(0, 10);
			row[3] = overview[0].getTableModel().getValueAt(0, 6);
		});
		assertEquals(1, overview[0].getTableModel().getRowCount());
		assertEquals("Hotel Lindenhof", row[0]);
		assertEquals(80.0, row[1]);
		assertEquals(100.0, row[2]);
		assertEquals("Planned", row[3]);

		CompleteSettlementThread[] settlement = new CompleteSettlementThread[1];
		// The thread is created on the event thread but started and joined from the test thread.
		// join gives up after 30 s without failing; only the database checks that follow can fail
		// the test.
		SwingUtilities.invokeAndWait(() -> settlement[0] = new CompleteSettlementThread(overview[0], 9501));
		settlement[0].start();
		settlement[0].join(30000);
		// the overview hears of the outcome on the event thread
		SwingUtilities.invokeAndWait(() -> {
		});
		// Expected: one credit shadow of 100 (the collected cash) with one cash application of 80
		// pointing at debit 9501, and SETTLEMENTSTATUS moved from 1 to 3. The final false next()
		// rules out a second application.
		try (Connection con = TransactionManager.getDataSource().getConnection();
				ResultSet rs = con.createStatement().executeQuery("select S.AMOUNT, S.DEBITCREDIT, A.AMOUNT, A.DEBITARTRANSACTION_ID, R.SETTLEMENTSTATUS"
						+ " from ARTRANSACTIONSHADOW S, CASHAPPLICATIONSHADOW A, ROUTECONTROL R where S.BILLTOCUSTOMER_LINK_ID = 9501"
						+ " and A.CREDITARTRANSACTIONSHADOW_ID = S.ARTRANSACTIONSHADOW_ID and R.ROUTECONTROL_ID = 9501")) {
			assertTrue(rs.next());
			assertEquals(100.0, rs.getDouble(1));
			assertEquals("C", rs.getString(2));
			assertEquals(80.0, rs.getDouble(3));
			assertEquals(9501, rs.getLong(4));
			assertEquals(3, rs.getInt(5));
			assertFalse(rs.next());
		}
		// The RouteControl held by the overview must carry the stored status too, not only the
		// database row.
		assertEquals(3, ((RouteControl) overview[0].getParentObject()).getSettlementstatus());
	}
}
