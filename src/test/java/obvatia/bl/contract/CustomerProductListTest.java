/*
 * The tests use two kinds of setup. Some open a server session, insert rows with
 * TestServer.execute and call beans taken from Main.getBean, closing the session in a finally
 * block. Others seed the rows with TestServer.start and call through ProxyAppServer. The rent type
 * test only sets fields on an in-memory ProductListPerCustomer. Besides the narrowing and the rent
 * type, the tests also copy a customer's lines to other customers and connect an emblem template
 * to wearer inventory.
 */
package obvatia.bl.contract;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.IPDMatOrderingInfo;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;

/**
 * A customer's product list through the contract manager, in a server session: a product added with a standard delivery
 * line on the customer's only distribution point is found active in its size (any finishing method) with its return
 * merchandise option; when its period is narrowed the line follows it, and a narrowing that leaves a rent price of the
 * customer outside the period is refused. The type of rent that the invoice runs price a line at follows its settings.
 */
class CustomerProductListTest {

	@Test
	void aProductAddedWithALineIsNarrowedWithItsLineUnlessAPriceFallsOutside() throws Exception {
		// The finally block ends the session even when an assertion fails, so a failing test does
		// not leave a session open for the next one.
		TestServer.openSession();
		try {
			TestServer.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, LANGUAGE_ID) values (8301, 8301, 'Hotel', 1)",
					"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (8301, 8301, 1)",
					"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (8301, 8301, 1)",
					"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (8301, 8301)");
			// The product, size and finishing method are only referenced by id. No rows are
			// inserted for them.
			ProductListPerCustomer plpc = new ProductListPerCustomer(-1L);
			plpc.setCustomerID(8301);
			plpc.setCustomer(new Customer(8301));
			plpc.setProduct(new Product(8302));
			plpc.setSizeDefinition(new SizeDefinition(8303));
			plpc.setFinishingMethod(new FinishingMethod(8304));
			plpc.setDateActive(Date.valueOf("2026-01-01"));
			// This value is read back through the DAL bean below.
			plpc.setDelayedEvenExchange(7);
			// The point entry reuses the very Product, SizeDefinition and FinishingMethod objects
			// of the customer entry, so both describe the same product.
			ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(-1L);
			plpdp.setDistributionPoint(new DistributionPoint(8301));
			plpdp.setProduct(plpc.getProduct());
			plpdp.setSizeDefinition(plpc.getSizeDefinition());
			plpdp.setFinishingMethod(plpc.getFinishingMethod());
			StandardDeliveryLine sdl = new StandardDeliveryLine(-1L);
			sdl.setStandardDelivery(new StandardDelivery(8301));
			sdl.setProductListPerDistrPoint(plpdp);
			sdl.setDateActive(Date.valueOf("2026-01-01"));
			ContractMgr contractMgr = Main.getBean(ContractMgr.class);

			// The mat ordering info is tied to the customer entry, and its border material is
			// checked after the save.
			MatOrderingInfo matInfo = new MatOrderingInfo();
			matInfo.setProductListPerCustomer(plpc);
			matInfo.setBorderMaterial("RUBBER");

			// The returned id is that of the new customer entry. The asserts below look up the
			// small info and the line's PRODUCTLISTPERCUSTOMER_ID with it.
			long id = contractMgr.addProductListPerCustomerAndSDL(plpc, new ArrayList<>(List.of(sdl)), matInfo, -1L);
			assertEquals("RUBBER", TestServer.inTransaction("test", () -> Main.getBean(IPDMatOrderingInfo.class).getMatOrderingInfo(id, false)).getBorderMaterial());
			// The lookup passes customer 8301, product 8302, size 8303 and -1 for the finishing
			// method, at a date after the start date, and still finds the new entry.
			assertEquals(id, contractMgr.getProductListPerCustomerSmallInfo(8301, 8302, 8303, -1L, ABSUtil.fromDateToLong(Date.valueOf("2026-03-02"))).getID());
			// This lookup names all four ids, ending with finishing method 8304, and gets back the
			// 7 set above.
			assertEquals(7, TestServer.inTransaction("test", () -> Main.getBean(IPDProductListPerCustomer.class).getDelayedEvenExchangeFromPLCP(8301, 8302, 8303, 8304, false)));
			// The start date moves later and an end date is added, narrowing the period on both
			// sides.
			plpc.setDateActive(Date.valueOf("2026-02-01"));
			plpc.setDateInactive(Date.valueOf("2030-06-30"));
			contractMgr.updateProductListPerCustomer(plpc, false, false);

