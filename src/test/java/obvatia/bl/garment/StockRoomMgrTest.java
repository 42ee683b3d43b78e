package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import obvatia.bl.Main;
import obvatia.bl.customer.Customer;

/**
 * The stockroom manager of the server's context stores the standard locations of a stockroom, and
 * the first standard location of a stockroom location decides the stock type it holds.
 */
class StockRoomMgrTest {

	private static final String URL = "jdbc:h2:mem:stockroommgrtest;MODE=Oracle;DB_CLOSE_DELAY=-1";

	private static StandardLocationPerProduct location(long stockRoomLocationID, long customerID, boolean customerOwned, char dbFlag) {
		StandardLocationPerProduct loc = new StandardLocationPerProduct();
		loc.setStockRoomLocation(new StockRoomLocation(stockRoomLocationID));
		loc.setCustomer(new Customer(customerID));
		loc.setCustomerOwned(customerOwned);
		loc.setDbFlag(dbFlag);
		return loc;
	}

	@Test
	void standardLocationsAreStoredAndDecideTheStockType() throws Exception {
		Main.createContext(URL, "sa", "");
		IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
		StandardLocationPerProduct owned = location(7, 42, true, 'I');
		StandardLocationPerProduct related = location(8, 42, false, 'I');
		mgr.storeAllStandardLocationsPerProduct(new ArrayList<>(Arrays.asList(owned, related)));
		assertEquals("Y42", mgr.getStockType(7));
		assertEquals("N42", mgr.getStockType(8));

		related.setDbFlag('D');
		mgr.storeAllStandardLocationsPerProduct(new ArrayList<>(Arrays.asList(related)));
		try (Connection con = DriverManager.getConnection(URL, "sa", ""); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select STOCKROOMLOCATION_ID from STANDARDLOCATIONPERPRODUCT")) {
			rs.next();
			assertEquals(7, rs.getLong(1));
			assertEquals(false, rs.next());
		}
	}
}
