/*
 * Works in the price tests' session, seeds rows under the 926xx ids, then calls ContractMgr,
 * CustomerMgr, ProductMgr and WebPortalMgr beans from Main.getBean. The data-layer
 * PDProductListPerCustomer is called as well, always inside TestServer.inTransaction. The single
 * test runs in stages that build on each other. The line it creates is later deleted together with
 * 92602, which leaves one non-standard line for the standard lookup and its update. The session
 * ends in finally, so a failing assertion still closes it.
 */
package obvatia.bl.customer;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.WebPortalMgr;
import obvatia.bl.contract.ContractMgr;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductMgr;
import obvatia.dal.customer.PDProductListPerCustomer;

/**
 * The product-list lines of a customer through the managers: a line's EAN and NAN numbers and unique coding are
 * stored and read back, and a number that another line of the customer holds is not unique; the billing method of
 * the line active on a date, the first size that isn't the star size, the type of merchandise of a line; the single
 * line of a product that isn't its standard finishing method is found (none, one, more) and made the standard; a
 * standard delivery is loaded for its consumption point, the web portal lists a distribution point's products by count sequence, and the grids of standard deliveries and product-list lines open.
 * On the database of the price tests, as they put product-list lines that other tests count.
 */
class ProductListPerCustomerCodesTest {

