/*
 * Calls processCustomerInventoryCountTrans in a TestServer transaction for one count line at a
 * time, then checks the rows it wrote with SQL. The session on the inventorycount database is
 * opened once for the class and is shared by all tests. The count helpers fix the distribution
 * point, department, product, size and count date. The tests therefore vary only the action, the
 * passes, the amounts and the customer.
 */
package obvatia.bl.delivery;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * A customer inventory count that adjusts the real inventory becomes a delivery variation of its difference; the
 * line is done, and the customer's stock-take survey gets its dates and a score. A count of the circulating inventory
 * below its nominal quantity empties the nominal quantity and orders the rest as a delivery variation. A line of both
 * counts that runs one pass only keeps the other pass to be run.
 */
class CustomerInventoryCountTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("inventorycount");
		// Seeds count 501 with action 3 for the first test. Customer 501 takes stock-take survey
		// type 51 at interval 4, with question 53.
		TestServer.execute("insert into CUSTOMERINVENTORYCOUNT (CUSTOMERINVENTORYCOUNT_ID, ACTION) values (501, 3)",
				"insert into SURVEYTYPE (SURVEYTYPE_ID, CODE, STOCKTAKE) values (51, 'STOCK', 'Y')",
				"insert into CUSTOMERSURVEYTYPE (CUSTOMERSURVEYTYPE_ID, CUSTOMER_ID, SURVEYTYPE_ID, SURVEYINTERVAL) values (52, 501, 51, 4)",
				"insert into SURVEYTYPEQUESTION (SURVEYTYPEQUESTION_ID, SURVEYTYPE_ID, QUESTIONNUMBER) values (53, 51, 1)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/** Runs a count of one line of the product at distribution point 502, with the action given, for the customer. */
	private static void count(CustomerInventoryCount line, int action, long customerID, String reference) throws Exception {
		// Action 2 asks for the circulating pass only and 3 for the real pass only. Any other
		// action asks for neither, so the combined test calls the longer form.
		count(line, action, action == 2, action == 3, customerID, reference);
	}

	/** As count, with the passes asked for: the circulating one, the real one. */
	private static void count(CustomerInventoryCount line, int action, boolean circulating, boolean real, long customerID, String reference) throws Exception {
		DistributionPoint distributionPoint = new DistributionPoint(502);
		distributionPoint.setDepartment(new Department(503));
		line.setAction(action);
		line.setActionInCombo(action);
		line.setCountDate(Date.valueOf("2026-03-02"));
		line.setDistributionPoint(distributionPoint);
		line.setProduct(new Product(504));
		line.setSizeDefinition(new SizeDefinition(505));
		ArrayList<CustomerInventoryCount> lines = new ArrayList<CustomerInventoryCount>();
		lines.add(line);
		// Reason code 506 is passed for both passes; the real count's variation is found by that
		// id.
		TestServer.inTransaction("test", () -> {
			Main.getBean(StockCountingService.class).processCustomerInventoryCountTrans(null, customerID, lines, circulating, real,
					new ReasonCode(506), new ReasonCode(506), reference, "DLG", null);
			return null;
		});
	}

	@Test
	void aRealInventoryCountBecomesADeliveryVariation() throws Exception {
		CustomerInventoryCount line = new CustomerInventoryCount(501);
		line.setAdjustmentDV(-6);
		line.setFinishingMethod(new FinishingMethod(508));
		count(line, 3, 501, "COUNT1");

		// The variation of -6 carries the count date, origin 2, distribution point 502 and the
		// line's finishing method 508.
		assertEquals("-6 2026-03-02 2 502 508", value("select AMOUNT || ' ' || TO_CHAR(DELIVERYDATE, 'YYYY-MM-DD') || ' ' || ORIGIN || ' ' || DISTRIBUTIONPOINT_ID || ' ' || FINISHINGMETHOD_ID"
				+ " from DELIVERYVARIATIONS where REFERENCE = 'COUNT1' and PRODUCT_ID = 504 and REASONCODE_ID = 506"));
		// The count line moves from action 3 to 6 and is marked processed.
		assertEquals("6 Y", value("select ACTION || ' ' || PROCESSED from CUSTOMERINVENTORYCOUNT where CUSTOMERINVENTORYCOUNT_ID = 501"));
		// Next survey = 2026-03-02 + 28 days = 2026-03-30, which is interval 4 counted in weeks.
		assertEquals("2026-03-02 2026-03-30", value("select TO_CHAR(LASTSURVEYDATE, 'YYYY-MM-DD') || ' ' || TO_CHAR(NEXTSURVEYDATE, 'YYYY-MM-DD') from CUSTOMERSURVEYTYPE where CUSTOMERSURVEYTYPE_ID = 52"));
		assertEquals("1", value("select count(*) from SURVEYSCORE where CUSTOMER_ID = 501 and SURVEYTYPEQUESTION_ID = 53 and REMARK = 'COUNT1'"));
	}

	@Test
	void aCombinedLineCountedForTheRealInventoryOnlyWaitsForItsCirculatingPass() throws Exception {
		TestServer.execute("insert into CUSTOMERINVENTORYCOUNT (CUSTOMERINVENTORYCOUNT_ID, ACTION) values (521, 4)");
		CustomerInventoryCount line = new CustomerInventoryCount(521);
		line.setAdjustmentDV(-3);
		line.setFinishingMethod(new FinishingMethod(508));
		// Action 4 runs with the real pass only, for customer 520.
		count(line, 4, false, true, 520, "COUNT3");

		assertEquals("-3", value("select AMOUNT from DELIVERYVARIATIONS where REFERENCE = 'COUNT3'"));
		// The action becomes 9 rather than the 6 of a plain real count.
		assertEquals("9 Y", value("select ACTION || ' ' || PROCESSED from CUSTOMERINVENTORYCOUNT where CUSTOMERINVENTORYCOUNT_ID = 521"));
	}

	@Test
	void aCirculatingCountBelowTheNominalQuantityBecomesADeliveryVariationOfTheRest() throws Exception {
		TestServer.execute("insert into CUSTOMERINVENTORYCOUNT (CUSTOMERINVENTORYCOUNT_ID, ACTION) values (511, 2)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (512, 513, 502, 504, 505, 507)",
				"insert into RENTALQUANTITYADJUSTMENT (RENTALQUANTITYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY, SAMPLEITEM) values (514, 512, DATE '2026-02-01', 10, 'Y')",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, AMOUNT, PROCESSED) values (515, 502, 504, 505, 507, -2, 'N')",
				"insert into REASONCODE (REASONCODE_ID, INVENTORYTRIGGER, EXCLUDEEXCESSCHARGE) values (516, 11, 1)");
		CustomerInventoryCount line = new CustomerInventoryCount(511);
		line.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(512));
		line.setAdjustmentCPL(-12);
		line.setDifference(-12);
		count(line, 2, 510, "COUNT2");

		// nominal 10 and open variations -2 leave 8 to take off; the 4 counted beyond them are ordered
		assertEquals("2", value("select sum(QUANTITY) from RENTALQUANTITYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = 512"));
		// The variation of 4 has origin 3 and reason code 516, not the 506 passed in, and
		// UPDATERENTQTY 'N'.
		assertEquals("4 3 516 N", value("select AMOUNT || ' ' || ORIGIN || ' ' || REASONCODE_ID || ' ' || UPDATERENTQTY from DELIVERYVARIATIONS where REFERENCE = 'COUNT2'"));
		// The on-site adjustment records the full -12 with origin 7, and the count line's action
		// becomes 5.
		assertEquals("-12 7 5", value("select O.QUANTITY || ' ' || O.ORIGIN || ' ' || C.ACTION from ONSITEINVENTORYADJUSTMENT O, CUSTOMERINVENTORYCOUNT C"
				+ " where O.PRODUCTLISTPERDISTRIBPOINT_ID = 512 and O.REFERENCE = 'COUNT2' and C.CUSTOMERINVENTORYCOUNT_ID = 511"));
	}
}
