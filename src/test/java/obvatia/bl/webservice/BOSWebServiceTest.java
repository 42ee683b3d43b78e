/*
 * Three tests each build an ABS service header and a request from inline XML, send them to a
 * service taken from Main, and look for the refusal code in the answer. The first two parse the
 * XML into generated binding objects with WebServiceProcess.convertXMLToObject and call the
 * interface bean directly. They then turn getABSServerResponse back into XML to find the code and
 * the module name. The first test also reads the WEBSERVICELOG row written under its message ID.
 * The third test hands the raw XML strings to ProcessProduct.doExecute inside a WebServiceRequest,
 * so the parsing happens in the process. All tests share one session opened under the name
 * boswebservice, and each uses its own message ID: 9001, 9002 or 9003.
 */
package obvatia.bl.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.blweb.InterfaceBOSContractsPerCustomer;
import obvatia.bl.webservice.blweb.InterfaceBOSProductListPerCustomer;
import obvatia.bl.webservice.process.ProcessProduct;
import obvatia.bl.webservice.process.WebServiceProcess;
import obvatia.dal.TransactionManager;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.contractspercustomerrequest.ContractsPerCustomerRequest;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.ProductListPerCustomerRequest;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.ProductListPerCustomerType;

/**
 * A BOS web service request arrives as XML and is answered in XML: without the licensed web service module the
 * contracts per customer request is refused with ABS999 naming the module, and the request is logged with its answer;
 * a product request built as a WebServiceRequest reaches the same check through its process.
 */
class BOSWebServiceTest {

	/**
	 * One session serves every test in the class, so it must be open before any test fetches a
	 * bean or the current session.
	 */
	@BeforeAll
	static void openSession() throws Exception {
		TestServer.openSession("boswebservice");
	}

