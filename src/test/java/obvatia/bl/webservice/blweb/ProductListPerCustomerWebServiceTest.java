/*
 * Two customers are set up that differ only in their settings columns. Customer 96201 has
 * automatic sales, unique coding, deposit stock, split invoices and residual value charging turned
 * on, with RETURNGARMENTS 3 and RETURNLINEN 2; customer 96202 leaves all of these at the table
 * defaults. Four products in one product group and activity are added, with their sizes, one
 * finishing method and three system settings. The add helper builds a header and a one-line
 * request from XML, forces four module flags on the service's target object by reflection, runs
 * processProductListPerCustomer and returns the response code. The first test runs a batch of adds
 * and then compares the stored PRODUCTLISTPERCUSTOMER rows, and the second checks a mat storage
 * refusal. Both tests share one session and the static message counter.
 */
package obvatia.bl.webservice.blweb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.Advised;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.process.WebServiceProcess;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.ProductListPerCustomerRequest;

/**
 * The product list per customer web service adds a customer's product-list line from the customer's and the product's
 * own settings. The test begins behind the licence check: the service's instance is given the modules WS_PLPC,
 * DEPOSITSTOCK, INVOICEPERACTIVITY and MATSTORAGE, which no licence here gives.
 */
class ProductListPerCustomerWebServiceTest {

	/**
	 * Incremented before each use in add, so the first request gets 96201 and no two requests in
	 * the class share an ID, whichever test runs first.
	 */
	private static int messageID = 96200;

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("plpcwebservice");
		// MAT96 is the only product with STOREACTIVESTOCKLOCATION Y, and SHEET96 alone differs in
		// TYPEOFMERCHANDISE and has size S96 as its only size. JACKET96 has both M96 and L96, and
		// every product has FOLD96.
		TestServer.execute("insert into SYSTEMSETTING (SYSTEMSETTING_ID, NAME, VALUE) values (96201, 'BILL3CIRCULATINGINV', 'Y'), (96202, 'BILL4PIECERENTONLY', 'Y'),"
						+ " (96203, 'CHARGERESVALUEFORGRADE', '1')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, ALLOWAUTOMATICSALES, CODEGARMENTSUNIQUELY, DEPOSITSTOCKALLOWED,"
						+ " RETURNGARMENTS, RETURNLINEN, SPLITINVOICESPERACTIVITY, CHARGERESIDUALVALUE) values (96201, 96201, 'Settings on', 1, 'Y', 'Y', 'Y', 3, 2, 'Y', 'Y')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (96202, 96202, 'Settings off', 1)",
				"insert into ACTIVITY (ACTIVITY_ID, CODE) values (96201, 'GARM96')",
				"insert into BUSINESSUNITACTIVITIES (BUSINESSUNITACTIVITIES_ID, ACTIVITY_ID, BUSINESSUNIT_ID, INVOICEDBYBUSINESSUNIT_ID) values (96201, 96201, 1, 1)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (96201, 'JACKETS96', 96201)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, PRODUCTGROUP_ID, STOREACTIVESTOCKLOCATION) values (96201, 'JACKET96', 2, 96201, 'N'),"
						+ " (96202, 'MAT96', 2, 96201, 'Y'), (96203, 'COAT96', 2, 96201, 'N'), (96204, 'SHEET96', 1, 96201, 'N')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (96201, 'M96'), (96202, 'L96'), (96203, 'S96')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID) values (96201, 96201), (96201, 96202), (96202, 96201), (96203, 96201), (96204, 96203)",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (96201, 'FOLD96')",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (96201, 96201), (96202, 96201), (96203, 96201), (96204, 96201)");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	/** The answer's code (empty when the line is added) to a request adding the line that the elements describe. */
	private static String add(long customerNumber, String productCode, String sizeCode, String elements) throws Exception {
		// The pre-increment in the message element gives each call a fresh message ID.
		ABSServiceHeader header = (ABSServiceHeader) WebServiceProcess.convertXMLToObject(ABSServiceHeader.class.getPackage().getName(),
				"<ABSServiceHeader><application>BOS</application><function>ProductListPerCustomer</function><messageID>" + ++messageID
						+ "</messageID><transactionType>New</transactionType><webuser>web</webuser></ABSServiceHeader>");
		// Every line names FOLD96, which all four products have. The caller's elements are added
		// after it inside the single productListPerCustomer element, so they must be children of
		// that element.
		ProductListPerCustomerRequest request = (ProductListPerCustomerRequest) WebServiceProcess.convertXMLToObject(
				ProductListPerCustomerRequest.class.getPackage().getName(), "<ProductListPerCustomerRequest><productListPerCustomer><customerNumber>"
						+ customerNumber + "</customerNumber><productCode>" + productCode + "</productCode><sizeDefinitionCode>" + sizeCode
						+ "</sizeDefinitionCode><finishingMethodCode>FOLD96</finishingMethodCode>" + elements + "</productListPerCustomer></ProductListPerCustomerRequest>");
		InterfaceBOSProductListPerCustomer service = Main.getBean(InterfaceBOSProductListPerCustomer.class);
		// The bean is a Spring AOP proxy, so the flags are set on the target object behind it, the
		// instance that handles the call.
		Object instance = ((Advised) service).getTargetSource().getTarget();
		for (String module : new String[] { "hasWS_PLPC", "hasDepositStock", "hasModuleInvoicePerActivity", "hasMatStorage" }) {
			// getDeclaredField does not search superclasses, so each flag is looked up on the
			// class that declares it: hasWS_PLPC on InterfaceBOSGenericWebSrv and the other three
			// on InterfaceBOSProductListPerCustomer.
			Field licensed = module.equals("hasWS_PLPC") ? InterfaceBOSGenericWebSrv.class.getDeclaredField(module)
					: InterfaceBOSProductListPerCustomer.class.getDeclaredField(module);
			// setAccessible lifts the access check, so set works whatever the fields' visibility.
			licensed.setAccessible(true);
			licensed.set(instance, true);
		}
		service.processProductListPerCustomer(AppServer.getCurrentSession(), request.getProductListPerCustomer(), header);
		// A null code is turned into an empty string so that the tests can compare plain string
		// lists.
		String code = service.getABSServerResponse().getCode();
		return code != null ? code : "";
	}

