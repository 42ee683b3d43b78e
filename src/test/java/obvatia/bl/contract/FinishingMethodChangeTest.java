package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.DistributionPoint;
import obvatia.dal.TransactionManager;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.customer.IPDCustomerRentDiscount;
import obvatia.dal.customer.IPDCustomerRentPrice;
import obvatia.dal.customer.IPDCustomerWashDiscount;
import obvatia.dal.customer.IPDCustomerWashPrice;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.scan.IPDUniqueItem;

/**
 * A product's finishing method changed at a distribution point, as the contract manager changes it step by step: it
 * runs on the customer's active distribution points in the range of numbers asked; the distribution point's product
 * moves to the new line of the customer's product list with its standard delivery lines (a size that the point has in
 * the new finishing method already stays); the wearers' inventory lines in force and their unique items move, a line
 * ended before the change stays; the lines of soil tickets not processed move; the customer's own rent and wash prices
 * and discounts of the old line are copied to the new one.
 */
class FinishingMethodChangeTest {

	@Test
	void theProductMovesToTheNewFinishingMethodWithItsDependentRows() throws Exception {
		TestServer.openSession();
		try {
			TestServer.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (7701, 7701, 1)",
					"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (7701, 7701, 1)",
					"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (7702, 7701, 2)",
					"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (7703, 7701, 3, 0)",
					"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
							+ " values (7701, 7710, 7701, 7702, 7703, 7704)",
					"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
							+ " values (7702, 7710, 7701, 7702, 7705, 7704)",
					"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
							+ " values (7703, 7711, 7701, 7702, 7705, 7706)",
					"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID) values (7701, 7701, 7710, 7701)",
					"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_ID, WEARERFUNCTION_ID) values (7701, 7701, 3)",
					"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (7701, 7701, 7702, 7703, 7704)",
					"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEINACTIVE)"
							+ " values (7702, 7701, 7702, 7703, 7704, DATE '2026-01-01')",
					"insert into UNIQUEITEM (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (7701, 7701, 7702, 7703, 7704)",
					"insert into SOILTICKET (SOILTICKET_ID, CUSTOMER_ID, PROCESSED) values (7701, 7701, 'N')",
					"insert into SOILTICKET (SOILTICKET_ID, CUSTOMER_ID, PROCESSED) values (7702, 7701, 'Y')",
					"insert into SOILTICKETLINE (SOILTICKETLINE_ID, SOILTICKET_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (7701, 7701, 7702, 7703, 7704)",
					"insert into SOILTICKETLINE (SOILTICKETLINE_ID, SOILTICKET_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (7702, 7702, 7702, 7703, 7704)",
					"insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE) values (7701, 7701, 7710, 7702, DATE '2026-01-01', 1.5)",
					"insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, STARTDATE, PRICE) values (7701, 7710, 1, DATE '2026-01-01', 0.4)",
					"insert into CUSTOMERRENTDISCOUNT (CUSTOMERRENTDISCOUNT_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, DISCOUNT) values (7701, 7710, DATE '2026-01-01', 5)",
					"insert into CUSTOMERWASHDISCOUNT (CUSTOMERWASHDISCOUNT_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, DISCOUNT) values (7701, 7710, DATE '2026-01-01', 7)");
			long sizeStarID = 7799;
			IPDDistributionPoint pdDistributionPoint = Main.getBean(IPDDistributionPoint.class);
			assertEquals(List.of(7701L, 7702L), TestServer.inTransaction("ContractMgr",
					() -> pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(7701, -1, -1, -1, -1, -1, -1, -1, -1)).stream().map(DistributionPoint::getID).toList());
			assertEquals(List.of(7702L), TestServer.inTransaction("ContractMgr",
					() -> pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(7701, -1, -1, -1, -1, 7702, -1, 2, -1)).stream().map(DistributionPoint::getID).toList());

			assertEquals(List.of(1, 1), TestServer.inTransaction("ContractMgr", () -> Main.getBean(IPDProductListPerDistributionPoint.class)
					.changeFinishingMethod(7701, 7702, sizeStarID, 7704, 7706, "FM2", sizeStarID, 7710, 7711, -1)));
			assertEquals(List.of(1, 1, 1), TestServer.inTransaction("ContractMgr", () -> Main.getBean(IPDUniqueItem.class)
					.changeFinishingMethod(7701, 7702, 7703, 7704, 7706, sizeStarID, 1, 5, "F1", "F5", Date.valueOf("2026-02-01"))));
			assertEquals(List.of(1, 1), TestServer.inTransaction("ContractMgr", () -> Main.getBean(IPDSoilTicketLine.class)
					.changeFinishingMethod(7701, 7702, 7703, 7704, 7706, sizeStarID)));
			TestServer.inTransaction("ContractMgr", () -> {
				Main.getBean(IPDCustomerRentPrice.class).copyCustomerRentPrice(7710, 7711);
				Main.getBean(IPDCustomerWashPrice.class).copyCustomerWashPrice(7710, 7711);
				Main.getBean(IPDCustomerRentDiscount.class).copyCustomerRentDiscount(7710, 7711);
				Main.getBean(IPDCustomerWashDiscount.class).copyCustomerWashDiscount(7710, 7711);
				return null;
			});
		} finally {
			TestServer.endSession();
		}
		assertEquals("7706 7711 7711", value("select P.FINISHINGMETHOD_ID || ' ' || P.PRODUCTLISTPERCUSTOMER_ID || ' ' || S.PRODUCTLISTPERCUSTOMER_ID"
				+ " from PRODUCTLISTPERDISTRIBPOINT P join STANDARDDELIVERYLINE S on S.PRODUCTLISTPERDISTRIBPOINT_ID = P.PRODUCTLISTPERDISTRIBPOINT_ID"
				+ " where P.PRODUCTLISTPERDISTRIBPOINT_ID = 7701"));
		assertEquals("7704", value("select FINISHINGMETHOD_ID from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = 7702"));
		assertEquals("7706 7704 7706", value("select (select FINISHINGMETHOD_ID from WEARERINVENTORY where WEARERINVENTORY_ID = 7701) || ' '"
				+ " || (select FINISHINGMETHOD_ID from WEARERINVENTORY where WEARERINVENTORY_ID = 7702) || ' '"
				+ " || (select FINISHINGMETHOD_ID from UNIQUEITEM where UNIQUEITEM_ID = 7701) from DUAL"));
		assertEquals("1.5 0.4 5 7", value("select (select PRICE from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = 7711) || ' '"
				+ " || (select PRICE from CUSTOMERWASHPRICE where PRODUCTLISTPERCUSTOMER_ID = 7711) || ' '"
				+ " || (select DISCOUNT from CUSTOMERRENTDISCOUNT where PRODUCTLISTPERCUSTOMER_ID = 7711) || ' '"
				+ " || (select DISCOUNT from CUSTOMERWASHDISCOUNT where PRODUCTLISTPERCUSTOMER_ID = 7711) from DUAL"));
		assertEquals("7706 7704", value("select (select FINISHINGMETHOD_ID from SOILTICKETLINE where SOILTICKETLINE_ID = 7701) || ' '"
				+ " || (select FINISHINGMETHOD_ID from SOILTICKETLINE where SOILTICKETLINE_ID = 7702) from DUAL"));
	}

	private static String value(String sql) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); ResultSet rs = con.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}
}
