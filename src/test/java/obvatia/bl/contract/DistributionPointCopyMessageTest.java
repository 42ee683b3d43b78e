package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.callback.CallbackObject;
import obvatia.proxy.ProxyAppServer;

/**
 * A distribution point's lines copied over the client's link onto a point that already has a line of the same
 * product, size and finishing method: the line is not copied again, and the user reads why in the process's message.
 */
class DistributionPointCopyMessageTest {

	@Test
	void aLineThatThePointHasAlreadyIsNotCopiedAndTheUserIsTold() throws Exception {
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (47401, 47401, 'Duplicate hotel')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (47401, 47401, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (47401, 47401, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (47402, 47401, 2)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (47401, 47401, 1)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (47402, 47402, 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (47401, 'SHEET')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (47401, 'XL')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (47401, 'IRON')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
					+ " values (47401, 47401, 47401, 47401, 47401, DATE '2026-01-01')",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID,"
					+ " FINISHINGMETHOD_ID, COUNTSEQUENCE) values (47401, 47401, 47401, 47401, 47401, 47401, 1)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID,"
					+ " FINISHINGMETHOD_ID, COUNTSEQUENCE) values (47402, 47401, 47402, 47401, 47401, 47401, 1)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE)"
					+ " values (47401, 47401, 47401, 47401, DATE '2026-01-01')",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE)"
					+ " values (47402, 47402, 47401, 47402, DATE '2026-01-01')");
		ProxyAppServer.getInstance().getContractMgr().copyProductListPerDistributionPoint(new CallbackObject("copyOntoDuplicate"), 47401, 47402, true, true, false, false);

		assertEquals("Not copied: the distribution point already has a line for SHEET / XL / IRON.",
				ProxyAppServer.getInstance().getHelperMgr().getProcessState("copyOntoDuplicate").getMessage());
		assertEquals("1", TestServer.value("select count(*) from STANDARDDELIVERYLINE where STANDARDDELIVERY_ID = 47402"));
	}
}
