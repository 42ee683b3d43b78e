/*
 * Seeds one shared set of conversion rows before any test runs, then drives the product and
 * customer managers through the application-server proxy and checks their answers against those
 * rows. The first two tests only read the seeded rows. The last two add department, distribution
 * point, employment and inventory rows of their own, under the ids 647x and 648x, on top of the
 * shared seed. The final test also runs the conversion itself, which rewrites the product of the
 * customer's unique items, and then checks the result with raw SQL through TestServer.value.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.product.IProductMgr;
import obvatia.dto.product.DTOProductConversion;
import obvatia.proxy.ProxyAppServer;

/**
 * A customer's product conversions as the wearer inventory asks the product manager for them: a product that the
 * customer phases out from a later day is added with the product phased in for it, in the size the conversion gives,
 * from that day; until then it is not phased out, and the product phased in warns of it. A product whose conversion
 * has begun is phased out (its replacement and its choice are refused); a product with no conversion has none. The
 * wearers' lines of a product are listed with the size the conversion gives them, and a begun conversion moves the
 * customer's items to the new product.
 */
class ProductConversionTest {

	@BeforeAll
	static void startServerAndRows() throws Exception {
		TestServer.start("insert into PRODUCT (PRODUCT_ID, CODE) values (6401, 'COAT')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (6402, 'COAT2')",
				"insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (6402, 1, 'New coat')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (6403, 'XL')",
				"insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CODE, DESCRIPTION) values (6404, 'LOGO', 'Hotel logo')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, EMBLEMTEMPLATE_ID) values (6402, 6401, 6402, 6404)",
				"insert into PRODUCTCONVERSION (PRODUCTCONVERSION_ID, CUSTOMER_ID, PRODUCT_ID, CONVERTTOPRODUCT_ID, STARTDATE) values (6401, 6401, 6401, 6402, DATE '2999-01-01')",
				"insert into PRODUCTCONVERSIONLINE (PRODUCTCONVERSIONLINE_ID, PRODUCTCONVERSION_ID, SOURCEPLPC_ID, DESTINATIONPLPC_ID) values (6401, 6401, 6401, 6402)",
				"insert into PRODUCTCONVERSIONSIZE (PRODUCTCONVERSIONSIZE_ID, PRODUCTCONVERSION_ID, SOURCESIZEDEFINITION_ID, DESTINATIONSIZEDEFINITION_ID) values (6401, 6401, 6409, 6403)",
				"insert into PRODUCTCONVERSION (PRODUCTCONVERSION_ID, CUSTOMER_ID, PRODUCT_ID, CONVERTTOPRODUCT_ID, STARTDATE) values (6402, 6401, 6405, 6402, DATE '2020-01-01')");
	}

	@Test
	void aProductPhasedOutLaterIsAddedWithTheProductPhasedInForIt() throws Exception {
		IProductMgr productMgr = ProxyAppServer.getInstance().getProductMgr();
		// Asks about product 6401 of customer 6401 with the flag set. The expected string joins
		// the conversion's own id 6401 and its type with product 6402's id, code and language-1
		// description. It then adds the 2999 start date and the emblem template of the customer's
		// line of 6402.
		DTOProductConversion conversion = productMgr.getProductConversionDTO(6401, 6401, true, -1);
		assertEquals("6401 1 6402 COAT2 New coat 2999-01-01 6404 LOGO Hotel logo", conversion.getID() + " " + conversion.getType() + " "
				+ conversion.getProductID() + " " + conversion.getCode() + " " + conversion.getDescription(new Language(1)).getDescription() + " "
				+ conversion.getStartDate() + " " + conversion.getEmblemTemplateID() + " " + conversion.getEmblemTemplateCode() + " "
				+ conversion.getEmblemTemplateDescription());
		// The size lookup takes a conversion id and a source size. 6409 is the source size seeded
		// for conversion 6401, so the lookup returns destination 6403 'XL'. 6403 is only a
		// destination, so looking it up as a source gives null.
		ProductConversionSize size = productMgr.getProductConversionSize(6401, 6409);
		assertEquals("6403 XL", size.getDestinationSizeDefinition().getID() + " " + size.getDestinationSizeDefinition().getCode());
		assertNull(productMgr.getProductConversionSize(6401, 6403));
	}

