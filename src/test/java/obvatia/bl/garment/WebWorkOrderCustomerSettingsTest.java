/*
 * One session serves the whole class: the product, sizes, finishing method, reason code, stock
 * room and quality grade are inserted once, and each webWorkOrder call adds a customer's own
 * wearer rows under that customer's id. The test builds two customers with different internet
 * options and compares the status, stock room and line quantities of the work orders their web
 * requests produce.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.proxy.ProxyAppServer;

/**
 * A web work order of a first issue follows the customer's settings: a customer that approves its web work orders itself
 * gets a new one, delivered from its ordering stock room, for a wearer whose employment keeps its garments in a locker,
 * and as it delivers swing suits, for half the garments and one more first; one that asks a supervisor's approval gets
 * one waiting for approval.
 */
class WebWorkOrderCustomerSettingsTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("webworkorders");
		// Size 96100 ('*') is the one on the customer's product list and 96101 ('L') the one on
		// the wearer's inventory line. Reason code 96100 is the first-issue reason that every
		// request here uses.
		TestServer.execute("insert into PRODUCT (PRODUCT_ID, CODE) values (96100, 'COAT96100')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (96100, '*')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (96101, 'L')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (96100, 'STD')",
				"insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER, ISFIRSTISSUE) values (96100, 'FIRST', 1, 'Y')",
				"insert into STOCKROOM (STOCKROOM_ID, CODE) values (96101, 'SR96101')",
				"insert into QUALITYGRADE (QUALITYGRADE_ID, CODE) values (96100, 'NEW')");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/** For the customer (id, its rows inserted) a wearer (employment id) of 4 coats at the locker (none: null); returns its first web work order of the first issue. */
	private static WorkOrder webWorkOrder(long id, String lockerID) throws Exception {
		// The same id serves as customer, wearer, employment and inventory-line id, so the two
		// customers' rows never collide. The locker id is pasted into the SQL as text, so null
		// inserts an employment without a locker. Maximum 4 with 0 circulating leaves 4 coats to
		// deliver.
		TestServer.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE) values ("
						+ id + ", " + id + ", 96100, 96100, 96100, DATE '2020-01-01')",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, WEARERNUMBER) values (" + id + ", " + id + ", 'W. Web', 1)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, LOCKER_ID) values (" + id + ", " + id + ", 1, " + lockerID + ")",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY, CIRCINVENTORY,"
						+ " ISPERSONALIZEDGARMENT, DATEACTIVE, DATEINACTIVE) values (" + id + ", " + id + ", 96100, 96101, 96100, 4, 0, 'Y', DATE '2020-01-01', DATE '2099-12-31')");
		ArrayList result = ProxyAppServer.getInstance().getGarmentMgr().generateWorkOrderFromWEBSiteOnlyOnTrans(false, id, 96100, Date.valueOf("2030-03-04"), "WEB-" + id,
				null, false, false, "WEBUSER", -1, -1, true, -1);
		// Element 1 of the result is the list of generated work orders; the first of them is
		// returned.
		return (WorkOrder) ((ArrayList) result.get(1)).get(0);
	}

	@Test
	void theWebWorkOrderFollowsTheCustomersInternetOptions() throws Exception {
		// Customer 96101 approves itself (AUTOAPPROVEWEBWORKORDER 1), orders from stock room 96101
		// and delivers swing suits, and its locker 96101 sits at its own delivery point. Customer
		// 96102 has only internet ordering and the supervisor-approval flag.
		TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, QUALITYGRADE_ID, INTERNETORDERING, ORDERINGSTOCKROOM_ID,"
						+ " SWINGSUITDELIVERY) values (96101, 96101, 'Self approving', 1, 96100, 'Y', 96101, 'Y')",
				"insert into CUSTOMERINTERNETOPTIONS (CUSTOMERINTERNETOPTIONS_ID, AUTOAPPROVEWEBWORKORDER) values (96101, 1)",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (96101, 96101, 'LOCKERS')",
				"insert into LOCKER (LOCKER_ID, DELIVERYPOINT_ID, BANK, LOCKER) values (96101, 96101, 'A', '12')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, QUALITYGRADE_ID, INTERNETORDERING)"
						+ " values (96102, 96102, 'Supervised', 1, 96100, 'Y')",
				"insert into CUSTOMERINTERNETOPTIONS (CUSTOMERINTERNETOPTIONS_ID, WORKORDERSUPAPPROVALREQ) values (96102, 'Y')");
		WorkOrder approved = webWorkOrder(96101, "96101");
		// a swing suit customer gets half of the 4 coats and one more first, the rest a week later
		assertEquals(List.of("3.0", "1.0"), TestServer.rows("select L.QUANTITYORDERED from WORKORDER W, WORKORDERLINE L where L.WORKORDER_ID = W.WORKORDER_ID"
				+ " and W.WEAREREMPLOYMENT_ID = 96101 order by W.NEEDEDDATE"));
		// The status is compared by its code through the STATUS table, and the processing stock
		// room must be the customer's ordering stock room 96101.
		assertEquals("10 96101", TestServer.value("select S.CODE || ' ' || W.PROCESSINGSTOCKROOM_ID from WORKORDER W, STATUS S where S.STATUS_ID = W.STATUS_ID"
				+ " and W.WORKORDER_ID = " + approved.getID()));
		// The supervised customer's wearer gets no locker.
		WorkOrder waiting = webWorkOrder(96102, null);
		assertEquals("05", TestServer.value("select S.CODE from WORKORDER W, STATUS S where S.STATUS_ID = W.STATUS_ID and W.WORKORDER_ID = " + waiting.getID()));
		assertEquals(1, waiting.getiApprovedByCustomer());
	}
}
