/*
 * Exercises the stock room manager bean against a test database, one scenario per test. Each test
 * starts the server on the same named database and inserts the rows it needs as plain SQL. It then
 * calls the manager, either directly as a bean or through the proxy app server, and reads the
 * outcome back through the manager's own getters or through raw JDBC queries. Tests whose calls
 * need a logged-in user open a nested session, log in as admin, and end the session in a finally
 * block. This keeps a failed assertion from leaving a session open. The small static helpers build
 * input objects and run single-value queries that several tests share.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.dal.TransactionManager;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.util.SelectionCriteria;
import obvatia.proxy.ProxyAppServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;

/**
 * The stockroom manager of the server's context: it stores the standard locations of a stockroom, and the first
 * standard location of a stockroom location decides the stock type it holds; a purchase order received into stock
 * raises the stock, a count and a move change it, and an open transfer is found by its reference number; the
 * available quantity of an owner is its stock less what is reserved (a reservation last changed on its latest
 * assignment or out-of-stock), and a stock room serviced by two business units
 * is not one business unit's alone; the stock priority of an item to replace counts the modifications its wearer's
 * inventory line asks for; what is on its way on open transfers and open pick lists, and what is reserved, is counted per kind of item and grade; a
 * stock room is loaded for its screen with its location types, out-of-stock actions and suppliers, an action's
 * restrictions are listed, the check-in monitor's corrections and work order lines are those of the location, purchase order line and type of merchandise asked, and a sales note is from a truck's load when a line's stock came off a truck's location. The
 * apparel center's supplier is found by the stock room that the setting names. The location search gives a stock
 * room's locations with their codes in the order asked by a column.
 */
class StockRoomMgrTest {


	/**
	 * Builds a standard location per product that points only by ID at a stock room location and a
	 * customer; dbFlag tells storeAllStandardLocationsPerProduct what to do with it, and the tests
	 * below pass 'I' to insert it and 'D' to delete it.
	 */
	private static StandardLocationPerProduct location(long stockRoomLocationID, long customerID, boolean customerOwned, char dbFlag) {
		StandardLocationPerProduct loc = new StandardLocationPerProduct();
		loc.setStockRoomLocation(new StockRoomLocation(stockRoomLocationID));
		loc.setCustomer(new Customer(customerID));
		loc.setCustomerOwned(customerOwned);
		loc.setDbFlag(dbFlag);
		return loc;
	}

