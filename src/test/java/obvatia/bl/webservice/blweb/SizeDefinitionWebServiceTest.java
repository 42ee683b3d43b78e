package obvatia.bl.webservice.blweb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.Advised;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.process.WebServiceProcess;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;

/**
 * The product web service reads the stored flags of a size: past the licence check, an update that clears the
 * unfinished-length flag of a size that another size refers to as its unfinished size is refused with PRD026.
 */
class SizeDefinitionWebServiceTest {

	@Test
	void clearingTheUnfinishedLengthOfASizeAnotherSizeRefersToIsRefused() throws Exception {
		TestServer.openSession();
		try {
			TestServer.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH) values (93701, 'U937', 1)",
					"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDSIZEDEFINITION_ID) values (93702, 'F937', 93701)");
			ABSServiceHeader header = (ABSServiceHeader) WebServiceProcess.convertXMLToObject(ABSServiceHeader.class.getPackage().getName(),
					"<ABSServiceHeader><application>BOS</application><function>Product</function><messageID>93701</messageID>"
							+ "<transactionType>Update</transactionType><webuser>web</webuser></ABSServiceHeader>");
			ArrayList<SizeDefinition> request = new ArrayList<SizeDefinition>();
			SizeDefinition cleared = new SizeDefinition(-1);
			cleared.setCode("U937");
			request.add(cleared);
			InterfaceBOSProduct service = (InterfaceBOSProduct) ((Advised) Main.getBean(InterfaceBOSProduct.class)).getTargetSource().getTarget();
			// the request's session, as the licence check past which the product message is processed sets it
			service.session = AppServer.getCurrentSession();

			assertEquals("PRD026", TestServer.inTransaction("SizeDefinitionWebServiceTest", () -> service.getErrorCodeSizeDef(request, header)));
		} finally {
			TestServer.endSession();
		}
	}
}
