/*
 * Seeds a wearer with one employment, an open and a completed work order, and their lines once for
 * the class. The tests read through the wearer inventory, work order, employment link, garment and
 * contract beans. Later tests insert their own rows in the same session with separate id ranges.
 * The expected counts rely on the rule that only uncompleted work orders, and only lines of the
 * asked product, size and finishing method, count.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.contract.IContractMgr;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.IGarmentMgr;
import obvatia.bl.garment.QuantityOrderedDTO;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.util.SelectionCriteria;

/**
 * The wearer inventory and work order delegates of the server's context: an inventory line stored through its
 * delegate is read back, and what the open work orders of its employment still have to deliver of its product
 * counts as ordered for it; a completed work order and another product do not count, neither in the garment
 * manager's lines still to deliver nor in whether a work order still orders the line's garment. An invoice line reads
 * an employment's wearer, locker and cost centre through its link (WEAREREMPLOYMENT_LINK), and the links of an employment
 * are read with the user and time that stored them. A purchase order buys for
 * the open work orders processed in its stock room that still have its product and size to fill.
 */
class WearerInventoryAndWorkOrderTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("garmentdelegates");
		TestServer.execute("insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (501, 77, 'J. Smith', 12)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (601, 501, 1)",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, WEAREREMPLOYMENT_ID, CUSTOMER_ID) values (701, 9001, 601, 77)",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, WEAREREMPLOYMENT_ID, CUSTOMER_ID, COMPLETIONDATE) values (702, 9002, 601, 77, DATE '2026-01-05')",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITYORDERED, QUANTITYFILLED, QUANTITYCANCELLED)"
						+ " values (801, 701, 31, 41, 51, 5, 1, 1)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITYORDERED) values (802, 702, 31, 41, 51, 4)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITYORDERED) values (803, 701, 32, 41, 51, 6)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void openWorkOrdersOfTheEmploymentCountAsOrderedForTheInventoryLine() throws Exception {
		IPDWearerInventory pdWearerInventory = Main.getBean(IPDWearerInventory.class);
		IPDWorkOrder pdWorkOrder = Main.getBean(IPDWorkOrder.class);
		// The line is created in one transaction and returned. The next read uses the id that
		// create leaves on the object.
		WearerInventory stored = TestServer.inTransaction("test", () -> {
			WearerInventory line = new WearerInventory();
			line.setWearerEmployment(new WearerEmployment(601));
			line.setProduct(new Product(31));
			line.setSizeDefinition(new SizeDefinition(41));
			line.setFinishingMethod(new FinishingMethod(51));
			line.setMaxInventory(3);
			pdWearerInventory.create(line);
			return line;
		});
		WearerInventory read = TestServer.inTransaction("test", () -> pdWearerInventory.getWearerInventoryAndEmployment(stored.getID()));
		assertEquals(3, read.getMaxInventory());
		// The read also loads the employment and its wearer, which is how wearer 501 is reached.
		assertEquals(501, read.getWearerEmployment().getWearer().getID());

		// The result map is keyed by the inventory object passed in, so the lookup uses the same
		// instance.
		HashMap ordered = TestServer.inTransaction("test", () -> pdWearerInventory.getOrderedQtyForWearerInventory(new ArrayList<>(Arrays.asList(read))));
		assertEquals(3, ((QuantityOrderedDTO) ordered.get(read)).getQuantityWoNoReplacement());
		// The answer is the open order's number 9001, not its id 701.
		assertEquals(9001L, (long) TestServer.inTransaction("test", () -> pdWearerInventory.existNotCompletedWorkOrderForWearerInventory(501, 31, 41, 51)));
		ArrayList outstanding = TestServer.inTransaction("test", () -> pdWorkOrder.getOutstandingWO(501, 31, 41, 51));
		assertEquals(1, outstanding.size());
		assertEquals(9001, ((WorkOrder) outstanding.get(0)).getWorkOrderNumber());
	}

	@Test
	void onlyTheOpenWorkOrdersOfTheEmploymentHoldTheLinesStillToDeliver() throws Exception {
		IGarmentMgr garmentMgr = Main.getBean(IGarmentMgr.class);
		assertEquals(Arrays.asList(801L, 803L), garmentMgr.getWorkOrderLinesAmounts(601).stream().map(line -> ((WorkOrderLine) line).getID()).sorted().toList());
		WearerInventory line = new WearerInventory();
		line.setWearerEmployment(new WearerEmployment(601));
		line.setProduct(new Product(31));
		line.setSizeDefinition(new SizeDefinition(41));
		line.setFinishingMethod(new FinishingMethod(51));
		assertEquals(true, garmentMgr.existsWorkOrderLineForWearerInventory(line));
		line.setProduct(new Product(33));
		assertEquals(false, garmentMgr.existsWorkOrderLineForWearerInventory(line));
	}

	@Test
	void anInvoiceLineReadsTheWearerLockerAndCostCentreOfTheEmploymentThroughItsLink() throws Exception {
		// Employment 96202 of wearer 501 has locker 96201. Its link points to distribution point
		// 96203, which has cost centre 96205. The link's WEARERNAME 'Smith J.' differs from the
		// wearer's FULLNAME 'J. Smith'.
		TestServer.execute("insert into LOCKER (LOCKER_ID, BANK, LOCKER) values (96201, 'B2', '17')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, LOCKER_ID, SEQUENCENUMBER) values (96202, 501, 96201, 2)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, COSTCENTER_ID) values (96203, 96204, 96205)",
				"insert into WEAREREMPLOYMENT_LINK (WEAREREMPLOYMENT_LINK_ID, WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_LINK_ID, WEARERNAME, WEARERNUMBER)"
						+ " values (96202, 96202, 96203, 'Smith J.', 12)");
		WearerEmployment employment = new WearerEmployment(96202);
		TestServer.inTransaction("test", () -> {
			Main.getBean(IPDWearerEmploymentLink.class).loadRelatedInfoForInvoice(employment);
			return null;
		});
		// The expected 'J. Smith' shows that the full name comes from the WEARER row, not from the
		// name stored on the link.
		assertEquals("J. Smith", employment.getWearer().getFullName());
		assertEquals(12, employment.getWearer().getWearerNumber());
		assertEquals(96205, employment.getDistributionPoint().getCostCenter().getID());
		assertNotNull(employment.getLocker());
	}

	@Test
	void theLinksOfAnEmploymentAreReadWithTheUserAndTimeThatStoredThem() throws Exception {
		// Link 96211 for employment 601 was stored by system user 5 at a fixed timestamp. The link
		// inserted in the previous test belongs to employment 96202, so 601 has only this one.
		TestServer.execute("insert into WEAREREMPLOYMENT_LINK (WEAREREMPLOYMENT_LINK_ID, WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_LINK_ID, WEARERNUMBER, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (96211, 601, 96203, 12, 5, TIMESTAMP '2026-02-03 10:00:00')");
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WEAREREMPLOYMENT_ID", SelectionCriteria.EQUAL, Long.valueOf(601), SelectionCriteria.AND);
		ArrayList links = TestServer.inTransaction("test", () -> Main.getBean(IPDWearerEmploymentLink.class).getCollection(sc));
		WearerEmploymentLink link = (WearerEmploymentLink) links.get(0);
		// Timestamp.toString adds the fractional ".0", which the expected text includes.
		assertEquals("96211 5 2026-02-03 10:00:00.0", link.getID() + " " + link.getSystemUserID() + " " + link.getTimestamp());
	}

	@Test
	void aPurchaseOrderBuysForTheOpenWorkOrdersOfItsStockRoomStillToFillItsProductAndSize() throws Exception {
		// Stock room 96300 processes three orders for product 31, size 41. 96301 is open with 3 −
		// 1 = 2 left, 96302 is completed, and 96303 is open with 3 − 2 − 1 = 0 left. Purchase
		// order 96320 of that stock room has one line for product 31, size 41.
		TestServer.execute("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, PROCESSINGSTOCKROOM_ID) values (96301, 9631, 77, 96300)",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, PROCESSINGSTOCKROOM_ID, COMPLETIONDATE) values (96302, 9632, 77, 96300, DATE '2026-01-05')",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, PROCESSINGSTOCKROOM_ID) values (96303, 9633, 77, 96300)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUANTITYORDERED, QUANTITYFILLED, QUANTITYCANCELLED) values (96311, 96301, 31, 41, 3, 1, 0)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUANTITYORDERED, QUANTITYFILLED, QUANTITYCANCELLED) values (96312, 96302, 31, 41, 3, 0, 0)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUANTITYORDERED, QUANTITYFILLED, QUANTITYCANCELLED) values (96313, 96303, 31, 41, 3, 2, 1)",
				"insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, STOCKROOM_ID) values (96320, 96300)",
				"insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (96321, 96320, 31, 41)");
		IContractMgr contractMgr = Main.getBean(IContractMgr.class);
		// Only 96301 is still open with something to fill. Ids are read as Number because the
		// list's element type is not fixed.
		assertEquals(Arrays.asList(96301L), contractMgr.getWorkOrderIDsPerPurchaseOrderIDs(96320).stream().map(id -> ((Number) id).longValue()).toList());
	}
}
