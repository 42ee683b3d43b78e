/*
 * A single test opens its own session and ends it in finally, so the session is closed even when
 * an assertion fails. It inserts size type T820 and two sizes, with F820 naming U820 as its
 * unfinished size, and records their columns. It then sends four size messages through update,
 * checks their error codes in order and checks that the recorded rows are unchanged. Last, it
 * checks the size that the create-or-update message stored. update parses the header and a
 * ProductRequest from XML, takes the target behind the InterfaceBOSProduct proxy and sets its
 * session. It then maps the size and runs getErrorCodeSizeDef in a TestServer transaction,
 * returning the code. Every message uses message ID 82001.
 */
package obvatia.bl.webservice.blweb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.Advised;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.process.WebServiceProcess;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.productrequest.ProductRequest;

/**
 * The product web service's update message of a size, read as the product request maps it: past the licence check,
 * one that repeats a size's description, size type, flags and unfinished size leaves its row as it was; one that clears the
 * unfinished-length flag of a size that another size refers to as its unfinished size is refused with PRD026, and one
 * that keeps it is accepted. A create-or-update message of a new size of a new size type that names an unfinished size
 * stores the size with that size type and that unfinished size.
 */
class SizeDefinitionWebServiceTest {

	@Test
	void anUpdateMessageKeepsTheFlagsOfASizeAndMayNotClearAnUnfinishedLengthInUse() throws Exception {
		TestServer.openSession();
		try {
			// Both sizes have USEDFOREMBLEM and UNFINISHEDLENGTH 1, and F820's
			// UNFINISHEDSIZEDEFINITION_ID points at U820, so U820 is in use as an unfinished size.
			TestServer.execute("insert into SIZETYPE (SIZETYPE_ID, CODE) values (82001, 'T820')",
					"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, DESCRIPTION, SIZETYPE_ID, USEDFOREMBLEM, UNFINISHEDLENGTH) values (82001, 'U820', 'Unfinished', 82001, 1, 1)",
					"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, DESCRIPTION, SIZETYPE_ID, USEDFOREMBLEM, UNFINISHEDLENGTH, UNFINISHEDSIZEDEFINITION_ID) values (82002, 'F820', 'Finished', 82001, 1, 1, 82001)");
			// Covers the description, size type, flags and unfinished size of both rows, ordered
			// by ID so that the two lists compare row by row.
			String flags = "select DESCRIPTION, SIZETYPE_ID, USEDFOREMBLEM, UNFINISHEDLENGTH, UNFINISHEDSIZEDEFINITION_ID from SIZEDEFINITION where SIZEDEFINITION_ID in (82001, 82002) order by SIZEDEFINITION_ID";
			List<String> stored = TestServer.rows(flags);

			// Repeats F820's stored values exactly, so the message is accepted and must leave the
			// row unchanged.
			assertEquals("", update("Update", "<code>F820</code><description>Finished</description><sizeTypeCode>T820</sizeTypeCode><usedForEmblem>true</usedForEmblem><unfinishedLength>true</unfinishedLength>"
					+ "<unfinishedSizeCode>U820</unfinishedSizeCode>"));
			// Clears unfinishedLength on U820 while F820 still names it, so the message is refused
			// with PRD026.
			assertEquals("PRD026", update("Update", "<code>U820</code><sizeTypeCode>T820</sizeTypeCode><usedForEmblem>true</usedForEmblem><unfinishedLength>false</unfinishedLength>"));
			// Keeps the flag and repeats the description, so it is accepted. The comparison that
			// follows shows that neither the accepted messages nor the refused one changed the
			// rows.
			assertEquals("", update("Update", "<code>U820</code><description>Unfinished</description><sizeTypeCode>T820</sizeTypeCode><usedForEmblem>true</usedForEmblem><unfinishedLength>true</unfinishedLength>"));
			assertEquals(stored, TestServer.rows(flags));

			// Size type T821 does not exist yet, yet the message is accepted, and the query below
			// finds T821 in SIZETYPE.
			assertEquals("", update("CreateOrUpdate", "<code>N820</code><sizeTypeCode>T821</sizeTypeCode><unfinishedLength>true</unfinishedLength><unfinishedSizeCode>U820</unfinishedSizeCode>"));
			// The new size type's ID is not known in advance, so it is read back and joined with
			// 82001, U820's ID, to form the expected row.
			assertEquals(List.of(TestServer.value("select SIZETYPE_ID from SIZETYPE where CODE = 'T821'") + " 82001"),
					TestServer.rows("select SIZETYPE_ID, UNFINISHEDSIZEDEFINITION_ID from SIZEDEFINITION where CODE = 'N820'"));
		} finally {
			TestServer.endSession();
		}
	}

	/** The error code of the product message of the transaction type for the size given by its elements. */
	private static String update(String transactionType, String size) throws Exception {
		ABSServiceHeader header = (ABSServiceHeader) WebServiceProcess.convertXMLToObject(ABSServiceHeader.class.getPackage().getName(),
				"<ABSServiceHeader><application>BOS</application><function>Product</function><messageID>82001</messageID>"
						+ "<transactionType>" + transactionType + "</transactionType><webuser>web</webuser></ABSServiceHeader>");
		ProductRequest request = (ProductRequest) WebServiceProcess.convertXMLToObject(ProductRequest.class.getPackage().getName(),
				"<ProductRequest><sizeDefinition>" + size + "</sizeDefinition></ProductRequest>");
		InterfaceBOSProduct service = (InterfaceBOSProduct) ((Advised) Main.getBean(InterfaceBOSProduct.class)).getTargetSource().getTarget();
		// the request's session, as the licence check past which the product message is processed sets it
		service.session = AppServer.getCurrentSession();
		// Maps the size element using the session just set.
		ArrayList sizes = service.mapWebSrvObjectToSizeDefinition(service.session, request);
		// Returns the check's code from inside a named TestServer transaction; an empty string
		// means accepted.
		return TestServer.inTransaction("SizeDefinitionWebServiceTest", () -> service.getErrorCodeSizeDef(sizes, header));
	}
}
