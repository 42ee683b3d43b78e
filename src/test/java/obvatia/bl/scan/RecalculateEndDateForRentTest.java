/*
 * Opens a session holding one customer with a coat line ending 2030-06-30, a coat item with no
 * full-rent end and a trousers item ending 2029-01-01. It then runs the recalculation twice, each
 * time inside a transaction, and reads the dates back.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.dal.TransactionManager;

/**
 * The end date of the full rent of a customer's items of a product follows the end of the customer's product-list
 * line; a test run counts the items and stores nothing, and the items of another product keep their date.
 */
class RecalculateEndDateForRentTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("recalculateenddate");
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (851, 851, 'Rent')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (851, 'COAT')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (852, 'TROUSERS')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE, DATEINACTIVE) values (851, 851, 851, DATE '2020-01-01', DATE '2030-06-30')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, CUSTOMER_ID, PRODUCT_ID, FIRSTISSUEDATE) values (851, 851, 851, DATE '2021-03-01')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, CUSTOMER_ID, PRODUCT_ID, FIRSTISSUEDATE, ENDDATEFULLRENT) values (852, 851, 852, DATE '2021-03-01', DATE '2029-01-01')");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	private static String endDates() throws Exception {
		// Lists the customer's end dates in item id order, with a dash for none, so one string
		// shows both items; before anything is stored it reads '-,2029-01-01'.
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select listagg(coalesce(to_char(ENDDATEFULLRENT, 'YYYY-MM-DD'), '-'), ',') within group (order by UNIQUEITEM_ID) from UNIQUEITEM where CUSTOMER_ID = 851")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void theEndDateFollowsTheCustomersProductLineAndATestRunStoresNothing() throws Exception {
		RecalculateEndDateForRentProcedures procedures = Main.getBean(RecalculateEndDateForRentProcedures.class);
		// inTransaction hands back what the call returns. With true the call returns 1, the one
		// coat item it counts, and the coat's date stays empty.
		assertEquals(1, TestServer.inTransaction("RecalculateEndDateForRentTest",
				() -> procedures.doRecalculate(null, 851, 851, "COAT", "COAT", null, null, null, null, true, -1L)));
		assertEquals("-,2029-01-01", endDates());

		// With false the coat's date is set to its line's end, 2030-06-30, while item 852, of
		// product 852, keeps 2029-01-01.
		TestServer.inTransaction("RecalculateEndDateForRentTest", () -> procedures.doRecalculate(null, 851, 851, "COAT", "COAT", null, null, null, null, false, -1L));
		assertEquals("2030-06-30,2029-01-01", endDates());
	}
}
