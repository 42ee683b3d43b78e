/*
 * Opens one session for the class and inserts, once, customer 77 of business unit 1 with grade 61,
 * reason code 21, product 31 with its sizes, a product list and two wearers. Employment 601 has
 * one inventory line of 5 maximum and 2 circulating; employment 603 has none. Every other test
 * inserts its own wearer, employment and inventory line under fresh ids and calls one opener of
 * the generator: the garment manager bean, the client proxy, or WorkOrderGenerator directly inside
 * TestServer.inTransaction. Each test checks the result and the stored rows. Rows and updates stay
 * for the rest of the session, so a later test sees what an earlier one wrote.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.callback.CallbackObject;
import obvatia.dal.garment.BackOrderProcessing;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.ReserveProductSizeGradeOnStock;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.SelectionCriteria;

/**
 * The work order generator, as the garment manager opens it for the web service's request of a wearer employment:
 * the inventory lines still to deliver become the lines of one work order, numbered from the business unit's work
 * order sequence, and the same request again orders nothing more; a wearer without inventory lines, or whose only line has ended, gets none, and the reason;
 * a work order delivered from stock reserves what its stock room has free, and check-in finds its line, and a line on back order is
 * ordered for direct issue in its purchase stock room. A work order stays open with the completion date 9999-12-31. The web site's
 * request and a wearer's run with a callback go through their openers too.
 */
class WorkOrderGeneratorTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("workorders");
		// Size 40 ('*') is on customer 77's product list and size 41 ('M') on every wearer
		// inventory line. Reason 21 carries the inventory trigger and is the reason the generating
		// calls pass.
		TestServer.execute("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE) values (61, 'NEW')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, QUALITYGRADE_ID) values (77, 4077, 'Bakery', 1, 61)",
				"insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER) values (21, 'NEW', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (40, '*')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (41, 'M')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (31, 'JACKET')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (51, 'STD')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE) values (91, 77, 31, 40, 51, DATE '2020-01-01')",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (501, 77, 'J. Smith', 12)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (601, 501, 1)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (502, 77, 'A. Jones', 13)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (603, 502, 1)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY, CIRCINVENTORY, ISPERSONALIZEDGARMENT, DATEACTIVE, DATEINACTIVE)"
						+ " values (901, 601, 31, 41, 51, 5, 2, 'Y', DATE '2020-01-01', DATE '2099-12-31')");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void theInventoryStillToDeliverBecomesANumberedWorkOrderAndARepeatedRequestOrdersNothingMore() throws Exception {
		IGarmentMgr garmentMgr = Main.getBean(IGarmentMgr.class);
		// The quantity to order is maximum minus circulating, 5 − 2 = 3. Number 1 is the first one
		// from business unit 1's sequence, so no other work order may take a number from it
		// earlier in the session.
		WorkOrder workOrder = garmentMgr.generateWorkOrderFromWEBService(601, 21, Date.valueOf("2030-03-04"), "REF-1", null, false, false, null, false, 1, -1);
		assertEquals(1, workOrder.getWorkOrderNumber());
		WorkOrderLine line = workOrder.getAllWorkOrderLines().get(0);
		assertEquals(3, (int) line.getQuantityOrdered());
		// The repeated request finds the 3 already on order and returns null instead of an empty
		// work order.
		assertNull(garmentMgr.generateWorkOrderFromWEBService(601, 21, Date.valueOf("2030-03-04"), "REF-1", null, false, false, null, false, 1, -1));
		assertEquals("9999-12-31 9999-12-31", TestServer.value("select TO_CHAR(WO.COMPLETIONDATE, 'YYYY-MM-DD') || ' ' || TO_CHAR(WOL.COMPLETIONDATE, 'YYYY-MM-DD')"
				+ " from WORKORDER WO, WORKORDERLINE WOL where WOL.WORKORDER_ID = WO.WORKORDER_ID and WO.WORKORDER_ID = " + workOrder.getID()));
	}

	/**
	 * The web site's request goes through the client's link; the licence of its approval the server reads itself, so
	 * without the WEARERWEB module the work order of a customer with internet ordering waits for the customer's approval.
	 */
	@Test
	void theWebSiteRequestOfAWebUserBecomesAWorkOrderOfTheWeb() throws Exception {
		// The INTERNETORDERING update on customer 77 stays for the later tests too. Employment 608
		// has maximum 2 and nothing circulating, so its line orders 2.
		TestServer.execute("update CUSTOMER set INTERNETORDERING = 'Y' where CUSTOMER_ID = 77",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (508, 77, 'D. Web', 16)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (608, 508, 1)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY, CIRCINVENTORY, ISPERSONALIZEDGARMENT, DATEACTIVE, DATEINACTIVE)"
						+ " values (908, 608, 31, 41, 51, 2, 0, 'Y', DATE '2020-01-01', DATE '2099-12-31')");
		ArrayList result = ProxyAppServer.getInstance().getGarmentMgr().generateWorkOrderFromWEBSiteOnlyOnTrans(false, 608, 21, Date.valueOf("2030-03-04"), "WEB-1",
				null, false, false, "WEBUSER", -1, -1, true, -1);
		// Element 1 of the result holds the generated work orders.
		WorkOrder workOrder = (WorkOrder) ((ArrayList) result.get(1)).get(0);
		assertEquals(2, (int) workOrder.getAllWorkOrderLines().get(0).getQuantityOrdered());
		// Both values are read from the stored row, not from the returned object, so this checks
		// what the server persisted.
		assertEquals("3 N", TestServer.value("select ORIGIN || ' ' || APPROVEDBYCUSTOMER from WORKORDER where WORKORDER_ID = " + workOrder.getID()));
	}

	@Test
	void theWearersRunWithACallbackStoresItsWorkOrderAndTellsItsNumber() throws Exception {
		TestServer.execute("insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (507, 77, 'E. Call', 17)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (607, 507, 1)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY, CIRCINVENTORY, ISPERSONALIZEDGARMENT, DATEACTIVE, DATEINACTIVE)"
						+ " values (907, 607, 31, 41, 51, 1, 0, 'Y', DATE '2020-01-01', DATE '2099-12-31')");
		// The generator leaves its last message in the callback, and the test reads it back with
		// getCancelledMessage.
		CallbackObject callback = new CallbackObject("workorders-507");
		ArrayList workOrders = Main.getBean(IGarmentMgr.class).generateWorkOrders(callback, new Wearer(507), "REF-7", Date.valueOf("2030-03-04"),
				Date.valueOf("2030-03-04"), new ReasonCode(21), 0, false, false, false, null, false, -1, -1, null, 0, null, null, -1, false, -1, -1, -1, null, -1, false);
		WorkOrder workOrder = (WorkOrder) workOrders.get(0);
		// The message names the employment by its sequence number 1, not by its id 607.
		assertEquals("Generated work order " + workOrder.getWorkOrderNumber() + " for employment 1", callback.getCancelledMessage());
		assertEquals("1", TestServer.value("select count(*) from WORKORDER where WEAREREMPLOYMENT_ID = 607 and WORKORDER_ID = " + workOrder.getID()));
	}

	@Test
	void aWearerWithoutInventoryLinesGetsNoWorkOrderAndTheReason() throws Exception {
		// Counting all work orders before and after proves that the refused request stored
		// nothing; each count runs in its own transaction.
		int workOrders = TestServer.inTransaction("test", () -> Main.getBean(IPDWorkOrder.class).getCollection(new SelectionCriteria()).size());
		// WorkOrderGenerator is called directly, so TestServer.inTransaction supplies the
		// transaction that the garment manager would otherwise open. Employment 603 has no
		// inventory lines at all.
		ArrayList result = TestServer.inTransaction("test", () -> Main.getBean(WorkOrderGenerator.class).generateWorkOrderFromWEBOnTransProcess(false, 603, 21,
				Date.valueOf("2030-03-04"), "REF-2", null, false, false, null, false, false, 3, false, 1, -1, -1, false, false, null, -1L, null));
		// With no inventory line there is no business unit to find, and both messages come back
		// joined into one string, which is the whole result.
		assertEquals(Arrays.asList("No business unit found for the first inventory line.No work order was generated."), result);
		assertEquals(workOrders, (int) TestServer.inTransaction("test", () -> Main.getBean(IPDWorkOrder.class).getCollection(new SelectionCriteria()).size()));
	}

	@Test
	void aWearerWhoseOnlyInventoryLineHasEndedGetsNoWorkOrderAndTheReason() throws Exception {
		// Employment 609's only line became inactive long before the needed date.
		TestServer.execute("insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (509, 77, 'F. Former', 19)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (609, 509, 1)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY, CIRCINVENTORY, ISPERSONALIZEDGARMENT, DATEACTIVE, DATEINACTIVE)"
						+ " values (909, 609, 31, 41, 51, 2, 0, 'Y', DATE '2020-01-01', DATE '2021-01-01')");
		ArrayList result = TestServer.inTransaction("test", () -> Main.getBean(WorkOrderGenerator.class).generateWorkOrderFromWEBOnTransProcess(false, 609, 21,
				Date.valueOf("2030-03-04"), "REF-9", null, false, false, null, false, false, 3, false, 1, -1, -1, false, false, null, -1L, null));
		// Unlike the case without lines, this result has two elements. The first is the message,
		// which names the wearer by its number 19 and the employment by sequence 1; the second is
		// an empty list of work orders.
		assertEquals(Arrays.asList("Wearer 19 has no active employment with sequence number 1", new ArrayList()), result);
	}

	@Test
	void theFreeOfChargeLineOrdersWhatTheWearerNeitherHoldsNorHasOnOrderFreeOfCharge() throws Exception {
		// Reason 22 is passed as the free-of-charge reason. Employment 604 may hold 3 free of
		// charge and holds 1, and work order 9041 already has 1 free of charge on order, so 3 − 1
		// − 1 = 1 is left to order.
		TestServer.execute("insert into REASONCODE (REASONCODE_ID, CODE) values (22, 'FREE')",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (504, 77, 'B. Free', 14)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (604, 504, 1)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXFREEOFCHARGE, FREEOFCHARGERQTY,"
						+ " ISPERSONALIZEDGARMENT, DATEACTIVE, DATEINACTIVE) values (904, 604, 31, 41, 51, 3, 1, 'Y', DATE '2020-01-01', DATE '2099-12-31')",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, WEAREREMPLOYMENT_ID) values (9041, 9041, 604)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITYORDERED, FREEOFCHARGE) values (9041, 9041, 31, 41, 51, 1, 1)");
		ArrayList workOrders = TestServer.inTransaction("test", () -> Main.getBean(WorkOrderGenerator.class).generateWorkOrders(null, new Wearer(504), "REF-3",
				Date.valueOf("2030-03-04"), Date.valueOf("2030-03-04"), new ReasonCode(21), 0, false, false, false, new ReasonCode(22), false, -1, -1, null, 0, null, null,
				-1, false, -1, -1, -1, null, -1, false, null));
		WorkOrderLine line = ((WorkOrder) workOrders.get(0)).getAllWorkOrderLines().get(0);
		assertEquals(1, (int) line.getQuantityOrdered());
		assertEquals(true, line.isFreeOfCharge());
	}

	@Test
	void aWorkOrderDeliveredFromStockReservesTheFreeStockOfTheRequestedGradeInItsStockRoom() throws Exception {
		// Grade record 9050 has 5 non-unique pieces, of which 4 are reserved, so 1 is free;
		// employment 605 needs 3.
		TestServer.execute("insert into STOCKROOM (STOCKROOM_ID, CODE) values (9050, 'SR9050')",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (9050, 9050, 31, 41)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE, QTYNONUNIQUERESERVED) values (9050, 9050, 61, 5, 4)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (505, 77, 'C. Stock', 15)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (605, 505, 1)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY, CIRCINVENTORY, ISPERSONALIZEDGARMENT, DATEACTIVE, DATEINACTIVE)"
						+ " values (905, 605, 31, 41, 51, 3, 0, 'Y', DATE '2020-01-01', DATE '2099-12-31')");
		// 9050 names the stock room the work order is delivered from.
		ArrayList workOrders = Main.getBean(IGarmentMgr.class).generateWorkOrders(null, new Wearer(505), "REF-5", Date.valueOf("2030-03-04"), Date.valueOf("2030-03-04"),
				new ReasonCode(21), 2, false, false, false, null, true, -1, -1, null, 0, null, null, 9050, false, -1, -1, -1, null, -1, false);
		WorkOrderLine line = ((WorkOrder) workOrders.get(0)).getAllWorkOrderLines().get(0);
		// Only the free piece is reserved, 1 of the 3 ordered, which raises QTYNONUNIQUERESERVED
		// from 4 to 5.
		assertEquals("1", TestServer.value("select sum(QUANTITY) from WORKORDERLINERESERVATION where WORKORDERLINE_ID = " + line.getID()));
		assertEquals("5", TestServer.value("select QTYNONUNIQUERESERVED from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 9050"));
		ArrayList<DTOCheckinMonitorLinkedWOLines> checkIn = Main.getBean(IStockRoomMgr.class).getCheckinWOLines(-1, -1, 9050, 0);
		// Check-in lists the whole line with its 3 pieces, not only the 1 that is reserved.
		assertEquals(line.getID() + " 3", checkIn.get(0).getWorkOrderLineID() + " " + checkIn.get(0).getQuantity());
	}

	/** Behind the ADVANCEDPURCHASING licence, which no test has, the generator sends a line delivered from a direct purchase on back order. */
	@Test
	void aLineOnBackOrderIsOrderedForDirectIssueInThePurchaseStockRoomOfItsKindOfItem() throws Exception {
		// Grade record 9060 starts with 2 non-unique pieces ordered for direct issue and 4
		// reserved.
		TestServer.execute("insert into STOCKROOM (STOCKROOM_ID, CODE) values (9060, 'SR9060')",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (9060, 9060, 31, 41)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUEORDEREDDIRECTISSUE, QTYNONUNIQUERESERVED) "
						+ "values (9060, 9060, 61, 2, 4)");
		ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
		BackOrderProcessing backOrders = Main.getBean(BackOrderProcessing.class);
		TestServer.inTransaction("test", () -> {
			// The first boolean picks the counter. False adds 3 to the non-unique direct-issue
			// quantity (2 + 3 = 5), true adds 1 to the unique one, and the reserved 4 stays as it
			// was.
			backOrders.processBackOrderWOL(false, 9060, reserve.getSRGForReservation(9060, 31, 41, false, -1, 61), 3, new QualityGrade(61));
			backOrders.processBackOrderWOL(true, 9061, reserve.getSRGForReservation(9060, 31, 41, false, -1, 61), 1, new QualityGrade(61));
			return null;
		});
		assertEquals("5 1 4", TestServer.value("select QTYNONUNIQUEORDEREDDIRECTISSUE || ' ' || QTYUNIQUEORDEREDDIRECTISSUE || ' ' || QTYNONUNIQUERESERVED from STOCKRESERVATIONPERGRADE "
				+ "where STOCKRESERVATIONPERGRADE_ID = 9060"));
		// Product 32 has no stock definition in stock room 9060, nor any row inserted here, so
		// this call fails with ServerArchipelException.
		assertThrows(ServerArchipelException.class, () -> TestServer.inTransaction("test", () -> {
			backOrders.processBackOrderWOL(false, 9062, reserve.getSRGForReservation(9060, 32, 41, false, -1, 61), 1, new QualityGrade(61));
			return null;
		}));
	}
}
