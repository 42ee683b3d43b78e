package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.TransactionManager;

/**
 * A customer inventory count that adjusts the real inventory becomes a delivery variation of its difference; the
 * line is done, and the customer's stock-take survey gets its dates and a score.
 */
class CustomerInventoryCountTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("inventorycount");
		TestServer.execute("insert into CUSTOMERINVENTORYCOUNT (CUSTOMERINVENTORYCOUNT_ID, ACTION) values (501, 3)",
				"insert into SURVEYTYPE (SURVEYTYPE_ID, CODE, STOCKTAKE) values (51, 'STOCK', 'Y')",
				"insert into CUSTOMERSURVEYTYPE (CUSTOMERSURVEYTYPE_ID, CUSTOMER_ID, SURVEYTYPE_ID, SURVEYINTERVAL) values (52, 501, 51, 4)",
				"insert into SURVEYTYPEQUESTION (SURVEYTYPEQUESTION_ID, SURVEYTYPE_ID, QUESTIONNUMBER) values (53, 51, 1)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	private static String value(String sql) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void aRealInventoryCountBecomesADeliveryVariation() throws Exception {
		DistributionPoint distributionPoint = new DistributionPoint(502);
		distributionPoint.setDepartment(new Department(503));
		CustomerInventoryCount line = new CustomerInventoryCount(501);
		line.setAction(3);
		line.setActionInCombo(3);
		line.setAdjustmentDV(-6);
		line.setCountDate(Date.valueOf("2026-03-02"));
		line.setDistributionPoint(distributionPoint);
		line.setProduct(new Product(504));
		line.setSizeDefinition(new SizeDefinition(505));
		ArrayList<CustomerInventoryCount> lines = new ArrayList<CustomerInventoryCount>();
		lines.add(line);
		TestServer.inTransaction("test", () -> {
			Main.getBean(StockCountingService.class).processCustomerInventoryCountTrans(null, 501, lines, false, true, null,
					new ReasonCode(506), "COUNT1", "DLG", null);
			return null;
		});

		assertEquals("-6 2026-03-02 2 502", value("select AMOUNT || ' ' || TO_CHAR(DELIVERYDATE, 'YYYY-MM-DD') || ' ' || ORIGIN || ' ' || DISTRIBUTIONPOINT_ID"
				+ " from DELIVERYVARIATIONS where REFERENCE = 'COUNT1' and PRODUCT_ID = 504 and REASONCODE_ID = 506"));
		assertEquals("6 Y", value("select ACTION || ' ' || PROCESSED from CUSTOMERINVENTORYCOUNT where CUSTOMERINVENTORYCOUNT_ID = 501"));
		assertEquals("2026-03-02 2026-03-30", value("select TO_CHAR(LASTSURVEYDATE, 'YYYY-MM-DD') || ' ' || TO_CHAR(NEXTSURVEYDATE, 'YYYY-MM-DD') from CUSTOMERSURVEYTYPE where CUSTOMERSURVEYTYPE_ID = 52"));
		assertEquals("1", value("select count(*) from SURVEYSCORE where CUSTOMER_ID = 501 and SURVEYTYPEQUESTION_ID = 53 and REMARK = 'COUNT1'"));
	}
}