	/**
	 * Two standard locations for customer 42 are stored, one customer-owned on location 7 and one
	 * not on location 8. getStockType then gives "Y42" and "N42": 'Y' or 'N' from the owned flag,
	 * followed by the customer ID. Storing the second one again with flag 'D' must remove only
	 * that row.
	 */
	@Test
	void standardLocationsAreStoredAndDecideTheStockType() throws Exception {
		TestServer.startOn("stockroommgrtest");
		IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
		StandardLocationPerProduct owned = location(7, 42, true, 'I');
		StandardLocationPerProduct related = location(8, 42, false, 'I');
		// Arrays.asList is fixed in size, so it is copied into an ArrayList, which is the type the
		// manager method takes.
		mgr.storeAllStandardLocationsPerProduct(new ArrayList<>(Arrays.asList(owned, related)));
		assertEquals("Y42", mgr.getStockType(7));
		assertEquals("N42", mgr.getStockType(8));

		related.setDbFlag('D');
		mgr.storeAllStandardLocationsPerProduct(new ArrayList<>(Arrays.asList(related)));
		// The read goes straight through the data source, past the manager, so it shows what was
		// committed: exactly one row, the one on location 7.
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select STOCKROOMLOCATION_ID from STANDARDLOCATIONPERPRODUCT")) {
			rs.next();
			assertEquals(7, rs.getLong(1));
			assertEquals(false, rs.next());
		}
	}

	/**
	 * Without any standard location, the stock type comes from the STOCKTYPE and CUSTOMER_ID
	 * columns of the location itself. Location 31 has 'Y' and 55, giving "Y55". Location 32 has
	 * neither column set and gives an empty string, not null.
	 */
	@Test
	void aLocationWithoutStandardLocationsTakesItsStockTypeFromTheLocation() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE, STOCKTYPE, CUSTOMER_ID) values (31, 1, 'A-31', 'Y', 55)",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE) values (32, 1, 'A-32')");
		IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
		assertEquals("Y55", mgr.getStockType(31));
		assertEquals("", mgr.getStockType(32));
	}

	/**
	 * One grade of one stock definition holds 4 non-unique pieces, and a quantity row on location
	 * 31 holds 3 unique pieces and 1 unique piece with modifications. Counted without the flag,
	 * the actual stock is 4 + 3 + 1 = 8. With the last flag set it drops to 4. A size with no
	 * definition gives 0.
	 */
	@Test
	void theActualStockCountsUniqueItemsOnLocationsAndTheNonUniqueQuantityOfTheGrade() throws Exception {
		TestServer.startOn("stockroommgrtest");
		IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
		// Product 901 is checked before its rows exist, so the later true answer is due to the
		// inserts alone.
		assertFalse(mgr.existItemsInStock(901));
		TestServer.execute("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID) values (41, 'MAIN', 1)",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (41, 41, 901, 5)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE) values (41, 41, 1, 4)",
				"insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYUNIQUE, QTYUNIQUEWITHMODIFICATIONS) values (41, 41, 31, 3, 1)");
		assertEquals(8, mgr.getActualStock(41, 901, 5, 1, false));
		assertEquals(4, mgr.getActualStock(41, 901, 5, 1, true));
		assertEquals(0, mgr.getActualStock(41, 901, 6, 1, false));
		assertTrue(mgr.existItemsInStock(901));
	}

	/**
	 * Transfer 51 is open (ACCEPTED 'N') and goes to stock room 42, so reference 7001 finds it
	 * only when 42 is the stock room asked; asking with its source, 41, gives null. Transfer 52
	 * has the right destination but is accepted, and reference 7002 finds nothing.
	 */
	@Test
	void onlyAnOpenTransferToTheStockroomMatchesItsReferenceNumber() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKTRANSFERHEADER (STOCKTRANSFERHEADER_ID, REFERENCENR, SOURCESTOCKROOM_ID, TOSTOCKROOM_ID, ACCEPTED) values (51, 7001, 41, 42, 'N')",
				"insert into STOCKTRANSFERHEADER (STOCKTRANSFERHEADER_ID, REFERENCENR, SOURCESTOCKROOM_ID, TOSTOCKROOM_ID, ACCEPTED) values (52, 7002, 41, 42, 'Y')");
		IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
		assertEquals(51, mgr.verifyReferenceNrStockTransfer(7001, 42).getID());
		assertNull(mgr.verifyReferenceNrStockTransfer(7001, 41));
		assertNull(mgr.verifyReferenceNrStockTransfer(7002, 42));
	}

	/**
	 * The quantity row starts at 2 non-unique pieces on location 33. correctStockQuantities is
	 * given the counted value of 5 and must store it as the new quantity, not add it. The same
	 * call also stamps DATELASTINVCHECK on the location.
	 */
	@Test
	void aCountBooksTheCountedQuantityOnTheLocationAndDatesTheCheck() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE) values (33, 41, 'A-33')",
				"insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (42, 41, 33, 2)");
		StockQuantity counted = new StockQuantity(42);
		counted.setStockRoomLocation(new StockRoomLocation(33));
		counted.setQtyNonUnique(5);
		Main.getBean(IStockRoomMgr.class).correctStockQuantities(new ArrayList<>(Arrays.asList(counted)));
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select q.QTYNONUNIQUE, l.DATELASTINVCHECK from STOCKQUANTITY q, STOCKROOMLOCATION l "
						+ "where q.STOCKQUANTITY_ID = 42 and l.STOCKROOMLOCATION_ID = q.STOCKROOMLOCATION_ID")) {
			assertTrue(rs.next());
			assertEquals(5, rs.getInt(1));
			// Both sides go through java.sql.Date.toString, so only the day is compared and the
			// time of the run does not matter.
			assertEquals(new Date(System.currentTimeMillis()).toString(), rs.getDate(2).toString());
		}
	}

	/**
	 * The fixture gives stock room 8641 one location type, one out-of-stock action with one
	 * restriction, and a location that a truck uses. It also has two work order lines whose stock
	 * transactions are on the truck's location and on location 31. The screen list holds the stock
	 * room, its location types, its out-of-stock actions and its suppliers, in that order. With no
	 * supplier rows, the counts are 1, 1 and 0.
	 */
	@Test
	void aStockRoomsScreenAnOutOfStockActionsRestrictionsAndASalesNoteFromATrucksLoad() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID) values (8641, 'TRUCKS', 1)",
				"insert into LOCATIONTYPE (LOCATIONTYPE_ID, CODE) values (8641, 'PICK')",
				"insert into STOCKROOMLOCATIONTYPE (STOCKROOMLOCATIONTYPE_ID, STOCKROOM_ID, LOCATIONTYPE_ID) values (8641, 8641, 8641)",
				"insert into OOSACTION (OOSACTION_ID) values (8641)", "insert into STOCKROOMOOSACTION (STOCKROOMOOSACTION_ID, STOCKROOM_ID, OOSACTION_ID) values (8641, 8641, 8641)",
				"insert into OOSRESTRICTION (OOSRESTRICTION_ID, OOSACTION_ID, STOCKROOM_ID, PRODUCT_ID, QUALITYGRADE_ID) values (8641, 8641, 8641, 901, 2)",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE) values (8641, 8641, 'T-1')",
				"insert into TRUCK (TRUCK_ID, CODE, STOCKROOMLOCATION_ID) values (8641, 'TRUCK1', 8641)",
				"insert into WORKORDER (WORKORDER_ID, ORIGIN) values (8641, 6)", "insert into WORKORDER (WORKORDER_ID, ORIGIN) values (8642, 6)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID) values (8641, 8641)", "insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID) values (8642, 8642)",
				"insert into STOCKTRANSACTION (STOCKTRANSACTION_ID, STOCKROOMLOCATION_ID) values (8641, 8641)",
				"insert into STOCKTRANSACTION (STOCKTRANSACTION_ID, STOCKROOMLOCATION_ID) values (8642, 31)",
				"insert into WORKORDERSTOCKTRANSACTION (WORKORDERSTOCKTRANSACTION_ID, STOCKTRANSACTION_ID, WORKORDERLINE_ID) values (8641, 8641, 8641)",
				"insert into WORKORDERSTOCKTRANSACTION (WORKORDERSTOCKTRANSACTION_ID, STOCKTRANSACTION_ID, WORKORDERLINE_ID) values (8642, 8642, 8642)");
		IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
		ArrayList screen = mgr.loadStockRoomForScreen(new StockRoom(8641));
		assertEquals("TRUCKS 1 1 0", ((StockRoom) screen.get(0)).getCode() + " " + ((ArrayList) screen.get(1)).size() + " " + ((ArrayList) screen.get(2)).size() + " "
				+ ((ArrayList) screen.get(3)).size());
		// The restriction is listed for the stock room with its product 901 and quality grade 2,
		// as inserted.
		ArrayList<OOSRestriction> restrictions = mgr.getAllRestrictions(8641);
		assertEquals("1 901 2", restrictions.size() + " " + restrictions.get(0).getProduct().getID() + " " + restrictions.get(0).getQualityGrade().getID());
		assertTrue(mgr.isSalesNoteFromTruckLoad(8641));
		assertFalse(mgr.isSalesNoteFromTruckLoad(8642));
	}

	/**
	 * Adds up the non-unique pieces of reservation 71 on one location; coalesce turns "no row on
	 * that location" into 0, so a location that was never stocked reads as empty instead of as a
	 * null sum.
	 */
	private static int nonUniqueOn(long stockRoomLocationID) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select coalesce(sum(QTYNONUNIQUE), 0) from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = 71 and STOCKROOMLOCATION_ID = " + stockRoomLocationID)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Location 81 holds 10 pieces of reservation 71, and 4 of them are to be moved to location 82.
	 * The first call passes true in the flag just before the quantity list and must leave both
	 * locations unchanged. The second call passes false there and books the move, leaving 10 - 4 =
	 * 6 on 81 and 4 on 82.
	 */
	@Test
	void aMoveWithinTheStockroomTakesTheQuantityToTheOtherLocationOnlyInAFinalRun() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (71, 71, 81, 10)");
		IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
		// Only the ID and the quantity to move are set; the rest of the quantity row is taken from
		// the database through ID 71.
		StockQuantity toMove = new StockQuantity(71);
		toMove.setQtyNonUnique(4);
		mgr.moveStockWithinStockroomProcess(null, 81, false, null, null, null, null, 0, 0, false, false, true, -1, -1, 82, false, false, null, 1, true,
				null, new ArrayList<>(Arrays.asList(toMove)), false, false, false);
		assertEquals(10, nonUniqueOn(81));
		assertEquals(0, nonUniqueOn(82));

		mgr.moveStockWithinStockroomProcess(null, 81, false, null, null, null, null, 0, 0, false, false, true, -1, -1, 82, false, false, null, 1, false,
				null, new ArrayList<>(Arrays.asList(toMove)), false, false, false);
		assertEquals(6, nonUniqueOn(81));
		assertEquals(4, nonUniqueOn(82));
	}

	/**
	 * Runs a single-column query and returns its first value, or -1 when no row comes back, so an
	 * assertion on a missing row fails with -1 rather than with an exception.
	 */
	private static long queryLong(String sql) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getLong(1) : -1;
		}
	}

	/**
	 * Two locations of stock room 93711 share area 'A' and row 'R1' and differ only in location
	 * code, '01' and '02'. The search container is built for that stock room. Its rows are then
	 * fetched through the proxy by the container's UUID.
	 */
	@Test
	void theLocationSearchGivesTheLocationsAreaRowAndLocationCodesInTheAskedOrder() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE, AREACODE, ROWCODE, LOCATIONCODE) values (93711, 93711, 'L-1', 'A', 'R1', '01')",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE, AREACODE, ROWCODE, LOCATIONCODE) values (93712, 93711, 'L-2', 'A', 'R1', '02')");
		SelectionCriteria ofStockRoom = new SelectionCriteria();
		ofStockRoom.addCondition("STOCKROOM_ID", SelectionCriteria.EQUAL, 93711L, SelectionCriteria.AND);
		String uuid = ProxyAppServer.getInstance().getStockRoomMgr().getSearchLocationDataContainer(ofStockRoom, false, new ArrayList(), false, true).getUuid();
		// Each row is the location ID followed by its area, row and location code. "3 DESC" puts
		// '02' before '01', and since the area and row codes are equal, only the location code can
		// decide that order.
		assertEquals(List.of(List.of(93712L, "A", "R1", "02"), List.of(93711L, "A", "R1", "01")), ProxyAppServer.getInstance().getRows(uuid, null, "3 DESC", 0));
	}

	/**
	 * The order line asks for 10 pieces, and the header starts at status 8. A first receipt of 4
	 * on location 92 raises the stock to 4 and the line's received quantity to 4. It moves the
	 * header to status 9. A second receipt of 6 brings the stock and the grade's non-unique
	 * quantity to 4 + 6 = 10 and moves the header to status 10.
	 */
	@Test
	void aPurchaseOrderReceivedIntoStockRaisesTheStockAndCompletesTheOrderWhenAllIsIn() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID) values (91, 'RECEIVE', 1)",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE, ROWCODE, LOCATIONCODE) values (92, 91, 'R-92', 'R', '92')",
				"insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, PURCHASEORDERTYPE, CURRENCY_ID, STATUS_ID, FIRSTRECEIVINGDATE, LASTRECEIVINGDATE) "
						+ "values (91, 5001, 0, 1, 8, date '9999-12-31', date '2020-01-01')",
				"insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID, REQUESTEDGRADE_ID, PURCHASEPRICE, QUANTITYORDERED) "
						+ "values (91, 91, 911, 5, 1, 12.5, 10)");
		// Receiving runs inside a nested session logged in as admin; the finally block ends that
		// session even when an assertion fails, so later tests do not inherit it.
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		try {
			Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
			IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
			// The location list and the quantity list line up by index, so 4 pieces go to location
			// 92; "DN-1" is the supplier's delivery note number stored with the receipt.
			mgr.receiveItemIntoStockPO(false, false, null, -1, 91, 911, 5, 1, 0, false, -1, new ArrayList<>(Arrays.asList(92L)), new ArrayList<>(Arrays.asList(4)),
					false, null, 0, true, 91, 91, false, null, "DN-1");
			assertEquals(4, mgr.getActualStock(91, 911, 5, 1, false));
			assertEquals(4, queryLong("select QUANTITYRECEIVED from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = 91"));
			assertEquals(9, queryLong("select STATUS_ID from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = 91"));
			// The stock transaction of type 12 for 4 pieces carries the purchase order number 5001
			// as its link number, not the header ID 91.
			assertEquals(5001, queryLong("select LINKNUMBER from STOCKTRANSACTION where TRANSACTIONTYPE = 12 and QUANTITY = 4"));
			assertEquals(4, queryLong("select QUANTITY from PURCHASEORDERSTOCKTRANSACTION where PURCHASEORDERLINE_ID = 91 and SUPPLIERDELNOTENUMBER = 'DN-1'"));

			// Same call with 6 pieces and delivery note "DN-2": together with the first receipt
			// this makes the 10 ordered.
			mgr.receiveItemIntoStockPO(false, false, null, -1, 91, 911, 5, 1, 0, false, -1, new ArrayList<>(Arrays.asList(92L)), new ArrayList<>(Arrays.asList(6)),
					false, null, 0, true, 91, 91, false, null, "DN-2");
			assertEquals(10, mgr.getActualStock(91, 911, 5, 1, false));
			assertEquals(10, queryLong("select STATUS_ID from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = 91"));
			assertEquals(10, mgr.getStockReservationPerGrade(91, 911, 5, -1, false, 1).getQtyNonUnique());
		} finally {
			AppServer.endNestedSession();
		}
	}

	/**
	 * The general definition 61 of product 961 has 10 non-unique pieces of grade 1, of which 3 are
	 * reserved. Customer 71's definition adds 4, and customer 72's adds 2. For customer 71 the
	 * available stock is 10 - 3 + 4 = 11. Naming 72 as well adds its 2 to make 13, while the
	 * general 7 is still counted once. Asking with the second argument true gives 0.
	 */
	@Test
	void theAvailableStockLeavesOutWhatIsReservedAndCountsTheGeneralStockOnceForACustomerWithADebtor() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID) values (61, 'AVAILABLE', 1)",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (61, 61, 961, 5)",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMER_ID) values (62, 61, 961, 5, 71)",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMER_ID) values (63, 61, 961, 5, 72)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE, QTYNONUNIQUERESERVED) values (61, 61, 1, 10, 3)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE) values (62, 62, 1, 4)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE) values (63, 63, 1, 2)",
				"insert into ISSUEHISTORY (ISSUEHISTORY_ID, CUSTOMER_ID, PRODUCT_ID, STOCKRESERVATIONPERGRADE_ID, ASSIGNDATE) values (61061, 71, 961, 61, DATE '2026-02-03')",
				"insert into OUTOFSTOCKHISTORY (OUTOFSTOCKHISTORY_ID, STOCKRESERVATIONPERGRADE_ID, OUTOFSTOCKDATE) values (61061, 61, DATE '2026-01-10')");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		try {
			Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
			IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
			assertEquals(11, mgr.getAvailableStock(71, false, 961, 5, 1, false, false, false, -1, false));
			assertEquals(13, mgr.getAvailableStock(71, false, 961, 5, 1, false, false, 72, false, -1, -999, false));
			assertEquals(0, mgr.getAvailableStock(71, true, 961, 5, 1, false, false, false, -1, false));
			// The reservation has an assignment in ISSUEHISTORY and an out-of-stock entry in
			// OUTOFSTOCKHISTORY; the later of the two, the assignment, is what comes back, as
			// epoch milliseconds.
			assertEquals(Date.valueOf("2026-02-03").getTime(), mgr.getLastChangedDate(new StockReservationPerGrade(61)));
		} finally {
			AppServer.endNestedSession();
		}
	}

	/**
	 * Stock room 66 holds 6 non-unique pieces of product 965 with no customer. The move hands them
	 * to customer 81 as stock that is not customer-owned. The first call, with the last argument
	 * true, changes nothing. The second call, with false, empties reservation 65 and puts all 6
	 * pieces under customer 81.
	 */
	@Test
	void aMoveToAnotherOwnerHandsTheNonUniqueStockToTheCustomersReservationOnlyInAFinalRun() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into PRODUCT (PRODUCT_ID, CODE) values (965, 'P965')", "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (65, 'M')",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (65, 66, 965, 65)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE) values (65, 65, 1, 6)");
		// The query adds up every grade of every definition of product 965 for customer 81 that is
		// not customer-owned, and coalesce gives 0 while no such definition exists yet.
		String relatedStock = "select coalesce(sum(srg.QTYNONUNIQUE), 0) from STOCKRESERVATIONPERGRADE srg, STOCKDEFINITIONPERITEM sdi "
				+ "where sdi.STOCKDEFINITIONPERITEM_ID = srg.STOCKDEFINITIONPERITEM_ID and sdi.PRODUCT_ID = 965 and sdi.CUSTOMER_ID = 81 and sdi.CUSTOMEROWNED = 'N'";
		IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
		mgr.moveStockProcess(null, 66, 66, 0, 0, "P965", "P965", null, null, 0, 0, false, false, -1, false, true, false, false, 81, 0, true);
		assertEquals(0, queryLong(relatedStock));
		assertEquals(6, queryLong("select QTYNONUNIQUE from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 65"));

		mgr.moveStockProcess(null, 66, 66, 0, 0, "P965", "P965", null, null, 0, 0, false, false, -1, false, true, false, false, 81, 0, false);
		assertEquals(6, queryLong(relatedStock));
		assertEquals(0, queryLong("select QTYNONUNIQUE from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 65"));
	}

	/**
	 * Product 967 has 3 pieces on location 671, whose type is marked OVERFLOWPICK, and 4 on
	 * location 672, which has no type. Its grade also records 2 pieces. This move passes true
	 * where the previous test passed false, just after the -1, and is a final run. Only the 3
	 * overflow pieces reach customer 81's definition on location 671, while the shelf's 4 and the
	 * grade's 2 stay where they were.
	 */
	@Test
	void aMoveToAnotherOwnerOfOverflowStockOnlyHandsOnTheQuantityOnTheOverflowLocations() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into PRODUCT (PRODUCT_ID, CODE) values (967, 'P967')", "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (67, 'L')",
				"insert into LOCATIONTYPE (LOCATIONTYPE_ID, CODE, OVERFLOWPICK) values (967, 'OVERFLOW', 'Y')",
				"insert into STOCKROOMLOCATIONTYPE (STOCKROOMLOCATIONTYPE_ID, STOCKROOM_ID, LOCATIONTYPE_ID) values (967, 67, 967)",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE, LOCATIONTYPE_ID) values (671, 67, 'OVER', 967)",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE) values (672, 67, 'SHELF')",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (67, 67, 967, 67)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE) values (67, 67, 1, 2)",
				"insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (671, 67, 671, 3)",
				"insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (672, 67, 672, 4)");
		Main.getBean(IStockRoomMgr.class).moveStockProcess(null, 67, 67, 0, 0, "P967", "P967", null, null, 0, 0, false, false, -1, true, true, false, false, 81, 0,
				false);
		assertEquals(3, queryLong("select sq.QTYNONUNIQUE from STOCKQUANTITY sq, STOCKRESERVATIONPERGRADE srg, STOCKDEFINITIONPERITEM sdi where sq.STOCKROOMLOCATION_ID = 671"
				+ " and srg.STOCKRESERVATIONPERGRADE_ID = sq.STOCKRESERVATIONPERGRADE_ID and sdi.STOCKDEFINITIONPERITEM_ID = srg.STOCKDEFINITIONPERITEM_ID and sdi.CUSTOMER_ID = 81"));
		assertEquals(0, queryLong("select QTYNONUNIQUE from STOCKQUANTITY where STOCKQUANTITY_ID = 671"));
		assertEquals(4, queryLong("select QTYNONUNIQUE from STOCKQUANTITY where STOCKQUANTITY_ID = 672"), "a location of no overflow type keeps its stock");
		assertEquals(2, queryLong("select QTYNONUNIQUE from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 67"), "stock on no location stays");
	}

	/**
	 * The work order asks for 5 pieces, and the stock lies as 3 on location 131 and 4 on location
	 * 132. The pick list made from it picks 3 from 131 and the remaining 5 - 3 = 2 from 132.
	 * Completing the pick list then books those quantities out, leaving 0 and 4 - 2 = 2 on those
	 * locations.
	 */
	@Test
	void aPickListTakesTheWorkOrderLineFromItsLocationsAndCompletingItBooksThePickOutOfThem() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE) values (131, 131, 'P-1')",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE) values (132, 131, 'P-2')",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (131, 131, 9131, 5)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID) values (131, 131, 1)",
				"insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (131, 131, 131, 3)",
				"insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (132, 131, 132, 4)",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, PROCESSINGSTOCKROOM_ID) values (131, 7131, 131)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUANTITYORDERED) values (131, 131, 9131, 5, 5)");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		try {
			Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
			IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
			mgr.processWOForPickList(new ArrayList<>(Arrays.asList(new WorkOrder(131))));
			// The pick list's ID is not returned by processWOForPickList, so it is looked up
			// through the work order.
			long pickListID = queryLong("select PICKLIST_ID from PICKLIST where WORKORDER_ID = 131");
			assertEquals(7131, mgr.getWONumberForPL(pickListID));
			assertEquals(3, queryLong("select QTYTOPICK from PICKLISTLINELOCATION where STOCKROOMLOCATION_ID = 131"));
			assertEquals(2, queryLong("select QTYTOPICK from PICKLISTLINELOCATION where STOCKROOMLOCATION_ID = 132"));

			// the manager's complete picking commits nothing itself: its caller's transaction does
			TestServer.inTransaction("completePicking", () -> {
				// The arguments after the pick list ID are -1, 0 and false, and the assertions
				// below check them only through their effect.
				mgr.processCompletePicking(pickListID, -1, 0, false);
				return null;
			});
			assertEquals(0, queryLong("select QTYNONUNIQUE from STOCKQUANTITY where STOCKQUANTITY_ID = 131"));
			assertEquals(2, queryLong("select QTYNONUNIQUE from STOCKQUANTITY where STOCKQUANTITY_ID = 132"));
			assertEquals(2, queryLong("select QTYPICKED from PICKLISTLINELOCATION where STOCKROOMLOCATION_ID = 132"));
			// With its only pick list completed, work order 131 has no pick list left open.
			assertTrue(mgr.allPickListsProcessed(131));
		} finally {
			AppServer.endNestedSession();
		}
	}

	/**
	 * Product 9141 has default supplier 77 in stock room 141, with prices 10 in the base price
	 * list, 12 in the USD price list, and 11 for finishing method 3. Supplier 78 offers 9, but it
	 * is not the default supplier and is never chosen. The last argument chooses the currency and
	 * the third the finishing method. Using 142 in the fourth place, where no stock definition is
	 * in stock room 142, gives null.
	 */
	@Test
	void thePurchasePriceIsTheDefaultSuppliersPriceInTheCurrencyAskedForTheFinishingMethodBeforeAny() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into CURRENCY (CURRENCY_ID, CODE) values (141, 'USD')",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, CURRENCY_ID) values (141, 'SUP-EUR', 1)",
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, CURRENCY_ID) values (142, 'SUP-USD', 141)",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, DEFAULTSUPPLIER_ID) values (141, 141, 9141, 5, 77)",
				"insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, PRODUCT_ID, SIZEDEFINITION_ID, GENERALPRICELIST_ID, STARTDATE, PRICE) values (141, 77, 9141, 5, 141, date '2020-01-01', 10)",
				"insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, PRODUCT_ID, SIZEDEFINITION_ID, GENERALPRICELIST_ID, STARTDATE, PRICE) values (142, 77, 9141, 5, 142, date '2020-01-01', 12)",
				"insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, GENERALPRICELIST_ID, STARTDATE, PRICE) values (143, 77, 9141, 5, 3, 141, date '2020-01-01', 11)",
				"insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, PRODUCT_ID, SIZEDEFINITION_ID, GENERALPRICELIST_ID, STARTDATE, PRICE) values (144, 78, 9141, 5, 141, date '2020-01-01', 9)");
		IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
		assertEquals(12, mgr.getPurchasePrice(9141, 5, -1, 141, -1, 141).getValue());
		assertEquals("USD", mgr.getPurchasePrice(9141, 5, -1, 141, -1, 141).getCode());
		// Currency 1 is the base list's currency, so the 10 of list 141 comes back, not the
		// cheaper 9 of supplier 78.
		assertEquals(10, mgr.getPurchasePrice(9141, 5, -1, 141, -1, 1).getValue());
		// Finishing method 3 has its own price row of 11, which wins over the general 10 of the
		// same supplier and currency.
		assertEquals(11, mgr.getPurchasePrice(9141, 5, 3, 141, -1, 1).getValue());
		assertNull(mgr.getPurchasePrice(9141, 5, -1, 142, -1, 1));
	}

	/**
	 * An order line for one uniquely coded piece is received with the first argument true and ID
	 * code "UI-151". This creates a unique item on location 152. It counts 1 unique piece there
	 * and writes a type-12 transaction that links order number 5151 to the new item. With the
	 * single ordered piece received, the header reaches status 10.
	 */
	@Test
	void aUniqueLineOfAPurchaseOrderIsReceivedAsAnItemOnTheLocation() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE) values (152, 151, 'U-152')",
				"insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, PURCHASEORDERTYPE, CURRENCY_ID, STATUS_ID, FIRSTRECEIVINGDATE, LASTRECEIVINGDATE) "
						+ "values (151, 5151, 0, 1, 8, date '9999-12-31', date '2020-01-01')",
				"insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID, REQUESTEDGRADE_ID, QUANTITYORDERED, UNIQUEITEM) "
						+ "values (151, 151, 9151, 5, 1, 1, 'Y')");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		try {
			Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
			Main.getBean(IStockRoomMgr.class).receiveItemIntoStockPO(true, false, "UI-151", -1, 151, 9151, 5, 1, 0, false, -1,
					new ArrayList<>(Arrays.asList(152L)), new ArrayList<>(Arrays.asList(1)), false, null, 0, true, 151, 151, false, null, "DN-151");
			// The new item's ID is found by its ID code and product, since the receiving call
			// returns nothing.
			long itemID = queryLong("select UNIQUEITEM_ID from UNIQUEITEM where IDCODE = 'UI-151' and PRODUCT_ID = 9151");
			assertEquals(152, queryLong("select STOCKROOMLOCATION_ID from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = " + itemID));
			assertEquals(1, queryLong("select QTYUNIQUE from STOCKQUANTITY where STOCKROOMLOCATION_ID = 152"));
			assertEquals(itemID, queryLong("select UNIQUEITEM_ID from STOCKTRANSACTION where TRANSACTIONTYPE = 12 and LINKNUMBER = 5151"));
			assertEquals(10, queryLong("select STATUS_ID from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = 151"));
		} finally {
			AppServer.endNestedSession();
		}
	}

	/**
	 * Item 161 lies on location 161, whose quantity row counts 2 unique pieces. The quick scan on
	 * location 162 returns the IDs it moved, here [161]. It repoints the item's fixed info to 162
	 * and shifts one unique piece from 161 to 162.
	 */
	@Test
	void aQuickScanMovesTheScannedItemsOntoTheLocationScanned() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE) values (161, 161, 'Q-161')",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (161, 161, 9161, 5)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID) values (161, 161, 1)",
				"insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYUNIQUE) values (161, 161, 161, 2)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, PRODUCT_ID, SIZEDEFINITION_ID) values (161, 'UI-161', 9161, 5)",
				"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, STOCKROOMLOCATION_ID, QUALITYGRADE_ID) values (161, 161, 161, 1)");
		IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
		assertEquals(Arrays.asList(161L), mgr.moveStockWithinStockroomProcessQuickScan(null, 162, 1, new ArrayList<>(Arrays.asList(161L)), false));
		assertEquals(162, queryLong("select STOCKROOMLOCATION_ID from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = 161"));
		assertEquals(1, queryLong("select QTYUNIQUE from STOCKQUANTITY where STOCKROOMLOCATION_ID = 161"));
		assertEquals(1, queryLong("select QTYUNIQUE from STOCKQUANTITY where STOCKROOMLOCATION_ID = 162"));
		// Scanning the same item onto the location it now lies on moves nothing and returns an
		// empty list.
		assertTrue(mgr.moveStockWithinStockroomProcessQuickScan(null, 162, 1, new ArrayList<>(Arrays.asList(161L)), false).isEmpty());
	}

	/**
	 * No stock definition exists for product 9171 in stock room 171. Receiving 3 pieces without a
	 * purchase order creates one, sets its default supplier to 171, the supplier in
	 * SUPPLIERPRODUCT for this product and size, and raises its actual stock to 3.
	 */
	@Test
	void aReceiptWithoutPurchaseOrderRaisesTheStockOfANewDefinitionWithTheProductsSupplier() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME, CURRENCY_ID) values (171, 8171, 'Weaver', 1)",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE) values (171, 171, 'S-171')",
				"insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (171, 171, 9171, 5)");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		try {
			Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
			IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
			mgr.receiveItemIntoStock(false, false, null, -1, 171, 9171, 5, 1, 0, 0, 0, false, -1, new ArrayList<>(Arrays.asList(171L)), new ArrayList<>(Arrays.asList(3)),
					false, null, null, null, null, 0, false, null, -1, false, null);
			assertEquals(3, mgr.getActualStock(171, 9171, 5, 1, false));
			assertEquals(171, queryLong("select DEFAULTSUPPLIER_ID from STOCKDEFINITIONPERITEM where PRODUCT_ID = 9171"));
		} finally {
			AppServer.endNestedSession();
		}
	}

	/**
	 * A unique item is received with modifications passed positionally: 1751 first, nothing
	 * second, 1753 third and nothing fourth. Each modification is stored with the sequence number
	 * of its position, so the gaps stay gaps, and only 2 rows exist. Both fabric charges are
	 * stored with RAG 'N'.
	 */
	@Test
	void aUniqueItemReceivedIntoStockKeepsItsModificationsInTheirPlaceAndItsFabricCharges() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE) values (175, 175, 'U-175')");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		try {
			Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
			Main.getBean(IStockRoomMgr.class).receiveItemIntoStock(true, false, "UI-175", -1, 175, 9175, 5, 1, 0, 0, 0, false, -1,
					new ArrayList<>(Arrays.asList(175L)), new ArrayList<>(Arrays.asList(1)), false, new Modification(1751), null, new Modification(1753), null, 0,
					false, null, -1, false, new long[] { 1754, 1755 });
			long itemID = queryLong("select UNIQUEITEM_ID from UNIQUEITEM where IDCODE = 'UI-175'");
			assertEquals(1751, queryLong("select MODIFICATION_ID from UNIQUEITEMMODIFICATION where SEQUENCENUMBER = 1 and UNIQUEITEM_ID = " + itemID));
			assertEquals(1753, queryLong("select MODIFICATION_ID from UNIQUEITEMMODIFICATION where SEQUENCENUMBER = 3 and UNIQUEITEM_ID = " + itemID));
			assertEquals(2, queryLong("select count(*) from UNIQUEITEMMODIFICATION where UNIQUEITEM_ID = " + itemID));
			// Summing the IDs checks in one query that both charges 1754 and 1755 are there, since
			// 1754 + 1755 is the only pair of these IDs that adds up to it.
			assertEquals(1754 + 1755, queryLong("select sum(FABRICCHARGE_ID) from UNIQUEITEMFABRICCHARGE where RAG = 'N' and UNIQUEITEM_ID = " + itemID));
		} finally {
			AppServer.endNestedSession();
		}
	}

	/**
	 * Stock room 181 belongs to business unit 1 and stock room 182 to business unit 2. Both have
	 * an average-price row of price 10 and quantity 4 for product 9181. The update for business
	 * unit 1 sets the new price 12.5 against the old "10" and "4". It must write a correction row,
	 * TRANSACTIONTYPE 3, only in stock room 181, holding 12.5, the previous 10 and the quantity 4.
	 */
	@Test
	void aNewAveragePriceCorrectsTheActualStockValueInTheStockRoomsOfTheBusinessUnitOnly() throws Exception {
		TestServer.startOn("stockroommgrtest");
		String avg = "insert into STOCKVALUEAVGPP (STOCKVALUEAVGPP_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUALITYGRADE_ID, CUSTOMEROWNED, AVGPURCHASEPRICE, ACTUALSTOCKQUANTITY) values ";
		TestServer.execute("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID) values (181, 'AVG-1', 1)",
				"insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID) values (182, 'AVG-2', 2)",
				avg + "(181, 181, 9181, 5, 1, 'N', 8, 3)", avg + "(182, 181, 9181, 5, 1, 'N', 10, 4)", avg + "(183, 182, 9181, 5, 1, 'N', 10, 4)");
		Main.getBean(IStockRoomMgr.class).updateAvgPrices(null, 1, true, true, null, null, null, null, "P9181", 9181, 1, "10", "4", 1, null, -1, "10", 12.5, 0,
				"new price", true);
		String correction = "select %s from STOCKVALUEAVGPP where TRANSACTIONTYPE = 3 and STOCKROOM_ID = %d";
		// queryLong reads a long, so 12.5 would be cut to 12; multiplying by 100 in the query
		// keeps the decimal and compares 1250.
		assertEquals(1250, queryLong(String.format(correction, "AVGPURCHASEPRICE * 100", 181)));
		assertEquals(10, queryLong(String.format(correction, "PREVAVGPURCHASEPRICE", 181)));
		assertEquals(4, queryLong(String.format(correction, "ACTUALSTOCKQUANTITY", 181)));
		// No correction row may appear in the stock room of the other business unit, even though
		// it holds the same product at the same old price.
		assertEquals(0, queryLong(String.format(correction, "count(*)", 182)));
	}

	/**
	 * Builds an item of product 9191, size 5 and grade 1 whose fixed info names the location it is
	 * to be received on; its primary ID is "UI-" followed by the given ID.
	 */
	private static UniqueItem pushedItem(long id, long stockRoomLocationID) {
		UniqueItem item = new UniqueItem(id);
		item.setPrimaryID("UI-" + id);
		item.setProduct(new Product(9191));
		item.setSizeDefinition(new SizeDefinition(5));
		UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo(id);
		fixedInfo.setStockRoomLocation(new StockRoomLocation(stockRoomLocationID));
		fixedInfo.setQualityGrade(new QualityGrade(1));
		item.setUniqueItemFixedInfo(fixedInfo);
		return item;
	}

	/**
	 * Two items arrive from a push order onto location 191. Item 191 has status 16 and a
	 * fixed-info row. Item 192 has status 11 and none. Afterwards the location counts only 1
	 * unique piece, item 191's fixed info points at 191, and its status has become 11.
	 */
	@Test
	void onlyThePushedItemsInTransferAreReceivedOnTheirLocationAndComeInStock() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE) values (191, 191, 'T-191')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, PRODUCT_ID, SIZEDEFINITION_ID, STATUS_ID) values (191, 'UI-191', 9191, 5, 16)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, IDCODE, PRODUCT_ID, SIZEDEFINITION_ID, STATUS_ID) values (192, 'UI-192', 9191, 5, 11)",
				"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID) values (191, 191)");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		try {
			Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
			IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
			mgr.receiveItemsFromPushOrder(new ArrayList<>(Arrays.asList(pushedItem(191, 191), pushedItem(192, 191))), 191);
			assertEquals(1, queryLong("select QTYUNIQUE from STOCKQUANTITY where STOCKROOMLOCATION_ID = 191"));
			assertEquals(191, queryLong("select STOCKROOMLOCATION_ID from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = 191"));
			assertEquals(11, queryLong("select STATUS_ID from UNIQUEITEM where UNIQUEITEM_ID = 191"));
		} finally {
			AppServer.endNestedSession();
		}
	}

	/**
	 * Customer 9101's stock of product 9101 has 5 non-unique pieces, all reserved, and a quantity
	 * row of 2 unique pieces plus 1 with modifications. With the last two flags true the available
	 * quantity is 3, and with both false it is 7. Asking for customer -1 gives 0, because this
	 * definition belongs to customer 9101.
	 */
	@Test
	void theAvailableQuantityIsTheOwnersStockLessWhatIsReservedAndAMissingReservationIsNone() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID) values (9101, 'SR9101', 1)",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED, CUSTOMER_ID) values (9101, 9101, 9101, 5, 'N', 9101)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE, QTYNONUNIQUERESERVED) values (9101, 9101, 1, 5, 5)",
				"insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYUNIQUE, QTYUNIQUEWITHMODIFICATIONS) values (9101, 9101, 9101, 2, 1)");
		IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
		assertEquals(3, mgr.getAvailableUniqueStockQuantity(9101, 9101, 5, 1, false, 9101, true, true));
		assertEquals(7, mgr.getAvailableUniqueStockQuantity(9101, 9101, 5, 1, false, 9101, false, false));
		assertEquals(0, mgr.getAvailableUniqueStockQuantity(9101, 9101, 5, 1, false, -1, true, false));
		// With the reserved 5 equal to the 5 non-unique pieces the check is false, and a size
		// without a definition is false as well.
		assertFalse(mgr.stockReservationExists(9101, 9101, 5, 1, 9101, false, true));
		assertFalse(mgr.stockReservationExists(9101, 9101, 6, 1, 9101, false, true));
		// Raising the reservation to 9, above the 5 in stock, is what turns the check true.
		TestServer.execute("update STOCKRESERVATIONPERGRADE set QTYNONUNIQUERESERVED = 9 where STOCKRESERVATIONPERGRADE_ID = 9101");
		assertTrue(mgr.stockReservationExists(9101, 9101, 5, 1, 9101, false, true));
	}

	/**
	 * Business unit 9102 services stock rooms 9102, with priority 2, and 9103, with priority 1.
	 * Stock room 9103 is also serviced by business unit 1. The combo of stock rooms serviced by
	 * 9102 lists 9103 before 9102, following their priority. The combo of stock rooms serviced by
	 * one business unit only leaves out 9103.
	 */
	@Test
	void aStockRoomServicedByTwoBusinessUnitsIsNotOneBusinessUnitsAlone() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (9102, 'BU9102', 1)",
				"insert into STOCKROOM (STOCKROOM_ID, CODE, PRIORITY) values (9102, 'SR9102', 2)", "insert into STOCKROOM (STOCKROOM_ID, CODE, PRIORITY) values (9103, 'SR9103', 1)",
				"insert into STOCKROOMSERVICINGBU (STOCKROOMSERVICINGBU_ID, STOCKROOM_ID, BUSINESSUNIT_ID) values (9102, 9102, 9102)",
				"insert into STOCKROOMSERVICINGBU (STOCKROOMSERVICINGBU_ID, STOCKROOM_ID, BUSINESSUNIT_ID) values (9103, 9103, 9102)",
				"insert into STOCKROOMSERVICINGBU (STOCKROOMSERVICINGBU_ID, STOCKROOM_ID, BUSINESSUNIT_ID) values (9104, 9103, 1)");
		IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
		assertEquals(Arrays.asList(9103L, 9102L), ids(mgr.getAllStockRoomsServicedByBUForCombo(new BusinessUnit(9102), false, false)));
		assertEquals(Arrays.asList(9102L), ids(mgr.getAllStockRoomsServiceOneBUForCombo(new BusinessUnit(9102))));
	}

	/**
	 * Business unit 9106 is listed as servicing stock room 9105, and unit 1 manages it. Both count
	 * as servicing it, while 9107, which is neither, does not.
	 */
	@Test
	void aBusinessUnitOfTheStockRoomsServicingUnitsServicesItBesideItsManagingUnit() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID) values (9105, 'SR9105', 1)",
				"insert into STOCKROOMSERVICINGBU (STOCKROOMSERVICINGBU_ID, STOCKROOM_ID, BUSINESSUNIT_ID) values (9105, 9105, 9106)");
		IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
		assertEquals(Arrays.asList(true, true, false), Arrays.asList(mgr.isBUServicingStockroom(9105, 9106), mgr.isBUServicingStockroom(9105, 1),
				mgr.isBUServicingStockroom(9105, 9107)));
	}

	/**
	 * Turns the raw list from a combo call into stock room IDs in the same order; every element is
	 * cast to StockRoom, so any other element type throws ClassCastException.
	 */
	private static ArrayList<Long> ids(ArrayList stockRooms) {
		ArrayList<Long> ids = new ArrayList<>();
		for (Object stockRoom : stockRooms) {
			ids.add(((StockRoom) stockRoom).getID());
		}
		return ids;
	}

	@Test
	void theStockPriorityOfAnItemToReplaceCountsTheModificationsOfItsWearersInventoryLine() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (9701, 9701, 'Hotel', 1)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (9701, 9701, 'C. Cook', 1)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (9701, 9701, 1)",
				"insert into MODIFICATION (MODIFICATION_ID, CODE) values (9701, 'NAME')", "insert into MODIFICATION (MODIFICATION_ID, CODE) values (9702, 'LOGO')",
				"insert into WEARERINVENTORYMODIFICATION (WEARERINVENTORYMODIFICATION_ID, WEARERINVENTORY_ID, MODIFICATION_ID, SEQUENCENUMBER) values (9701, 9701, 9701, 2)",
				"insert into WEARERINVENTORYMODIFICATION (WEARERINVENTORYMODIFICATION_ID, WEARERINVENTORY_ID, MODIFICATION_ID, SEQUENCENUMBER) values (9702, 9701, 9702, 1)",
				"insert into WEARERINVENTORYMODIFICATION (WEARERINVENTORYMODIFICATION_ID, WEARERINVENTORY_ID, MODIFICATION_ID, SEQUENCENUMBER) values (9703, 9702, 9702, 1)");
		// The item has no ID, so it is described entirely by its customer, wearer employment,
		// inventory line, product and size.
		UniqueItemNonPool item = new UniqueItemNonPool();
		item.setCustomer(new Customer(9701));
		item.setWearerEmployment(new WearerEmployment(9701));
		item.setWearerInventory(new WearerInventory(9701));
		item.setProduct(new Product(9701));
		item.setSizeDefinition(new SizeDefinition(5));
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		try {
			Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
			assertEquals(2, Main.getBean(IStockRoomMgr.class).getPriorityForActualStock(item, null).getNumber());
		} finally {
			AppServer.endNestedSession();
		}
	}

	/**
	 * Stock room 9801 has an open transfer to 9802. Its non-unique line shipped 5, with 1 accepted
	 * and 1 rejected, and its uniquely coded line shipped 2. An accepted transfer shipped 9, which
	 * must never count. The stock room also has 3 pieces reserved and an open pick list that
	 * picked 4. A processed pick list that picked 6 is left out.
	 */
	@Test
	void theStockOnItsWayOnOpenTransfersAndOnOpenPickListsIsCountedPerKindOfItem() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKTRANSFERHEADER (STOCKTRANSFERHEADER_ID, SOURCESTOCKROOM_ID, TOSTOCKROOM_ID, ACCEPTED) values (9801, 9801, 9802, 'N')",
				"insert into STOCKTRANSFERHEADER (STOCKTRANSFERHEADER_ID, SOURCESTOCKROOM_ID, TOSTOCKROOM_ID, ACCEPTED) values (9802, 9801, 9802, 'Y')",
				"insert into STOCKTRANSFERLINE (STOCKTRANSFERLINE_ID, STOCKTRANSFERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUALITYGRADE_ID, UNIQUELYCODED, QTYSHIPPED, "
						+ "QTYACCEPTED, QTYREJECTED) values (9801, 9801, 9801, 5, 1, 0, 5, 1, 1)",
				"insert into STOCKTRANSFERLINE (STOCKTRANSFERLINE_ID, STOCKTRANSFERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUALITYGRADE_ID, UNIQUELYCODED, QTYSHIPPED) "
						+ "values (9802, 9801, 9801, 5, 1, 1, 2)",
				"insert into STOCKTRANSFERLINE (STOCKTRANSFERLINE_ID, STOCKTRANSFERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUALITYGRADE_ID, UNIQUELYCODED, QTYSHIPPED) "
						+ "values (9803, 9802, 9801, 5, 1, 0, 9)",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (9801, 9801, 9801, 5)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUERESERVED) values (9801, 9801, 1, 3)",
				"insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (9801, 9801, 9801, 10)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, PRODUCT_ID, SIZEDEFINITION_ID, CODEUNIQUELY) values (9801, 9801, 5, 'N')",
				"insert into PICKLIST (PICKLIST_ID, STOCKROOM_ID, ISPROCESSED) values (9801, 9801, 'N')",
				"insert into PICKLIST (PICKLIST_ID, STOCKROOM_ID, ISPROCESSED) values (9802, 9801, 'Y')",
				"insert into PICKLISTLINE (PICKLISTLINE_ID, PICKLIST_ID, WORKORDERLINE_ID) values (9801, 9801, 9801)",
				"insert into PICKLISTLINE (PICKLISTLINE_ID, PICKLIST_ID, WORKORDERLINE_ID) values (9802, 9802, 9801)",
				"insert into PICKLISTLINELOCATION (PICKLISTLINELOCATION_ID, PICKLISTLINE_ID, STOCKQUANTITY_ID, QTYPICKED) values (9801, 9801, 9801, 4)",
				"insert into PICKLISTLINELOCATION (PICKLISTLINELOCATION_ID, PICKLISTLINE_ID, STOCKQUANTITY_ID, QTYPICKED) values (9802, 9802, 9801, 6)");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		try {
			Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
			IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
			// Out of 9801 the non-unique transit is 5 - 1 - 1 = 3, and passing 2 in the eighth
			// place gives the uniquely coded line's 2. Asked for 9802 as receiving stock room,
			// with the seventh argument true, it is 3. With that flag false it is 0. For customer
			// 71 it is 0.
			assertEquals(Arrays.asList(3L, 2L, 3L, 0L, 0L), Arrays.asList(mgr.getTransitInOut(9801, -1, 9801, 5, 1, true, false, 0, false),
					mgr.getTransitInOut(9801, -1, 9801, 5, 1, true, false, 2, false), mgr.getTransitInOut(9802, -1, 9801, 5, 1, true, true, 0, false),
					mgr.getTransitInOut(9802, -1, 9801, 5, 1, true, false, 0, false), mgr.getTransitInOut(9801, 71, 9801, 5, 1, true, false, 0, false)));
			// Only the open pick list's 4 counts; with 2 in the seventh place the result is 0, as
			// the work order line is not coded uniquely.
			assertEquals(Arrays.asList(4L, 0L), Arrays.asList(mgr.getPicked(9801, -1, 9801, 5, 1, true, 0, false), mgr.getPicked(9801, -1, 9801, 5, 1, true, 2, false)));
			// grade 1 is of new items, not of defect ones: used or defect items of it are none on their way, picked or reserved
			assertEquals(Arrays.asList(0L, 0L, 0L, 3L, 0L), Arrays.asList(mgr.getTransitInOut(9801, -1, 9801, 5, 1, false, false, 0, false),
					mgr.getPicked(9801, -1, 9801, 5, 1, true, 0, true), mgr.getPicked(9801, -1, 9801, 5, 1, false, 0, false),
					mgr.getAllocations(9801, -1, 9801, 5, 1, true, false, false), mgr.getAllocations(9801, -1, 9801, 5, 1, false, false, false)));
		} finally {
			AppServer.endNestedSession();
		}
	}

	/**
	 * Grade 1 of the definition has 2 non-unique pieces against 5 reserved, a shortage of 5 - 2 =
	 * 3. This must become a requisition of 3 from the default supplier 86703. The order made from
	 * it carries the supplier's currency 86704 and is dated today as first receiving date.
	 * Receiving the 3 moves the order to status 10. A second requisition run must then add no new
	 * requisition, leaving one.
	 */
	@Test
	void aShortGradeIsRequisitionedFromItsDefaultSupplierAndThePurchaseOrderMadeOfItCoversItAndIsReceived() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKROOM (STOCKROOM_ID, CODE, MANAGEDBYBU_ID) values (86701, 'REQUISITION', 1)",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, DEFAULTSUPPLIER_ID) values (86701, 86701, 86702, 5, 86703)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE, QTYNONUNIQUERESERVED) values (86701, 86701, 1, 2, 5)",
				"insert into SUPPLIER (SUPPLIER_ID, NAME, CURRENCY_ID) values (86703, 'Weaver', 86704)", "insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE) values (86701, 86701, 'IN')");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		try {
			Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
			IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("STOCKROOM_ID", SelectionCriteria.EQUAL, Long.valueOf(86701), SelectionCriteria.AND);
			// The selection criteria limit the requisition run to stock room 86701, so other stock
			// rooms in the database do not take part.
			mgr.generatePurchaseRequisitions(new CallbackObject("requisitions"), sc);
			// The requisition is found by definition, quantity and supplier together, so a row
			// with another quantity or supplier gives -1.
			long requisitionID = queryLong("select PURCHASEREQUISITION_ID from PURCHASEREQUISITION where STOCKDEFINITIONPERITEM_ID = 86701 and QUANTITY = 3 and SUPPLIER_ID = 86703");
			ArrayList<PurchaseOrderHeader> orders = mgr.generatePurchaseOrdersFromPRequisions(new ArrayList<>(Arrays.asList(new PurchaseRequisition(requisitionID))), false);
			assertEquals(1, orders.size());
			long orderLineID = queryLong("select PURCHASEORDERLINE_ID from PURCHASEORDERLINE where PRODUCT_ID = 86702 and QUANTITYORDERED = 3 and PURCHASEORDERHEADER_ID = " + orders.get(0).getID());
			// The order and line IDs come from the generated order, so the receipt is booked
			// against that line rather than against any other line for the product.
			mgr.receiveItemIntoStockPO(false, false, null, -1, 86701, 86702, 5, 1, 0, false, -1, new ArrayList<>(Arrays.asList(86701L)), new ArrayList<>(Arrays.asList(3)),
					false, null, 0, true, orders.get(0).getID(), orderLineID, false, null, "DN-86701");
			assertEquals(10, queryLong("select STATUS_ID from PURCHASEORDERHEADER where FIRSTRECEIVINGDATE = CURRENT_DATE and CURRENCY_ID = 86704 and SUPPLIER_ID = 86703 and PURCHASEORDERHEADER_ID = " + orders.get(0).getID()));
			mgr.generatePurchaseRequisitions(new CallbackObject("requisitions"), sc);
			assertEquals(1, queryLong("select count(*) from PURCHASEREQUISITION where STOCKDEFINITIONPERITEM_ID = 86701"));
		} finally {
			AppServer.endNestedSession();
		}
	}

	/**
	 * Two FIFO stock value rows of one grade hold 3 and 2 pieces still in actual stock, at piece
	 * values 2 and 3. Writing off at piece value 0.5 empties them. It leaves a single row in
	 * stock, holding their 3 + 2 = 5 pieces with origin 7.
	 */
	@Test
	void anInventoryWriteOffEmptiesTheValuesInStockAndBooksTheirQuantityAtTheNewPieceValue() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into PRODUCT (PRODUCT_ID, CODE) values (96001, 'P96001')", "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (96002, 'L')",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (96003, 96000, 96001, 96002)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID) values (96004, 96003, 1)",
				"insert into STOCKVALUEFIFO (STOCKVALUEFIFO_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY, QTYACTUALSTOCK, PIECEVALUE, TRANSACTIONDATE) values (96005, 96004, 4, 3, 2, DATE '2020-01-01')",
				"insert into STOCKVALUEFIFO (STOCKVALUEFIFO_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY, QTYACTUALSTOCK, PIECEVALUE, TRANSACTIONDATE) values (96006, 96004, 2, 2, 3, DATE '2021-01-01')");
		IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
		// Both rows are still in stock before the write-off, so the single row found afterwards
		// can only be the one the write-off wrote.
		assertEquals(2, mgr.getActualStockValueFifo(96000, 96001, "A", "Z", 1, -1).size());
		mgr.inventoryWriteOffStockValue(96000, 96001, "A", "Z", 1, -1, 0.5, "counted");
		ArrayList inStock = mgr.getActualStockValueFifo(96000, 96001, "A", "Z", 1, -1);
		assertEquals(1, inStock.size());
		StockValueFifo writtenOff = (StockValueFifo) inStock.get(0);
		assertEquals(5, writtenOff.getQtyActualStock());
		assertEquals(7, writtenOff.getOrigin());
	}

	/**
	 * A new overflow location type is inserted for stock room 96100, and its new ID is returned.
	 * It is read back as a stock store and is listed by the call with true but not by the call
	 * with false. It cannot be deleted while location 96101 uses it. Once that location is gone,
	 * it can be deleted, no longer belongs to the stock room, and is offered among the types still
	 * available to it.
	 */
	@Test
	void aLocationTypeOfAStockRoomMayGoOnlyWhenNoneOfItsLocationsIsOfIt() throws Exception {
		TestServer.startOn("stockroommgrtest");
		IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
		LocationType overflow = new LocationType();
		overflow.setCode("OVF");
		overflow.setOverflowPick(true);
		long typeID = mgr.insertUpdateLocationType(overflow, 96100, true, true);
		assertTrue(((LocationType) mgr.getLocationTypeStockroom(96100, typeID)).isStockStore());
		assertEquals(1, mgr.getAllLocationTypesPerStockroom(96100, true).size());
		assertEquals(0, mgr.getAllLocationTypesPerStockroom(96100, false).size());
		TestServer.execute("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE, LOCATIONTYPE_ID) values (96101, 96100, 'OVF-1', " + typeID + ")");
		assertFalse(mgr.canDeleteStockRoomLocationType(96100, typeID));
		TestServer.execute("delete from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = 96101");
		assertTrue(mgr.canDeleteStockRoomLocationType(96100, typeID));
		mgr.deleteLocationTypeStockroom(96100, typeID);
		assertNull(mgr.getLocationTypeStockroom(96100, typeID));
		assertTrue(mgr.getAvailableLocationTypesStockroom(96100).contains(new LocationType(typeID)));
	}

	/**
	 * fillTable gives stock room 96200 its label rows, among them one for layout 96201, and that
	 * row is not among the empty labels. Once the row is given dialog code "RECEIVE" and auto
	 * print, auto printing of the reception sticker answers true only when the last argument is
	 * true, and the stock room has one auto-print entry for that dialog.
	 */
	@Test
	void aStockRoomsLabelIsPrintedByItsDialogOnItsOwnOnlyForItsGrade() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into LABELLAYOUT (LABELLAYOUT_ID, CODE) values (96201, 'RECEPTION')");
		IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
		mgr.fillTable(true, 96200);
		ArrayList labels = mgr.getAllStockLabels(true, 96200);
		assertTrue(mgr.getEmptyStockLabels(true, 96200).stream().noneMatch(label -> ((StockLabels) label).getLabelLayout().getID() == 96201));
		StockLabels reception = (StockLabels) labels.stream().filter(label -> ((StockLabels) label).getLabelLayout().getID() == 96201).findFirst().get();
		reception.setDialogCode("RECEIVE");
		reception.setAutoPrint(true);
		// Flag 'U' tells updateStockLabels to update this row.
		reception.setDbFlag('U');
		mgr.updateStockLabels(new ArrayList<>(Arrays.asList(reception)));
		assertTrue(mgr.isAutoPrintStockReceptionSticker(96200, "RECEIVE", 0, true));
		assertFalse(mgr.isAutoPrintStockReceptionSticker(96200, "RECEIVE", 0, false));
		assertEquals(1, mgr.getAutoPrintPerStockroom(96200, "RECEIVE").size());
	}

	@Test
	void theCheckinMonitorShowsWhatLiesCheckedInUntilItIsPutAwayOnTheStandardLocation() throws Exception {
		TestServer.startOn("stockroommgrtest");
		TestServer.execute("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE, CHECKINLOCATION) values (96301, 96300, 'IN', 'Y')",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, CODE) values (96302, 96300, 'SHELF')",
				"insert into STANDARDLOCATIONPERPRODUCT (STANDARDLOCATIONPERPRODUCT_ID, STOCKROOMLOCATION_ID, PRODUCT_ID) values (96303, 96302, 96304)",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (96305, 96300, 96304, 5)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID) values (96306, 96305, 1)",
				"insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (96307, 96306, 96301, 4)",
				"insert into STOCKTRANSACTION (STOCKTRANSACTION_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY, TRANSACTIONTYPE, STOCKROOMLOCATION_ID) values (96308, 96306, 4, 12, 96301)",
				"insert into PURCHASEORDERSTOCKTRANSACTION (PURCHASEORDERSTOCKTRANSACTION_ID, STOCKTRANSACTION_ID, PURCHASEORDERLINE_ID, QUANTITY) values (96309, 96308, 96310, 4)",
				"insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (96310, 96304, 5)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (96304, 'CHECKIN', 1)",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, PROCESSINGSTOCKROOM_ID) values (96311, 96311, 96300)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUANTITYORDERED) values (96312, 96311, 96304, 5, 2)");
		IStockRoomMgr mgr = Main.getBean(IStockRoomMgr.class);
		ArrayList<DTOCheckinMonitor> lines = mgr.getCheckinMonitorLines(96300, false, 96301);
		assertEquals(96310, lines.get(0).getPurchaseOrderLineID());
		assertEquals(4, lines.get(0).getQuantityCheckedIn());
		// the corrections and the open work order lines are those of the location, the purchase order line and the type of merchandise asked
		assertEquals(Arrays.asList(1, 0), Arrays.asList(mgr.getCheckinHistoryLines(96301, -1, 96306, 1).size(), mgr.getCheckinHistoryLines(96301, -1, 96306, 2).size()));
		assertEquals(96312, mgr.getCheckinWOLines(96301, 96310, 96306, 1).get(0).getWorkOrderLineID());
		assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(mgr.getCheckinWOLines(96302, 96310, 96306, 1).size(), mgr.getCheckinWOLines(96301, 96399, 96306, 1).size(),
				mgr.getCheckinWOLines(96301, 96310, 96306, 2).size()));
		ArrayList<DTOCheckinMonitorReplenishment> putAway = mgr.getCheckinPutAwayLines(96301, 96306);
		assertEquals(96302, putAway.get(0).getStockRoomLocationID());
		assertEquals(4, putAway.get(0).getQuantity());
		// The proposal is passed back unchanged, so the 4 pieces go to location 96302 just as
		// proposed.
		mgr.putAwayItemsBasedOnCheckedInQuantities(new StockRoom(96300), new StockRoomLocation(96301), 96306, 0, 0, putAway);
		assertTrue(mgr.getCheckinMonitorLines(96300, false, 96301).isEmpty());
		assertEquals(0, mgr.getCheckinMonitorLines(96300, true, 96301).get(0).getQuantityCheckedIn());
		assertEquals(4, queryLong("select QTYNONUNIQUE from STOCKQUANTITY where STOCKROOMLOCATION_ID = 96302"));
	}

	/**
	 * Stock room 'AC' has two suppliers, 96911 and 96912. While the APPARELCENTERSTOCKROOM setting
	 * is empty there is no apparel center supplier. Once the setting names 'AC', the supplier
	 * returned is row 96912, not the row with the lower ID.
	 */
	@Test
	void theApparelCentersSupplierIsTheOneThatSuppliesTheStockRoomTheSettingNames() throws Exception {
		TestServer.start("insert into STOCKROOM (STOCKROOM_ID, CODE) values (96911, 'AC')",
				"insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME) values (96911, 96911, 'Zeta'), (96912, 96912, 'Alpha')",
				"insert into STOCKROOMSUPPLIER (STOCKROOMSUPPLIER_ID, STOCKROOM_ID, SUPPLIER_ID) values (96911, 96911, 96911), (96912, 96911, 96912)");
		IStockRoomMgr mgr = ProxyAppServer.getInstance().getStockRoomMgr();
		assertNull(mgr.getSupplierForApparelCenter());
		// The setting is matched to the stock room by its CODE 'AC', not by its ID.
		TestServer.execute("update SYSTEMSETTING set VALUE = 'AC' where NAME = 'APPARELCENTERSTOCKROOM'");
		try {
			StockRoomSupplier supplier = mgr.getSupplierForApparelCenter();
			assertEquals("96912 96911 Alpha", supplier.getID() + " " + supplier.getStockRoom().getID() + " " + supplier.getSupplier().getName());
		} finally {
			// The setting is cleared again in finally, so a failed assertion does not leave an
			// apparel center stock room set for the tests that follow.
			TestServer.execute("update SYSTEMSETTING set VALUE = NULL where NAME = 'APPARELCENTERSTOCKROOM'");
		}
	}
}
