/*
 * Each test seeds its rows with TestServer.start and builds the old line and the new line in
 * memory, giving them codes through described. It then calls changeFinishingMethod through
 * ProxyAppServer and reads the outcome with TestServer.value. The first test finds the id of the
 * new line by querying for it, then uses that id to check every moved or copied row. The second
 * test checks that the refusal leaves the old line exactly as it was.
 */
package obvatia.bl.contract;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;


import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;

/**
 * A customer's product changed to another finishing method through the contract manager, as the client asks it: the
 * product list line ends today and a new one in the new finishing method starts; on the customer's active
 * distribution points the product in that size moves to the new line with its standard delivery lines (another size
 * stays); the wearers' inventory lines in force, their unique items, the pool items of the point, the lines of the
 * work orders not completed and of the soil tickets not processed move, the others stay; the customer's own rent and
 * wash prices and discounts are copied to the new line; the product conversion that phases the old line out now
 * phases the new one out, from the new finishing method. A customer without an active distribution point is refused,
 * and nothing of the change stays.
 */
class FinishingMethodChangeTest {

	@Test
	void theProductMovesToTheNewFinishingMethodWithItsDependentRows() throws Exception {
		// Each dependent kind is seeded in pairs, one row that should move and one that should
		// stay. The pairs are: inventory in force (7701) against ended (7702); a wearer's unique
		// item (7701) and a pool item of the point (7702), which both move; work order not
		// completed (7701) against completed (7702); soil ticket with PROCESSED 'N' (7701) against
		// 'Y' (7702). Point entry 7702 has the other size 7705. Point 7703 is inactive.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, CUSTOMERRELATED) values (7701, 7701, 'Finishing hotel', 1)",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (7706, 'FM2')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
						+ " values (7710, 7701, 7702, 7703, 7704, DATE '2026-01-01')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (7701, 7701, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (7701, 7701, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (7703, 7701, 3, 0)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
						+ " values (7701, 7710, 7701, 7702, 7703, 7704)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
						+ " values (7702, 7711, 7701, 7702, 7705, 7704)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID) values (7701, 7701, 7710, 7701)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_ID, WEARERFUNCTION_ID) values (7701, 7701, 3)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (7701, 7701, 7702, 7703, 7704)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEINACTIVE)"
						+ " values (7702, 7701, 7702, 7703, 7704, DATE '2026-01-01')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (7701, 7701, 7702, 7703, 7704)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, POOLITEM, DISTRIBUTIONPOINT_ID, RELATEDCUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
						+ " values (7702, 1, 7701, 7701, 7702, 7703, 7704)",
				"insert into WORKORDER (WORKORDER_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (7701, 7701, 7701)",
				"insert into WORKORDER (WORKORDER_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, COMPLETIONDATE) values (7702, 7701, 7701, DATE '2026-01-01')",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (7701, 7701, 7702, 7703, 7704)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (7702, 7702, 7702, 7703, 7704)",
				"insert into SOILTICKET (SOILTICKET_ID, CUSTOMER_ID, PROCESSED) values (7701, 7701, 'N')",
				"insert into SOILTICKET (SOILTICKET_ID, CUSTOMER_ID, PROCESSED) values (7702, 7701, 'Y')",
				"insert into SOILTICKETLINE (SOILTICKETLINE_ID, SOILTICKET_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (7701, 7701, 7702, 7703, 7704)",
				"insert into SOILTICKETLINE (SOILTICKETLINE_ID, SOILTICKET_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (7702, 7702, 7702, 7703, 7704)",
				"insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE) values (7701, 7701, 7710, 7702, DATE '2026-01-01', 1.5)",
				"insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, STARTDATE, PRICE) values (7701, 7710, 1, DATE '2026-01-01', 0.4)",
				"insert into CUSTOMERRENTDISCOUNT (CUSTOMERRENTDISCOUNT_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, DISCOUNT) values (7701, 7710, DATE '2026-01-01', 5)",
				"insert into CUSTOMERWASHDISCOUNT (CUSTOMERWASHDISCOUNT_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, DISCOUNT) values (7701, 7710, DATE '2026-01-01', 7)",
				"insert into PRODUCTCONVERSION (PRODUCTCONVERSION_ID, CUSTOMER_ID, PRODUCT_ID, CONVERTTOPRODUCT_ID) values (7701, 7701, 7702, 7790)",
				"insert into PRODUCTCONVERSIONLINE (PRODUCTCONVERSIONLINE_ID, PRODUCTCONVERSION_ID, SOURCEPLPC_ID, DESTINATIONPLPC_ID) values (7701, 7701, 7710, 7791)",
				"insert into PRODUCTCONVERSIONFM (PRODUCTCONVERSIONFM_ID, PRODUCTCONVERSION_ID, FINISHINGMETHOD_ID, CONVERTTOFINISHINGMETHOD_ID) values (7701, 7701, 7704, 7792)");
		ProductListPerCustomer plpcOld = new ProductListPerCustomer(7710);
		Customer customer = new Customer(7701);
		customer.setNumber(7701);
		plpcOld.setCustomer(customer);
		plpcOld.setProduct(described(new Product(7702), "SHIRT"));
		plpcOld.setSizeDefinition(described(new SizeDefinition(7703), "M"));
		plpcOld.setFinishingMethod(described(new FinishingMethod(7704), "FM1"));
		// The new line only carries the target finishing method 7706. Its product and size come
		// from plpcOld.
		ProductListPerCustomer plpcNew = new ProductListPerCustomer(-1);
		plpcNew.setFinishingMethod(new FinishingMethod(7706));
		ProxyAppServer.getInstance().getContractMgr().changeFinishingMethod(new CallbackObject("finishingmethod"), "PLPC", plpcOld, plpcNew, 0,
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, -1, "");