	@Test
	void aStartedConversionPhasesTheProductOutAndAComingOneWarnsOfThePhaseIn() throws Exception {
		IProductMgr productMgr = ProxyAppServer.getInstance().getProductMgr();
		// Conversion 6402 began in 2020, so with the flag cleared product 6405 comes back with
		// that conversion, type 1 and phase-in product 6402. With the flag set, the same product
		// gives null. Product 6401 with the flag cleared also gives null, because its conversion
		// does not start until 2999.
		DTOProductConversion phasedOut = productMgr.getProductConversionDTO(6401, 6405, false, -1);
		assertEquals("6402 1 6402 2020-01-01", phasedOut.getID() + " " + phasedOut.getType() + " " + phasedOut.getProductID() + " " + phasedOut.getStartDate());
		assertNull(productMgr.getProductConversionDTO(6401, 6405, true, -1));
		assertNull(productMgr.getProductConversionDTO(6401, 6401, false, -1));
		// Both conversions phase in 6402, but the answer is conversion 6401, the one not yet
		// begun, with type 2 and the product it phases out, 6401 'COAT'.
		DTOProductConversion phasedIn = productMgr.getProductConversionDTO(6401, 6402, false, -1);
		assertEquals("6401 2 6401 COAT", phasedIn.getID() + " " + phasedIn.getType() + " " + phasedIn.getProductID() + " " + phasedIn.getCode());
		// Customer 6402 has no conversion rows, so the same call gives null.
		assertNull(productMgr.getProductConversionDTO(6402, 6401, false, -1));
	}

	@Test
	void aWearersInventoryLineOfThePhasedInProductThatTheConversionStartedIsFound() throws Exception {
		TestServer.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (6471, 6401)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (6471, 6471)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_ID) values (6471, 6471)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, STARTDATEPRODUCTCONVERSION) values (6471, 6471, 6402, DATE '2999-01-01')");
		ICustomerMgr customerMgr = ProxyAppServer.getInstance().getCustomerMgr();
		assertTrue(customerMgr.existsWearerInventoryChanesForPhaseInProductsForProductConversion(6401));
		assertFalse(customerMgr.existsWearerInventoryChanesForPhaseInProductsForProductConversion(6402));
	}

	@Test
	void theWearersLinesOfTheProductAreListedWithTheirNewSizeAndTheItemsOfABegunConversionChangeProduct() throws Exception {
		// Wearer 12 'Ann' of customer 6401 gets an inventory line of product 6401, in source size
		// 6409 with maximum 3. Two unique items are added: 6481 of product 6405, whose conversion
		// began in 2020, and 6482 of product 6401, whose conversion starts in 2999.
		TestServer.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (6481, 6401)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (6481, 6481)",
				"insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME) values (6481, 6401, 12, 'Ann')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, DISTRIBUTIONPOINT_ID) values (6481, 6481, 6481)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, MAXINVENTORY) values (6481, 6481, 6401, 6409, 3)",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, CUSTOMER_ID, PRODUCT_ID) values (6481, 6401, 6405), (6482, 6401, 6401)");
		IProductMgr productMgr = ProxyAppServer.getInstance().getProductMgr();
		// The date is the 2999 conversion start in epoch milliseconds. The wearer's line comes
		// first, and it carries source size 6409 together with 6403, the destination that the
		// conversion's size row gives for it.
		ProductConvWrInventory line = productMgr.getAllProductConvWrInventories(6401, 1, 6401, 6401, Date.valueOf("2999-01-01").getTime()).get(0);
		assertEquals("6481 6401 12 Ann 6409 6403 3", line.getID() + " " + line.getCustomerID() + " " + line.getWearerNumber() + " " + line.getWearerName() + " "
				+ line.getSizeDefinitionID() + " " + line.getConvertToSizeDefinitionID() + " " + line.getMaxInventory());
		// With a null argument, item 6481 moves from 6405 to 6402 because its conversion has
		// begun. Item 6482 stays on 6401 because its conversion starts in 2999. The listagg orders
		// the products by item id, so 6481's product comes first.
		productMgr.convertOldProductsToNewProducts(null);
		assertEquals("6402 6401", TestServer.value("select listagg(PRODUCT_ID, ' ') within group (order by UNIQUEITEM_ID) from UNIQUEITEM where UNIQUEITEM_ID in (6481, 6482)"));
	}
}