			// The line's dates now equal the entry's new dates.
			assertEquals("2026-02-01 2030-06-30", value("select TO_CHAR(DATEACTIVE, 'YYYY-MM-DD') || ' ' || TO_CHAR(DATEINACTIVE, 'YYYY-MM-DD')"
					+ " from STANDARDDELIVERYLINE where PRODUCTLISTPERCUSTOMER_ID = " + id));
			// This price starts after the end date set next, so narrowing to that end date would
			// leave the price outside the period.
			TestServer.execute("insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, PRICE)"
					+ " values (8301, 8301, " + id + ", DATE '2030-01-01', 2)");
			plpc.setDateInactive(Date.valueOf("2029-12-31"));
			// The in-memory plpc keeps the refused end date, but the stored row must not change.
			assertThrows(ServerArchipelException.class, () -> contractMgr.updateProductListPerCustomer(plpc, false, false));
			// The stored end date is still the one from the earlier update, so the refused update
			// wrote nothing.
			assertEquals("2030-06-30", value("select TO_CHAR(DATEINACTIVE, 'YYYY-MM-DD') from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = " + id));
		} finally {
			TestServer.endSession();
		}
	}

	@Test
	void aCustomersGarmentLinesAreCopiedWithTheirOwnPricesToTheCustomersOfTheRangeAndMarketSegmentThatLackThem() throws Exception {
		// Customer 47312 is in segment 47300 with no lines, 47313 is in the same segment and
		// already has product 47311 in size 47311, and 47314 is in segment 47301. The source holds
		// product 47311 with merchandise type 2 and a rent price of 1.25, and product 47312 with
		// type 1 and no size.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, LANGUAGE_ID) values (47311, 47311, 'Source', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, LANGUAGE_ID, MARKETSEGMENT_ID) values (47312, 47312, 'Target', 1, 47300)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, LANGUAGE_ID, MARKETSEGMENT_ID) values (47313, 47313, 'Has it', 1, 47300)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, LANGUAGE_ID, MARKETSEGMENT_ID) values (47314, 47314, 'Other segment', 1, 47301)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (47311, 'CPY-G', 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (47312, 'CPY-L', 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE) values (47311, 47311, 47311, 47311, DATE '2025-01-01')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (47312, 47311, 47312, DATE '2025-01-01')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE) values (47313, 47313, 47311, 47311, DATE '2025-01-01')",
				"insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE) values (47311, 47311, 47311, 47311, DATE '2025-01-01', 1.25)");
		// Going by the expected rows, 47311 and 47314 bound the customers taken, and 47300 is the
		// segment.
		ProxyAppServer.getInstance().getContractMgr().copyProductListPerCustomer(new CallbackObject("copy"), 47311, 0, true, true, "", "", false, true, false, false, false,
				47311, 47314, false, 0, true, 47300, false, 0, 1, true, true);
		// Customer 47312 gets product 47311 with the source's start date and price 1.25. Customer
		// 47313 keeps only its own line with no price, so it is not duplicated. Customer 47314 of
		// the other segment gets nothing, and product 47312 is copied to no one.
		assertEquals(List.of("47312 47311 2025-01-01 1.25", "47313 47311 2025-01-01 null"), TestServer.rows("select PLPC.CUSTOMER_ID || ' ' || PLPC.PRODUCT_ID || ' '"
				+ " || TO_CHAR(PLPC.DATEACTIVE, 'YYYY-MM-DD') || ' ' || NVL(TO_CHAR(P.PRICE), 'null') from PRODUCTLISTPERCUSTOMER PLPC left join CUSTOMERRENTPRICE P"
				+ " on P.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID where PLPC.CUSTOMER_ID in (47312, 47313, 47314) order by 1"));
	}

	@Test
	void theTypeOfRentFollowsTheLinesPricingAndBillingMethod() {
		// One object is changed step by step, so every flag set earlier stays set in the later
		// asserts.
		ProductListPerCustomer plpc = new ProductListPerCustomer();
		plpc.setBillingMethod(2);
		// With billing method 2 the result depends only on the argument: 1 for false and 5 for
		// true.
		assertEquals(1, plpc.getRentType(false));
		assertEquals(5, plpc.getRentType(true));
		plpc.setBillingMethod(1);
		plpc.setChangesPerWeek(true);
		// With billing method 1, changes per week gives 2.
		assertEquals(2, plpc.getRentType(true));
		plpc.setInvoiceFreqRelatedRentPrice(true);
		// Adding the invoice frequency flag on top of changes per week turns 2 into 8.
		assertEquals(8, plpc.getRentType(true));
		plpc.setRentPriceFrequency(true);
		// With all three flags set the result is 4, so the rent price frequency flag wins over the
		// other two.
		assertEquals(4, plpc.getRentType(true));
	}

	@Test
	void anEmblemTemplateIsConnectedToTheWearerInventoryOfTheProductInTheDepartments() throws Exception {
		TestServer.openSession();
		try {
			// The wearer's inventory line, for product 86812, size 86813 and finishing method
			// 86814, sits under an employment at point 86811 of department number 5. It has no
			// emblem template yet.
			TestServer.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (86811, 86811, 5)",
					"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (86813, 'M')",
					"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (86811, 86811, 86811)",
					"insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME) values (86811, 86811, 7, 'Ann Cook')",
					"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (86811, 86811, 86811, 1)",
					"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, MAXINVENTORY) "
							+ "values (86811, 86811, 86812, 86813, 86814, DATE '2026-01-01', 3)");
			// This plpc is never saved. It only carries the ids to match against the inventory,
			// plus the template 86815 to set.
			ProductListPerCustomer plpc = new ProductListPerCustomer(-1L);
			plpc.setCustomer(new Customer(86811));
			plpc.setProduct(new Product(86812));
			plpc.setSizeDefinition(new SizeDefinition(86813));
			// The size code M matches the SIZEDEFINITION row inserted above.
			plpc.getSizeDefinition().setCode("M");
			plpc.setFinishingMethod(new FinishingMethod(86814));
			plpc.setEmblemTemplate(new EmblemTemplate(86815));
			// The same Department object goes into both department arguments of the call below.
			Department departments = new Department(86811);
			departments.setNumber(5);
			Main.getBean(IContractMgr.class).connectTemplateMethod(new CallbackObject("emblem"), "JPLPC", plpc, null, false, false, false, departments, departments, true);
			// The inventory line now holds the template id of the plpc.
			assertEquals("86815", value("select EMBLEMTEMPLATE_ID from WEARERINVENTORY where WEARERINVENTORY_ID = 86811"));
		} finally {
			TestServer.endSession();
		}
	}
}
