/*
 * One product, P-96101, is set up together with its own washing process, weighing category,
 * registration unit and supplier rows, plus a size S-96105. After the tests these rows are
 * deleted. Each test takes the target object behind the InterfaceBOSProduct proxy and runs an
 * error-check method inside a TestServer transaction, expecting an empty code. It then passes the
 * list that the check filled, prodResult or sdResult, to ProcessProduct.convertProductToXML to get
 * the answer text. retrievedProduct builds the retrieve request as a list of Product objects
 * rather than XML. The size test instead goes through mapWebSrvObjectToSizeDefinition.
 */
package obvatia.bl.webservice.blweb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.Advised;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.process.ProcessProduct;
import obvatia.bl.webservice.process.WebServiceProcess;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.productrequest.ProductRequest;

/**
 * The product web service retrieves a stored product with its own settings: past the licence check, the product
 * request in retrieve mode loads the product, and the answer gives its model and pack flags, put-up type, volume
 * units and the codes of its washing process, weighing category, registration unit and its supplier's number. A size
 * asked by its code alone, without a text in the session's language, is answered with its code.
 */
class ProductWebServiceTest {

	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession();
		// The referenced rows are inserted before PRODUCT so that its ID columns point at rows
		// that already exist.
		TestServer.execute("insert into WASHINGPROCESS (WASHINGPROCESS_ID, CODE) values (96101, 'WP-HOT')",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE) values (96101, 'WC-FLAT')",
				"insert into REGISTRATIONUNIT (REGISTRATIONUNIT_ID, CODE) values (96101, 'KG')",
				"insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME) values (96101, 4477, 'Weaver')",
				"insert into PRODUCT (PRODUCT_ID, CODE, MODEL, PACK, PUTUPTYPE, VOLUMEUNITS, WASHINGPROCESS_ID, WEIGHINGCATEGORY_ID, SUPPLIER_ID,"
						+ " REGISTRATIONUNIT_ID) values (96101, 'P-96101', 1, 1, 3, 2.5, 96101, 96101, 96101, 96101)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (96105, 'S-96105')");
	}

	@AfterAll
	static void endSession() throws Exception {
		// Deletes in reverse order of reference: first the product-size link, then the size and
		// the product, and last the rows the product pointed to.
		TestServer.execute("delete from PRODUCTSIZE where PRODUCT_ID = 96101", "delete from SIZEDEFINITION where SIZEDEFINITION_ID = 96105", "delete from PRODUCT where PRODUCT_ID = 96101", "delete from SUPPLIER where SUPPLIER_ID = 96101",
				"delete from REGISTRATIONUNIT where REGISTRATIONUNIT_ID = 96101", "delete from WEIGHINGCATEGORY where WEIGHINGCATEGORY_ID = 96101",
				"delete from WASHINGPROCESS where WASHINGPROCESS_ID = 96101");
		TestServer.endSession();
	}

	@Test
	void aRetrievedProductIsAnsweredWithItsOwnSettings() throws Exception {
		String answer = retrievedProduct(96101);

		// Each fragment matches a value inserted above. MODEL and PACK 1 become true, PUTUPTYPE is
		// 3 and VOLUMEUNITS is 2.5. The washing process, weighing category, registration unit and
		// supplier are answered by their codes and number rather than their IDs.
		for (String element : new String[] { "<model>true</model>", "<pack>true</pack>", "<putUpType>3</putUpType>", "<volumeUnits>2.5</volumeUnits>",
				"<washingProcessCode>WP-HOT</washingProcessCode>", "<weighingCategoryCode>WC-FLAT</weighingCategoryCode>",
				"<registrationUnitCode>KG</registrationUnitCode>", "<supplierNumber>4477</supplierNumber>" }) {
			assertTrue(answer.contains(element), element + " in " + answer);
		}
	}

	/** A size asked by its code alone, without a text in the session's language, is answered with its code. */
	@Test
	void aRetrievedSizeWithoutATextIsAnsweredWithItsCode() throws Exception {
		ABSServiceHeader header = (ABSServiceHeader) WebServiceProcess.convertXMLToObject(ABSServiceHeader.class.getPackage().getName(),
				"<ABSServiceHeader><application>BOS</application><function>Product</function><messageID>96102</messageID>"
						+ "<transactionType>Retrieve</transactionType><webuser>web</webuser></ABSServiceHeader>");
		// The size element carries only a code.
		ProductRequest request = (ProductRequest) WebServiceProcess.convertXMLToObject(ProductRequest.class.getPackage().getName(),
				"<ProductRequest><sizeDefinition><code>S-96105</code></sizeDefinition></ProductRequest>");
		// The test works on the instance behind the proxy, because it reads that instance's
		// sdResult field afterwards.
		InterfaceBOSProduct service = (InterfaceBOSProduct) ((Advised) Main.getBean(InterfaceBOSProduct.class)).getTargetSource().getTarget();
		// Maps the request's size elements into the raw list that the error check takes.
		ArrayList sizes = service.mapWebSrvObjectToSizeDefinition(AppServer.getCurrentSession(), request);

		// An empty code means no error. sdResult, read below, is then passed on as the sizes.
		assertEquals("", TestServer.inTransaction("ProductWebServiceTest", () -> service.getErrorCodeSizeDef(sizes, header)));
		// convertProductToXML takes sizes in its second argument and products in its fourth, so
		// here only the sizes are filled.
		String answer = ProcessProduct.convertProductToXML(AppServer.getCurrentSession(), service.sdResult, new ArrayList(), new ArrayList());
		assertTrue(answer.contains("<code>S-96105</code>"), answer);
	}

	/** A retrieved product that offers a size is answered with the size's code. */
	@Test
	void aRetrievedProductIsAnsweredWithItsSizes() throws Exception {
		// The link is made inside this test and removed in endSession. The first test's assertions
		// do not depend on whether the link exists yet.
		TestServer.execute("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID) values (96101, 96105)");
		String answer = retrievedProduct(96103);
		assertTrue(answer.contains("<sizeCode>S-96105</sizeCode>"), answer);
	}

	/** The answer to a retrieve of product P-96101 under the message ID, which finds no error. */
	private static String retrievedProduct(int messageID) throws Exception {
		ABSServiceHeader header = (ABSServiceHeader) WebServiceProcess.convertXMLToObject(ABSServiceHeader.class.getPackage().getName(),
				"<ABSServiceHeader><application>BOS</application><function>Product</function><messageID>" + messageID + "</messageID>"
						+ "<transactionType>Retrieve</transactionType><webuser>web</webuser></ABSServiceHeader>");
		// The request holds one Product, constructed with -1 and given only the code, so the
		// retrieve has to find P-96101 by its code.
		ArrayList<Product> request = new ArrayList<Product>();
		Product asked = new Product(-1);
		asked.setCode("P-96101");
		request.add(asked);
		InterfaceBOSProduct service = (InterfaceBOSProduct) ((Advised) Main.getBean(InterfaceBOSProduct.class)).getTargetSource().getTarget();

		// The check must return an empty code, after which prodResult holds what the answer is
		// built from.
		assertEquals("", TestServer.inTransaction("ProductWebServiceTest", () -> service.getErrorCodeProdList(AppServer.getCurrentSession(), request, header)));
		// Only the product list is given; the sizes and the other list are empty.
		return ProcessProduct.convertProductToXML(AppServer.getCurrentSession(), new ArrayList(), new ArrayList(), service.prodResult);
	}
}