	/**
	 * Runs once after the last test and, like the opening method, must be static.
	 */
	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void aContractsPerCustomerRequestWithoutTheModuleIsRefusedInXmlAndLogged() throws Exception {
		// The messageID, application and customer given here are what the log query below selects
		// on and asserts, so they must change together with that query.
		String headerXml = "<ABSServiceHeader><application>BOS</application><customer>4711</customer><function>ContractsPerCustomer</function>"
				+ "<messageID>9001</messageID><transactionType>New</transactionType><webuser>web</webuser></ABSServiceHeader>";
		String requestXml = "<ContractsPerCustomerRequest><contractsPerCustomer><contract><code>C1</code><dateActive>2026-01-01</dateActive></contract>"
				+ "<customerNumber>4711</customerNumber></contractsPerCustomer></ContractsPerCustomerRequest>";
		// convertXMLToObject takes the binding's package name, read from the generated class, and
		// returns Object, hence the cast to the expected root type.
		ABSServiceHeader header = (ABSServiceHeader) WebServiceProcess.convertXMLToObject(ABSServiceHeader.class.getPackage().getName(), headerXml);
		ContractsPerCustomerRequest request = (ContractsPerCustomerRequest) WebServiceProcess.convertXMLToObject(
				ContractsPerCustomerRequest.class.getPackage().getName(), requestXml);
		// Shows the XML became nested lists, with the first contractsPerCustomer entry's first
		// contract carrying code C1, so a failure further down is not a parsing fault.
		assertEquals("C1", request.getContractsPerCustomer().get(0).getContract().get(0).getCode());

		// No module is installed for this session, so the call below is expected to be refused.
		InterfaceBOSContractsPerCustomer service = Main.getBean(InterfaceBOSContractsPerCustomer.class);
		// Even a refused request returns a ContractsPerCustomerResponse document. The error is
		// carried in the separate server response read next.
		String answer = service.processContractsPerCustomer(request, header);
		assertTrue(answer.contains("<ContractsPerCustomerResponse"), answer);
		// The server response is read only after the process call and is turned into XML so its
		// text can be searched.
		String answerHeader = WebServiceProcess.convertObjectToXML(ABSServiceResponse.class.getPackage().getName(), service.getABSServerResponse());
		assertTrue(answerHeader.contains("<responseCode>ERROR</responseCode>"), answerHeader);
		assertTrue(answerHeader.contains("<code>ABS999</code>"), answerHeader);
		// The refusal text names the missing module, here WS_CUSTOMERCONTRACTS.
		assertTrue(answerHeader.contains("WS_CUSTOMERCONTRACTS"), answerHeader);

		// Reads the log through its own connection from TransactionManager's data source.
		// Try-with-resources closes the result set, the statement and the connection.
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select RETURNCODE, CODE, FUNCTION, CUSTOMER from WEBSERVICELOG where MESSAGEID = '9001' and APPLICATION = 'BOS'")) {
			// Requires at least one row, and only the first row is compared.
			assertTrue(rs.next());
			assertEquals("ERROR", rs.getString(1));
			assertEquals("ABS999", rs.getString(2));
			assertEquals("ContractsPerCustomer", rs.getString(3));
			assertEquals("4711", rs.getString(4));
		}
	}

	@Test
	void aProductListPerCustomerRequestIsReadFromXmlAndWithoutTheModuleRefused() throws Exception {
		String headerXml = "<ABSServiceHeader><application>BOS</application><customer>4711</customer><function>ProductListPerCustomer</function>"
				+ "<messageID>9002</messageID><transactionType>New</transactionType><webuser>web</webuser></ABSServiceHeader>";
		// dateActive is given as separate year, month and day elements, and productDeliveryDayType
		// is a nested element. No remark element is present, so isSetRemark must report false.
		String requestXml = "<ProductListPerCustomerRequest><productListPerCustomer><customerNumber>4711</customerNumber><productCode>P1</productCode>"
				+ "<dateActive><year>2026</year><month>2</month><day>1</day></dateActive><codeUniquely>true</codeUniquely>"
				+ "<productDeliveryDayType><dayNumber>2</dayNumber><deliveryType>D</deliveryType></productDeliveryDayType>"
				+ "</productListPerCustomer></ProductListPerCustomerRequest>";
		ABSServiceHeader header = (ABSServiceHeader) WebServiceProcess.convertXMLToObject(ABSServiceHeader.class.getPackage().getName(), headerXml);
		ProductListPerCustomerRequest request = (ProductListPerCustomerRequest) WebServiceProcess.convertXMLToObject(
				ProductListPerCustomerRequest.class.getPackage().getName(), requestXml);
		ProductListPerCustomerType plpcType = request.getProductListPerCustomer().get(0);
		// getYear returns a boxed number, hence intValue for the int comparison.
		assertEquals(2026, plpcType.getDateActive().getYear().intValue());
		// An isSet method reports whether the element was present in the XML, so both presence and
		// the true value are checked.
		assertTrue(plpcType.isSetCodeUniquely() && plpcType.isCodeUniquely());
		assertTrue(plpcType.isSetProductDeliveryDayType() && !plpcType.isSetRemark());

		InterfaceBOSProductListPerCustomer service = Main.getBean(InterfaceBOSProductListPerCustomer.class);
		// Receives the current session and the list of product lines rather than the request root.
		// It returns nothing, so the outcome is read only from getABSServerResponse.
		service.processProductListPerCustomer(AppServer.getCurrentSession(), request.getProductListPerCustomer(), header);
		String answerHeader = WebServiceProcess.convertObjectToXML(ABSServiceResponse.class.getPackage().getName(), service.getABSServerResponse());
		assertTrue(answerHeader.contains("<code>ABS999</code>"), answerHeader);
		// WS_PLPC is the module whose flag ProductListPerCustomerWebServiceTest sets by reflection
		// to get past this check.
		assertTrue(answerHeader.contains("WS_PLPC"), answerHeader);
	}

	@Test
	void aProductRequestIsAnsweredThroughItsProcessAndWithoutTheModuleRefused() throws Exception {
		// Unlike the other two headers, this one has no customer element.
		String headerXml = "<ABSServiceHeader><application>BOS</application><function>Product</function>"
				+ "<messageID>9003</messageID><transactionType>New</transactionType><webuser>web</webuser></ABSServiceHeader>";
		String requestXml = "<ProductRequest><sizeDefinition><code>XL</code><description>Extra large</description></sizeDefinition>"
				+ "<product><code>P-77</code><description>Work jacket</description></product></ProductRequest>";
		// The process parses the raw header and request strings itself. The second argument is
		// passed as null.
		WebServiceResponse response = new ProcessProduct().doExecute(AppServer.getCurrentSession(), null, new WebServiceRequest(headerXml, requestXml));

		// A refused request gets an empty response body rather than a response document.
		assertEquals("", response.getWebServiceResponse());
		// The header response comes back as an Object that here holds XML text, hence the cast to
		// String.
		String answerHeader = (String) response.getWebServiceHeaderResponse();
		assertTrue(answerHeader.contains("<code>ABS999</code>"), answerHeader);
		// The product service is guarded by the module WS_ABSSOLUTESTRUCTURES.
		assertTrue(answerHeader.contains("WS_ABSSOLUTESTRUCTURES"), answerHeader);
	}
}