	@Test
	void theLinesCodesAreStoredAndUniqueAndTheirBillingMethodsSizesAndStandardsAreFound() throws Exception {
		TestServer.openSession("prices");
		try {
			// Seeds product 92601 with type of merchandise 2, the star size with the lowest
			// sequence number, and sizes XL (3) and M (2). Customer 92601 gets three lines: 92602
			// active only through 2020 with billing method 2 and EAN 555; 92603 from 2021 on XL
			// with billing method 4, flagged standard; and 92604 on M. Distribution point 92601
			// gets a standard delivery with sequence number 7 and two lines with count sequences 2
			// and 1.
			TestServer.execute("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (92601, 'COAT-92601', 2)",
					"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, SEQUENCENUMBER) values (92601, '*', 1)",
					"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, SEQUENCENUMBER) values (92602, 'XL', 3)",
					"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, SEQUENCENUMBER) values (92603, 'M', 2)",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE,"
							+ " DATEINACTIVE, BILLINGMETHOD, EANNUMBER) values (92602, 92601, 92601, 92601, 92601, DATE '2020-01-01', DATE '2021-01-01', 2, 555)",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE,"
							+ " BILLINGMETHOD, CLIENTFILTERSTANDARDPRODUCTFM) values (92603, 92601, 92601, 92602, 92602, DATE '2021-01-01', 4, 1)",
					"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
							+ " values (92604, 92601, 92601, 92603, 92601, DATE '2021-01-01')",
					"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (92601, 92601, 7)",
					"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, COUNTSEQUENCE)"
							+ " values (92601, 92603, 92601, 92601, 2)",
					"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, COUNTSEQUENCE)"
							+ " values (92602, 92604, 92601, 92601, 1)");
			ContractMgr contractMgr = Main.getBean(ContractMgr.class);
			CustomerMgr customerMgr = Main.getBean(CustomerMgr.class);
			ProductMgr productMgr = Main.getBean(ProductMgr.class);

			ProductListPerCustomer plpc = new ProductListPerCustomer(-1L);
			plpc.setCustomer(new Customer(92601));
			plpc.setProduct(new Product(92601));
			plpc.setDateActive(Date.valueOf("2021-01-01"));
			plpc.setEANNumber(777);
			plpc.setNANNumber(888);
			plpc.setCodeUniquely(true);
			// The data-layer create returns the new line's id. That id is then used to read the
			// line back, to exclude it in the EAN check and to delete it later.
			long id = TestServer.inTransaction("ProductListPerCustomerCodesTest", () -> Main.getBean(PDProductListPerCustomer.class).create(plpc));
			ProductListPerCustomer read = customerMgr.loadPLPCminInfo(id);
			assertEquals(777, read.getEANNumber());
			assertEquals(888, read.getNANNumber());
			assertTrue(read.isCodeUniquely());
			// Gives true for 92601 once the new line codes uniquely, and false for 92699, which no
			// seeded row uses.
			assertTrue(contractMgr.isPLPCUniqueCoded(92601));
			assertFalse(contractMgr.isPLPCUniqueCoded(92699));
			assertFalse(contractMgr.isEANPNumberUnique(92601, id, 555));
			assertTrue(contractMgr.isEANPNumberUnique(92601, 92602, 555));
			assertFalse(customerMgr.isNANNumberUnique(new ProductListPerCustomer(92602) {{ setCustomer(new Customer(92601)); }}, 888));
			assertTrue(customerMgr.isNANNumberUnique(read, 888));

			assertEquals(2, productMgr.getPLPCBillingMethod(92601, 92601, 92601, 92601, Date.valueOf("2020-06-01").getTime()));
			assertEquals(-1, productMgr.getPLPCBillingMethod(92601, 92601, 92601, 92601));
			assertEquals(4, productMgr.getPLPCBillingMethod(92601, 92601, -1, 92602));
			// With -1 the size with the lowest sequence number after the star comes back, so M (2)
			// wins over XL (3). With 92602 given, 92602 comes back.
			assertEquals(92603, productMgr.getFirstSizeNotStar(92601, 92601, -1));
			assertEquals(92602, productMgr.getFirstSizeNotStar(92601, 92601, 92602));
			assertEquals(2, productMgr.getTypeOfMerchandiseFromPLPC(92603));

			PDProductListPerCustomer pd = Main.getBean(PDProductListPerCustomer.class);
			// At first 92602, 92604 and the new line all lack the standard flag, and the lookup
			// gives 0. After the delete only 92604 is left and is returned. Once it is made
			// standard, nothing is left and the lookup gives -1.
			assertEquals(0L, TestServer.inTransaction("ProductListPerCustomerCodesTest", () -> pd.getSingleNotStandardProductFinishingMethod(92601, 92601)));
			TestServer.execute("delete from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID in (92602, " + id + ")");
			long single = TestServer.inTransaction("ProductListPerCustomerCodesTest", () -> pd.getSingleNotStandardProductFinishingMethod(92601, 92601));
			assertEquals(92604L, single);
			TestServer.inTransaction("ProductListPerCustomerCodesTest", () -> { pd.updateStandardForProduct(single); return null; });
			// TestServer.value returns the column as text, hence "1".
			assertEquals("1", value("select CLIENTFILTERSTANDARDPRODUCTFM from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 92604"));
			assertEquals(-1L, TestServer.inTransaction("ProductListPerCustomerCodesTest", () -> pd.getSingleNotStandardProductFinishingMethod(92601, 92601)));

			// The manager's result is declared more generally, so it is cast before reading the
			// seeded sequence number 7.
			StandardDelivery standardDelivery = (StandardDelivery) contractMgr.getStandardDeliveryForConsumptionPoint(92601, 92601);
			assertEquals(7, standardDelivery.getSequenceNumber());
			// Count sequence 1 on row 92602 puts it ahead of row 92601, which has 2.
			assertEquals(List.of(92602L, 92601L), Main.getBean(WebPortalMgr.class).getAllProductSequencesForWeb(92601, 1).stream().map(plpdp -> plpdp.getID()).toList());
			// The two grids are checked only for opening, by their data containers carrying a
			// uuid.
			assertNotNull(contractMgr.getStandardDeliveryDataContainer(92601, true).getUuid());
			assertNotNull(contractMgr.getProductListPerCustDataContainer(null, 92601, true, false, "0,1").getUuid());
		} finally {
			TestServer.endSession();
		}
	}
}
