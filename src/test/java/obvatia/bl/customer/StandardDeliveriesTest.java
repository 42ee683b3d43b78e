/*
 * Drives ContractMgr, taken from the bean container, against rows each test inserts into a session
 * on the prices database. Each test ends its session in a finally block. Results are read back
 * either through the manager or with TestServer.value, whose single SQL result the assertions
 * compare as a string. Where two values must be checked at once, they are joined with a space in
 * one query.
 */
package obvatia.bl.customer;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.contract.ContractMgr;
import obvatia.exceptions.ServerArchipelException;

/**
 * A customer's standard deliveries through the contract manager: those of the active departments only when asked;
 * their lines saved by db flag (a new one, an end date given to another) and read back per standard delivery; the
 * standard amount of a product on a day over the lines in force, whole and as a percentage; two products swap their
 * count sequence; deleting the last line of a product at a distribution point removes the product there. A product-list
 * line that two standard delivery lines deliver cannot be deleted; one with a single line can.
 * On the database of the price tests, as they put standard delivery lines that other tests count.
 */
class StandardDeliveriesTest {

	@Test
	void theDeliveriesLinesAreSavedReadSummedSwappedAndDeleted() throws Exception {
		TestServer.openSession("prices");
		try {
			TestServer.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (91401, 91401, 1)",
					"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (91402, 91401, 2, 0)",
					"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (91401, 91401, 1)",
					"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (91402, 91402, 1)",
					"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (91401, 91401)",
					"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (91402, 91402)",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (91401, 91401, 91401, DATE '2020-01-01')",
					"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, COUNTSEQUENCE)"
							+ " values (91401, 91401, 91401, 91401, 1)",
					"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, COUNTSEQUENCE)"
							+ " values (91402, 91401, 91401, 91402, 2)",
					"insert into PLPDAMOUNT (PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, STANDARDAMOUNT) values (91401, 2, 30)",
					"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE)"
							+ " values (91401, 91401, 91401, 91401, DATE '2020-01-01')");
			ContractMgr contractMgr = Main.getBean(ContractMgr.class);

			// Without the filter both standard deliveries of customer 91401 come back. With the
			// third argument true, only 91401 comes back, because department 91402 is inactive.
			assertEquals(2, contractMgr.getAllStandardDeliverysPerCustomer(91401, false, false, -1L, 0).size());
			assertEquals(List.of(91401L), contractMgr.getAllStandardDeliverysPerCustomer(91401, false, true, -1L, 0).stream().map(sd -> sd.getID()).toList());

			// Delivery 91401 holds only the line inserted above, so index 0 is that line.
			ArrayList<StandardDeliveryLine> lines = contractMgr.getAllStandardDeliveryLinesForSD(91401);
			StandardDeliveryLine ended = lines.get(0);
			// The end date is the same day the new line starts. Flag 'U' makes the save update
			// this loaded row instead of inserting it.
			ended.setDateInactive(Date.valueOf("2020-06-01"));
			ended.setDbFlag('U');
			StandardDeliveryLine added = new StandardDeliveryLine(-1L);
			added.setStandardDelivery(new StandardDelivery(91401));
			added.setProductListPerCustomerID(91401);
			added.setProductListPerDistrPoint(new ProductListPerDistributionPoint(91402));
			added.setDateActive(Date.valueOf("2020-06-01"));
			added.setDbFlag('I');
			// List.of gives an immutable List, so it is copied into the ArrayList the save takes.
			contractMgr.saveAllStandardDeliveryLines(new ArrayList<>(List.of(ended, added)));

			ArrayList<StandardDeliveryLine> saved = contractMgr.getAllStandardDeliveryLinesForSD(91401);
			// The lines come back as the ended one, then the added one. The second has no end
			// date, which String.valueOf prints as "null".
			assertEquals(List.of("2020-06-01", "null"), saved.stream().map(sdl -> String.valueOf(sdl.getDateInactive())).toList());
			// The line for 91401 ended on 2020-06-01, so no line is in force for this call. The
			// sum is 0 even though PLPDAMOUNT still holds 30 for day 2.
			assertEquals(0, contractMgr.getSumOfStandardDelAmountForAutoSoil(91401, 91401, 0, 0, 2));
			// Clearing the end date directly in SQL puts the line back in force without another
			// save, so the same call now finds the 30.
			TestServer.execute("update STANDARDDELIVERYLINE set DATEINACTIVE = null where STANDARDDELIVERYLINE_ID = 91401");
			assertEquals(30, contractMgr.getSumOfStandardDelAmountForAutoSoil(91401, 91401, 0, 0, 2));
			// The overload with true and 50 returns a percentage of the amount: 30 * 50 / 100 =
			// 15.
			assertEquals(15, contractMgr.getSumOfStandardDelAmountForAutoSoil(91401, 91401, 0, 0, 2, true, 50));

			// The two lines exchange their COUNTSEQUENCE values 1 and 2, read back together as "2
			// 1".
			contractMgr.swapPLPDPCountSequences(91401, 91402);
			assertEquals("2 1", value("select (select COUNTSEQUENCE from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = 91401) || ' ' ||"
					+ " (select COUNTSEQUENCE from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = 91402) from DUAL"));

			contractMgr.deleteStandardDeliveryLine(91401);
			assertEquals("0", value("select count(*) from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = 91401"));
		} finally {
			// Runs whether or not the assertions pass, so the session opened above is always
			// ended.
			TestServer.endSession();
		}
	}

	@Test
	void aLineWithTwoStandardDeliveryLinesCannotBeDeletedAndOneWithASingleLineCan() throws Exception {
		TestServer.openSession("prices");
		try {
			TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (91421, 91421, 'Delete hotel')",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (91421, 91421, 91421, DATE '2020-01-01')",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (91422, 91421, 91422, DATE '2020-01-01')",
					"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE) values (91421, 91421, 91421,"
							+ " DATE '2020-01-01')",
					"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE) values (91422, 91422, 91421,"
							+ " DATE '2020-01-01')",
					"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE) values (91423, 91421, 91422,"
							+ " DATE '2020-01-01')");
			ContractMgr contractMgr = Main.getBean(ContractMgr.class);

			// The refused delete throws before anything is removed; "1 0" below shows 91421 still
			// stored and 91422 gone.
			assertThrows(ServerArchipelException.class, () -> contractMgr.deleteProductListPerCustomer(91421));
			contractMgr.deleteProductListPerCustomer(91422);

			assertEquals("1 0", value("select (select count(*) from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 91421) || ' ' ||"
					+ " (select count(*) from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 91422) from DUAL"));
		} finally {
			TestServer.endSession();
		}
	}

	@Test
	void deletingANonStandardFinishingMethodMovesTheClientsItemsToTheStandardOneAndDropsItsClientFilter() throws Exception {
		TestServer.openSession("prices");
		try {
			// The customer's residential settings carry CLIENTFILTERASSIGNPRODUCT 2. Product 96851
			// has two product-list lines: finishing method 96851 flagged 1 in
			// CLIENTFILTERSTANDARDPRODUCTFM, and 96852 flagged 0. Client 96851 has both a
			// finishing-method choice and a unique item on 96852.
			TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (96851, 96851, 'Residential home')",
					"insert into CUSTOMERRESIDENTIALSETTINGS (CUSTOMERRESIDENTIALSETTINGS_ID, CUSTOMER_ID, CLIENTFILTERASSIGNPRODUCT) values (96851, 96851, 2)",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, FINISHINGMETHOD_ID, CLIENTFILTERSTANDARDPRODUCTFM, DATEACTIVE)"
							+ " values (96851, 96851, 96851, 96851, 1, DATE '2020-01-01')",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, FINISHINGMETHOD_ID, CLIENTFILTERSTANDARDPRODUCTFM, DATEACTIVE)"
							+ " values (96852, 96851, 96851, 96852, 0, DATE '2020-01-01')",
					"insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTNUMBER, NAME) values (96851, 96851, 1, 'Resident')",
					"insert into CLIENTPRODFINISHINGMETHOD (CLIENTPRODFINISHINGMETHOD_ID, CLIENT_ID, PRODUCT_ID, FINISHINGMETHOD_ID) values (96851, 96851, 96851, 96852)",
					"insert into UNIQUERESIDENTIALITEM (UNIQUERESIDENTIALITEM_ID, CLIENT_ID, IDCODE, PRODUCT_ID, FINISHINGMETHOD_ID) values (96851, 96851, 'R-96851', 96851, 96852)");
			// Deletes the product-list line of finishing method 96852, the one not flagged as
			// standard.
			Main.getBean(ContractMgr.class).deleteProductListPerCustomer(96852);

			// "96851 0" means the item now carries finishing method 96851 of the flagged line, and
			// the client has no finishing-method rows left.
			assertEquals("96851 0", value("select (select FINISHINGMETHOD_ID from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 96851) || ' ' ||"
					+ " (select count(*) from CLIENTPRODFINISHINGMETHOD where CLIENT_ID = 96851) from DUAL"));
		} finally {
			TestServer.endSession();
		}
	}
}