		// value returns a single string. It assumes exactly one line starts today with finishing
		// method 7706, which the later asserts then use as newLine.
		String newLine = value("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = 7701 and FINISHINGMETHOD_ID = 7706"
				+ " and PRODUCT_ID = 7702 and SIZEDEFINITION_ID = 7703 and DATEACTIVE = CURRENT_DATE");
		// The old line is ended on the same day the new one starts.
		assertEquals("1", value("select count(*) from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 7710 and DATEINACTIVE = CURRENT_DATE"));
		// The expected string is "7706 X X" with X the new line's id: the point entry moved to the
		// new finishing method, and both it and its standard delivery line now point to the new
		// line.
		assertEquals("7706 " + newLine + " " + newLine, value("select P.FINISHINGMETHOD_ID || ' ' || P.PRODUCTLISTPERCUSTOMER_ID || ' ' || S.PRODUCTLISTPERCUSTOMER_ID"
				+ " from PRODUCTLISTPERDISTRIBPOINT P join STANDARDDELIVERYLINE S on S.PRODUCTLISTPERDISTRIBPOINT_ID = P.PRODUCTLISTPERDISTRIBPOINT_ID"
				+ " where P.PRODUCTLISTPERDISTRIBPOINT_ID = 7701"));
		// The point entry of size 7705 keeps finishing method 7704.
		assertEquals("7704", value("select FINISHINGMETHOD_ID from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = 7702"));
		assertEquals("7706 7704 7706 7706 7706 7704 7706 7704", value("select listagg(FINISHINGMETHOD_ID, ' ') within group (order by T, ID) from ("
				+ "select 1 T, WEARERINVENTORY_ID ID, FINISHINGMETHOD_ID from WEARERINVENTORY where WEAREREMPLOYMENT_ID = 7701"
				+ " union all select 2, UNIQUEITEM_ID, FINISHINGMETHOD_ID from UNIQUEITEM where UNIQUEITEM_ID in (7701, 7702)"
				+ " union all select 3, WORKORDERLINE_ID, FINISHINGMETHOD_ID from WORKORDERLINE where WORKORDERLINE_ID in (7701, 7702)"
				+ " union all select 4, SOILTICKETLINE_ID, FINISHINGMETHOD_ID from SOILTICKETLINE where SOILTICKETLINE_ID in (7701, 7702))"));
		// Each subquery expects exactly one row on the new line, carrying the old line's value:
		// 1.5, 0.4, 5 and 7.
		assertEquals("1.5 0.4 5 7", value("select (select PRICE from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = " + newLine + ") || ' '"
				+ " || (select PRICE from CUSTOMERWASHPRICE where PRODUCTLISTPERCUSTOMER_ID = " + newLine + ") || ' '"
				+ " || (select DISCOUNT from CUSTOMERRENTDISCOUNT where PRODUCTLISTPERCUSTOMER_ID = " + newLine + ") || ' '"
				+ " || (select DISCOUNT from CUSTOMERWASHDISCOUNT where PRODUCTLISTPERCUSTOMER_ID = " + newLine + ") from DUAL"));
		// The conversion line's source becomes the new line while its destination 7791 stays. The
		// finishing method row's source becomes 7706 while its target 7792 stays.
		assertEquals(newLine + " 7791 7706 7792", value("select L.SOURCEPLPC_ID || ' ' || L.DESTINATIONPLPC_ID || ' ' || F.FINISHINGMETHOD_ID || ' ' || F.CONVERTTOFINISHINGMETHOD_ID"
				+ " from PRODUCTCONVERSIONLINE L, PRODUCTCONVERSIONFM F where L.PRODUCTCONVERSIONLINE_ID = 7701 and F.PRODUCTCONVERSIONFM_ID = 7701"));
	}

	@Test
	void aCustomerWithoutActiveDistributionPointsIsRefusedAndNothingChanges() throws Exception {
		// Customer 7751 has no department, so no distribution point at all.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (7751, 7751, 'Closed hotel')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
						+ " values (7751, 7751, 7702, 7703, 7704, DATE '2026-01-01')");
		ProductListPerCustomer plpcOld = new ProductListPerCustomer(7751);
		plpcOld.setCustomer(new Customer(7751));
		plpcOld.setProduct(described(new Product(7702), "SHIRT"));
		plpcOld.setSizeDefinition(described(new SizeDefinition(7703), "M"));
		plpcOld.setFinishingMethod(described(new FinishingMethod(7704), "FM1"));
		ProductListPerCustomer plpcNew = new ProductListPerCustomer(-1);
		// Unlike the first test, the new finishing method here also gets a code.
		plpcNew.setFinishingMethod(described(new FinishingMethod(7706), "FM2"));
		assertThrows(ServerArchipelException.class, () -> ProxyAppServer.getInstance().getContractMgr().changeFinishingMethod(new CallbackObject("finishingmethod"),
				"PLPC", plpcOld, plpcNew, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, -1, ""));
		// Only row 7751 is returned, still without an end date. No new line was inserted and the
		// old one was not ended.
		assertEquals("7751 null", value("select listagg(PRODUCTLISTPERCUSTOMER_ID || ' ' || nvl(to_char(DATEINACTIVE), 'null')) from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = 7751"));
	}

	/**
	 * The helper returns the same object it was given, so a code can be set inline inside a setter
	 * call.
	 */
	private static <T extends PersistentObjectDesc> T described(T object, String code) {
		object.setCode(code);
		return object;
	}
}
