/*
 * Every test opens the price tests' session, seeds rows under its own block of 913xx ids with
 * TestServer.execute and works mainly through the ContractMgr bean from Main.getBean. Results are
 * read back through the managers or through raw SQL with TestServer.value, which returns text. The
 * session ends in finally, so it is closed even when an assertion fails. New lines are written
 * through addProductListPerCustomer, which is also where the standard finishing method passes
 * between lines and where the budget protection and the clean count are stored.
 */
package obvatia.bl.customer;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.contract.ContractMgr;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductMgr;
import obvatia.bl.product.SizeDefinition;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * A customer's product list through the contract manager: a line added as its product's standard finishing method
 * takes the standard over from the line that held it; the lines active today are listed with their current prices
 * (the customer's own before the list's), and its products of those lines; another running line of the same product,
 * size and finishing method is found; the fixed rent quantity of a product is that of its standard delivery lines in
 * force. A converted line leads
 * to the line it became, which names the product it phases out and is phased in by it; the customer's conversion of a
 * product and size is found, and an issue goes by it once it has started; a line names its customer's contract. A
 * general price list's products that the product list lacks are copied into it from a start date.
 * The line screen's season types and finishing codes are the active ones.
 * On the database of the price tests, as they put standard delivery lines that other tests count.
 */
class ProductListPerCustomerLinesTest {