	/**
	 * A garment line with the customer's defaults is coded uniquely, exchanged as the customer returns garments and
	 * priced per invoice frequency (split invoices per activity) only for the customer whose settings say so; a line
	 * with deposit stock checks its charge percentage only where the customer allows deposit stock; a linen line whose
	 * washes are charged by automatic sales (4) is exchanged as the customer returns linen, and refused to a customer
	 * that allows no automatic sales. The residual value is charged for new items only unless the customer is charged it.
	 */
	@Test
	void theCustomersSettingsDecideTheLine() throws Exception {
		// These element fragments are passed to add. depositStockFree differs from depositStock
		// only by leaving out the charge percentage.
		String defaults = "<billingMethod>3</billingMethod><inventoryBillingType>0</inventoryBillingType><invoiceFrequencyRelatedRentPrice>true</invoiceFrequencyRelatedRentPrice>";
		String depositStock = "<billingMethod>3</billingMethod><depositStockChargePercentage>150</depositStockChargePercentage><depositStockAllowed>true</depositStockAllowed>";
		String depositStockFree = "<billingMethod>3</billingMethod><depositStockAllowed>true</depositStockAllowed>";
		String automaticSales = "<billingMethod>4</billingMethod><chargeWashOnlyForCOG>4</chargeWashOnlyForCOG>";
		// Arguments are evaluated left to right, so the message IDs follow this order. For 96201
		// only the deposit stock line with percentage 150 is refused with ABS005; the COAT96
		// deposit stock line without a percentage is accepted.
		assertEquals(Arrays.asList("", "ABS005", "", ""), Arrays.asList(add(96201, "JACKET96", "M96", defaults), add(96201, "JACKET96", "L96", depositStock),
				add(96201, "SHEET96", "S96", automaticSales), add(96201, "COAT96", "M96", depositStockFree)));
		// For 96202 the deposit stock line with a percentage is accepted, and the automatic-sales
		// linen line is refused with ABS005.
		assertEquals(Arrays.asList("", "", "ABS005"), Arrays.asList(add(96202, "JACKET96", "M96", defaults), add(96202, "JACKET96", "L96", depositStock),
				add(96202, "SHEET96", "S96", automaticSales)));
		// Each expected row holds customer, product and then the seven selected flags, joined by
		// spaces. Refused lines leave no row, so 96201 has one JACKET96 row and 96202 has two, for
		// M96 and L96, but no SHEET96 row. AND binds tighter than OR, so COAT96 is selected only
		// for 96201. For example, 96201's DELAYEDEVENEXCHANGE is 3 on its garment rows, matching
		// RETURNGARMENTS 3, and 2 on SHEET96, matching RETURNLINEN 2. CHARGERESVALUENEWONLY is 1
		// only for 96202, which has no CHARGERESIDUALVALUE.
		assertEquals(Arrays.asList("96201 96201 1 3 1 0 N 0 0", "96201 96203 1 3 0 0 N 1 0", "96201 96204 0 2 0 4 Y 0 0", "96202 96201 0 0 0 0 N 0 1",
				"96202 96201 0 0 0 0 N 0 1"), TestServer.rows("select CUSTOMER_ID, PRODUCT_ID, CODEUNIQUELY, DELAYEDEVENEXCHANGE,"
				+ " INVOICEFREQRELATEDRENTPRICE, CHARGEWASHESONLYFORCOG, AUTOMATICSALES, DEPOSITSTOCKALLOWED, CHARGERESVALUENEWONLY from PRODUCTLISTPERCUSTOMER"
				+ " where PRODUCT_ID in (96201, 96204) or PRODUCT_ID = 96203 and CUSTOMER_ID = 96201 order by CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID"));
	}

	/** Mats put up in the mat storage (specific put-up type 4) are refused for a product that stores an active stock location. */
	@Test
	void aProductThatStoresItsActiveStockLocationTakesNoMatStorage() throws Exception {
		String matStorage = "<billingMethod>4</billingMethod><specificPutUpType>4</specificPutUpType>";
		// Only the product differs between the two calls. MAT96 stores its active stock location
		// and is refused with ABS005; COAT96 does not and is accepted.
		assertEquals(Arrays.asList("ABS005", ""), Arrays.asList(add(96202, "MAT96", "M96", matStorage), add(96202, "COAT96", "M96", matStorage)));
	}
}
