/*
 * Adds a standard delivery line, with a new distribution point product list line inside it,
 * through the contract manager. It then checks three tables: the stored line, the amounts per day,
 * and the line added to the distribution point's open internet order. The session is opened inside
 * the test and always ended in finally, even when an assertion fails.
 */
package obvatia.bl.contract;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.AmountPerDay;
import obvatia.bl.Main;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * A standard delivery line added to a distribution point through the contract manager: the distribution point gets
 * the product with its norm stock, the line its standard amount per day, and the distribution point's open internet
 * order of a day that the product is counted on gets a line of the product under its description in the customer's
 * language.
 */
class AddStandardDeliveryLineTest {

	@Test
	void aLineAddedToADistributionPointIsStoredWithItsAmountsAndJoinsItsOpenInternetOrder() throws Exception {
		TestServer.openSession("standarddelivery");
		try {
			// The plant and the customer share language 1, and the product's description exists in
			// that language. The internet order on distribution point 7601 has status 0.
			TestServer.execute("update PLANT set LANGUAGE_ID = 1",
					"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, LANGUAGE_ID) values (7601, 7601, 'Care home', 1)",
					"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (7601, 7601, 1)",
					"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (7601, 7601, 1)",
					"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (7601, 7601)",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
							+ " DATEACTIVE) values (7601, 7601, 7602, 7603, 7604, DATE '2026-01-01')",
					"insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (7602, 1, 'Bath towel')",
					"insert into INTERNETORDER (INTERNETORDER_ID, DISTRIBUTIONPOINT_ID, ORDERDATE, STATUS) values (7601, 7601, DATE '2026-03-02', 0)");
			// The assertions read plpdp.getID() after the add, so the manager is expected to set
			// the created ID on this object.
			ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(-1L);
			plpdp.setDistributionPoint(new DistributionPoint(7601));
			plpdp.setProduct(new Product(7602));
			plpdp.setSizeDefinition(new SizeDefinition(7603));
			plpdp.setFinishingMethod(new FinishingMethod(7604));
			// Day 1 carries 20 here, and the test expects it as NORMSTOCK.
			plpdp.setAllAmounts(new ArrayList<>(List.of(new AmountPerDay(1, 20))));
			StandardDeliveryLine sdl = new StandardDeliveryLine(-1L);
			sdl.setStandardDelivery(new StandardDelivery(7601));
			sdl.setProductListPerCustomerID(7601);
			sdl.setProductListPerDistrPoint(plpdp);
			sdl.setDateActive(Date.valueOf("2026-01-01"));
			// Day 1 carries 6 here, and the test expects it both as STANDARDAMOUNT and as the
			// internet order line's amount.
			sdl.setAllAmounts(new ArrayList<>(List.of(new AmountPerDay(1, 6))));

			// Returns the ID of the new standard delivery line, which the first assertion looks
			// up.
			long id = Main.getBean(ContractMgr.class).addStandardDeliveryLine(sdl, true, -1L);

			assertEquals("7601 " + plpdp.getID(), value("select STANDARDDELIVERY_ID || ' ' || PRODUCTLISTPERDISTRIBPOINT_ID from STANDARDDELIVERYLINE"
					+ " where STANDARDDELIVERYLINE_ID = " + id));
			assertEquals("20 6", value("select NORMSTOCK || ' ' || STANDARDAMOUNT from PLPDAMOUNT where DAY_ID = 1 and PRODUCTLISTPERDISTRIBPOINT_ID = " + plpdp.getID()));
			// The order line takes the product and finishing method of the list line, with the
			// day's standard amount of 6.
			assertEquals("7602 7604 6", value("select PRODUCT_ID || ' ' || FINISHINGMETHOD_ID || ' ' || STANDARDDELIVERYAMOUNT from INTERNETORDERLINE"
					+ " where INTERNETORDER_ID = 7601"));
		} finally {
			TestServer.endSession();
		}
	}
}