	@Test
	void aStandardLineTakesTheStandardOverAndTheActiveLinesCarryTheirCurrentPrices() throws Exception {
		TestServer.openSession("prices");
		try {
			TestServer.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " DATEACTIVE, CLIENTFILTERSTANDARDPRODUCTFM) values (91301, 91301, 91302, 91303, 91304, DATE '2020-01-01', 1)",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
							+ " DATEACTIVE, DATEINACTIVE) values (91302, 91301, 91305, 91303, 91304, DATE '2020-01-01', DATE '2021-01-01')",
					"insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, CUSTOMER_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, STARTDATE, PRICE)"
							+ " values (91301, 91301, 91301, 91302, DATE '2020-01-01', 2.5)",
					"insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE)"
							+ " values (91301, 91301, 91301, 1, 1, DATE '2020-01-01')",
					"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (91301, 91301, 91302, DATE '2020-01-01', 0.7)",
					"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (91302, 'SHIRT-91302', 1)",
					"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (91305, 'SHIRT-91305', 1)",
					"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE, FIXEDRENTQUANTITY)"
							+ " values (91301, 91301, 91301, DATE '2020-01-01', 12)",
					"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE, DATEINACTIVE, FIXEDRENTQUANTITY)"
							+ " values (91302, 91302, 91301, DATE '2020-01-01', DATE '2020-06-01', 5)");
			ContractMgr contractMgr = Main.getBean(ContractMgr.class);
			ProductListPerCustomer plpc = new ProductListPerCustomer(-1L);
			plpc.setCustomer(new Customer(91301));
			plpc.setProduct(new Product(91302));
			plpc.setSizeDefinition(new SizeDefinition(91303));
			plpc.setFinishingMethod(new FinishingMethod(91306));
			plpc.setDateActive(Date.valueOf("2020-01-01"));
			plpc.setClientFilterStandardProductFm(1);

			// The new line shares product, size and start date with 91301 but has finishing method
			// 91306 and asks to be standard. Adding it clears the flag on 91301 to 0 and keeps it
			// on the new line.
			long id = contractMgr.addProductListPerCustomer(plpc, false);

			assertEquals("0", value("select CLIENTFILTERSTANDARDPRODUCTFM from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 91301"));
			assertEquals("1", value("select CLIENTFILTERSTANDARDPRODUCTFM from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = " + id));

			ArrayList lines = contractMgr.getDetailsAllProductListsPerCustomer(null, 91301, true, true, false, false, "");
			assertEquals(2, lines.size());
			ProductListPerCustomer first = (ProductListPerCustomer) lines.get(0);
			assertEquals(91301, first.getID());
			assertEquals(2.5, first.getCurrentPrice(2).getPrice());
			assertEquals(0.7, first.getCurrentPrice(1).getPrice());

			ProductListPerCustomer same = new ProductListPerCustomer(-1L);
			same.setCustomer(new Customer(91301));
			same.setProduct(new Product(91302));
			same.setSizeDefinition(new SizeDefinition(91303));
			same.setFinishingMethod(new FinishingMethod(91304));
			assertEquals(1, contractMgr.existsPLPC(same));
			same.setFinishingMethod(new FinishingMethod(91307));
			assertEquals(0, contractMgr.existsPLPC(same));

			// Product 91302 appears once even though two active lines carry it. Product 91305 is
			// left out because its line has ended.
			assertEquals(List.of(91302L), contractMgr.getAllActiveProductsPerCustomer(91301, 1, false).stream().map(product -> ((Product) product).getID()).toList());

			assertEquals(12, contractMgr.getFixedRentQuantity(ABSUtil.fromDateToLong(Date.valueOf("2022-01-01")), 91301, 91302, 91303, 91304, true));
			assertEquals(17, contractMgr.getFixedRentQuantity(ABSUtil.fromDateToLong(Date.valueOf("2022-01-01")), 91301, 91302, 91303, 91304, false));
		} finally {
			TestServer.endSession();
		}
	}

	@Test
	void aLineStoredWithItsBudgetProtectionReadsBackWithIt() throws Exception {
		TestServer.openSession("prices");
		try {
			ContractMgr contractMgr = Main.getBean(ContractMgr.class);
			ProductListPerCustomer plpc = new ProductListPerCustomer(-1L);
			plpc.setCustomer(new Customer(91331));
			plpc.setProduct(new Product(91331));
			plpc.setDateActive(Date.valueOf("2020-01-01"));
			// Flagging the protection 'I' is what gets it stored along with the line. Garment
			// setup is never set and the percentage is -999.
			PLPCBudgetProtection protection = new PLPCBudgetProtection();
			protection.setGarmentLoss(true);
			protection.setMmpSpecificPercentage(-999);
			protection.setDbFlag('I');
			plpc.setPlpcBudgetProtection(protection);
			long id = contractMgr.addProductListPerCustomer(plpc, false);

			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(91331), SelectionCriteria.AND);
			// Reads the lines of customer 91331 through a selection criterion; the id check
			// confirms the first one is the line just added.
			ProductListPerCustomer read = (ProductListPerCustomer) contractMgr.genericGetAll(sc, ProductListPerCustomer.class).get(0);
			assertEquals(id, read.getID());
			// Garment setup was never set and reads back false, while garment loss and -999 come
			// back as stored.
			assertEquals(List.of(true, false, -999.0), List.of(read.getPlpcBudgetProtection().isGarmentLoss(), read.getPlpcBudgetProtection().isGarmentSetup(),
					read.getPlpcBudgetProtection().getMmpSpecificPercentage()));
		} finally {
			TestServer.endSession();
		}
	}

	@Test
	void aConvertedLineLeadsToItsNewLineAndALineNamesItsCustomersContract() throws Exception {
		TestServer.openSession("prices");
		try {
			TestServer.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (91311, 91311, 91311, DATE '2020-01-01')",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (91312, 91311, 91312, DATE '2021-01-01')",
					"insert into PRODUCTCONVERSIONLINE (PRODUCTCONVERSIONLINE_ID, PRODUCTCONVERSION_ID, SOURCEPLPC_ID, DESTINATIONPLPC_ID) values (91311, 91311, 91311, 91312)",
					"insert into PRODUCTCONVERSION (PRODUCTCONVERSION_ID, CUSTOMER_ID, PRODUCT_ID, CONVERTTOPRODUCT_ID, STARTDATE) values (91311, 91311, 91311, 91312,"
							+ " DATE '2099-01-01')",
					"insert into PRODUCTCONVERSIONSIZE (PRODUCTCONVERSIONSIZE_ID, PRODUCTCONVERSION_ID, SOURCESIZEDEFINITION_ID, DESTINATIONSIZEDEFINITION_ID)"
							+ " values (91311, 91311, 91313, 91314)",
					"insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE, ENDDATE) values (91311, 'PL-1', DATE '2020-01-01', DATE '2099-12-31')",
					"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE, ENDDATE) values (91311, 91311, 91311,"
							+ " DATE '2020-01-01', DATE '2099-12-31')");
			ContractMgr contractMgr = Main.getBean(ContractMgr.class);

			assertEquals(91312, contractMgr.existsConvertedPlpc(91311).getProduct().getID());
			assertEquals(null, contractMgr.existsConvertedPlpc(91312));
			assertEquals("PL-1", contractMgr.getContractCodeForPLPC(91312));
			// For 91311 the pair is 91312 then -1, and for 91312 it is -1 then 91311. The first
			// place holds the product phased in for the line, the second the product it phases
			// out, and -1 fills an empty place.
			assertEquals(List.of(91312L, -1L), Main.getBean(ProductMgr.class).getPhaseInOutProductsForPLPC(91311).stream().map(product -> product.getID()).toList());
			assertEquals(List.of(-1L, 91311L), Main.getBean(ProductMgr.class).getPhaseInOutProductsForPLPC(91312).stream().map(product -> product.getID()).toList());

			ProductMgr productMgr = Main.getBean(ProductMgr.class);
			// Source size 91313 with destination 91314 is found; the same sizes swapped are not.
			assertTrue(productMgr.existsProductConversionForWearerInvProductAndSizeDef(91311, 91311, 91312, 91313, 91314, -1L));
			assertFalse(productMgr.existsProductConversionForWearerInvProductAndSizeDef(91311, 91311, 91312, 91314, 91313, -1L));
			// For source size 91313, the argument 0 gives the conversion with destination size
			// 91314, and 1 gives null.
			assertEquals(91314, productMgr.getProductConversionForIssue(91311, 91311, -1L, 91313, 0, true).getDestinationSizeDefinition().getID());
			assertNull(productMgr.getProductConversionForIssue(91311, 91311, -1L, 91313, 1, true));
		} finally {
			TestServer.endSession();
		}
	}

	@Test
	void aPriceListsProductsAreCopiedIntoTheProductListOnceFromTheStartDate() throws Exception {
		TestServer.openSession("prices");
		try {
			// Price list 91321 prices product 91321 in size 91322 twice, from 2020 and from 2021,
			// and prices product 91323 with no size. The customer already has a line of 91323.
			TestServer.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, ACTIVE) values (91321, 'COPY-WASH', 1, 'Y')",
					"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, PRICE)"
							+ " values (91321, 91321, 91321, 91322, DATE '2020-01-01', 1)",
					"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, PRICE)"
							+ " values (91322, 91321, 91321, 91322, DATE '2021-01-01', 2)",
					"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE, PRICE) values (91323, 91321, 91323, DATE '2020-01-01', 3)",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE) values (91321, 91321, 91323, DATE '2020-01-01')");

			// Product 91321 gets one line, with size 91322 and active from the 2026 start date,
			// even though it has two price rows. 91323 is not added again, so the customer has two
			// lines in all.
			Main.getBean(ContractMgr.class).copyPLPCFromPriceList(91321, 91321, ABSUtil.fromDateToLong(Date.valueOf("2026-01-01")));

			assertEquals("91321 91322 2026-01-01", value("select PRODUCT_ID || ' ' || SIZEDEFINITION_ID || ' ' || to_char(DATEACTIVE, 'YYYY-MM-DD')"
					+ " from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = 91321 and PRODUCT_ID = 91321"));
			assertEquals("2", value("select count(*) from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = 91321"));
		} finally {
			TestServer.endSession();
		}
	}

	@Test
	void theLineScreensSeasonTypesAndFinishingCodesAreTheActiveOnes() throws Exception {
		TestServer.openSession("prices");
		try {
			// Seeds one active ('Y') and one inactive ('N') row each of season type and finishing
			// code.
			TestServer.execute("insert into SEASONTYPE (SEASONTYPE_ID, CODE, ACTIVE) values (91391, 'SUMMER91391', 'Y')",
					"insert into SEASONTYPE (SEASONTYPE_ID, CODE, ACTIVE) values (91392, 'WINTER91392', 'N')",
					"insert into FINISHINGCODE (FINISHINGCODE_ID, FINISHINGCODE, ACTIVE) values (91393, 'FOLD91393', 'Y')",
					"insert into FINISHINGCODE (FINISHINGCODE_ID, FINISHINGCODE, ACTIVE) values (91394, 'ROLL91394', 'N')");

			// The combo data is a list of lists; index 1 holds season types and index 3 finishing
			// codes, and no other index is read here.
			List<?> combos = Main.getBean(ContractMgr.class).getFixedInfoForCombosInPLPCScreen();
			List<String> codes = new ArrayList<String>();
			for (Object seasonType : (List<?>) combos.get(1)) {
				codes.add(((SeasonType) seasonType).getCode());
			}
			for (Object finishingCode : (List<?>) combos.get(3)) {
				codes.add(((FinishingCode) finishingCode).getCode());
			}

			assertTrue(codes.contains("SUMMER91391"));
			assertFalse(codes.contains("WINTER91392"));
			assertTrue(codes.contains("FOLD91393"));
			assertFalse(codes.contains("ROLL91394"));
			// the code as the BOS product list request looks it up
			assertEquals(91393, Main.getBean(HelperMgr.class).getIDByCode("FINISHINGCODE", "FINISHINGCODE", "FINISHINGCODE_ID", "FOLD91393"));
		} finally {
			TestServer.endSession();
		}
	}

	/**
	 * The finishing methods of a customer's lines of a product: for the delivery entry those of the lines counted clean
	 * when it asks for them (a line added with its clean count keeps it), for the contract's product those of lines
	 * that no product conversion converted when it asks for them.
	 */
	@Test
	void theFinishingMethodsOfTheLinesAreThoseCountedCleanOrNotConvertedWhenAskedFor() throws Exception {
		TestServer.openSession("prices");
		try {
			TestServer.execute("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (91353, 'FOLD91353')",
					"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (91354, 'HANG91354')",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
							+ " values (91352, 91351, 91351, 91352, 91354, DATE '2020-01-01')",
					"insert into PRODUCTCONVERSIONLINE (PRODUCTCONVERSIONLINE_ID, PRODUCTCONVERSION_ID, SOURCEPLPC_ID) values (91352, 91352, 91352)");
			ProductListPerCustomer counted = new ProductListPerCustomer(-1L);
			counted.setCustomer(new Customer(91351));
			counted.setProduct(new Product(91351));
			counted.setSizeDefinition(new SizeDefinition(91352));
			counted.setFinishingMethod(new FinishingMethod(91353));
			counted.setDateActive(Date.valueOf("2020-01-01"));
			counted.setCleanCount(true);
			// This line on 91353 is stored with its clean count set.
			Main.getBean(ContractMgr.class).addProductListPerCustomer(counted, false);
			// Today's date makes both lines that start in 2020 count as active.
			long today = ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()));
			ICustomerMgr customerMgr = Main.getBean(ICustomerMgr.class);
			ProductMgr productMgr = Main.getBean(ProductMgr.class);

			// With the flag set, the delivery entry gets only 91353 from the clean-counted line,
			// and without it both methods come back, 91353 first. With the last flag set, the
			// contract product likewise leaves out 91354 from the converted line.
			assertEquals(List.of(91353L), customerMgr.getPLPCFinishingMethods(91351, 91351, 91352, true, today).stream().map(method -> method.getID()).toList());
			assertEquals(List.of(91353L, 91354L), customerMgr.getPLPCFinishingMethods(91351, 91351, 91352, false, today).stream().map(method -> method.getID()).toList());
			assertEquals(List.of(91353L), ((List<?>) productMgr.getAllProductContractFinishingMethods(91351, 91351, today, false, true)).stream()
					.map(method -> ((FinishingMethod) method).getID()).toList());
			assertEquals(List.of(91353L, 91354L), ((List<?>) productMgr.getAllProductContractFinishingMethods(91351, 91351, today, false, false)).stream()
					.map(method -> ((FinishingMethod) method).getID()).toList());
		} finally {
			TestServer.endSession();
		}
	}
}
