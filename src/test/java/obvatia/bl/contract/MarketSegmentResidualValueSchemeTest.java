/*
 * Seeds one customer whose market segment has a default residual-value scheme for a product group,
 * creates a line for it through the proxy, and reads the line back for issue. This checks that the
 * scheme is set both on the returned line and on the stored one.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.proxy.ProxyAppServer;

/**
 * A product-list line created for a customer over the client's link (ContractMgr.createPLPC) gets the default
 * residual-value scheme of the customer's market segment for the product's group, which the stored line keeps.
 */
class MarketSegmentResidualValueSchemeTest {

	@Test
	void aNewLineGetsTheDefaultSchemeOfTheCustomersMarketSegment() throws Exception {
		// Every row uses ID 35401, so each argument below names an inserted row whatever its
		// position. The business unit's activity row ties unit 1 to the product group's activity,
		// and USEASDEFAULT 'Y' marks the segment's only scheme for the group as its default.
		TestServer.start("insert into MARKETSEGMENT (MARKETSEGMENT_ID, CODE) values (35401, 'HOTELS')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, MARKETSEGMENT_ID) values (35401, 35401, 'Segment hotel', 1, 35401)",
				"insert into ACTIVITY (ACTIVITY_ID, CODE) values (35401, 'FLAT')",
				"insert into BUSINESSUNITACTIVITIES (BUSINESSUNITACTIVITIES_ID, ACTIVITY_ID, BUSINESSUNIT_ID, INVOICEDBYBUSINESSUNIT_ID) values (35401, 35401, 1, 1)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (35401, 'SHEETS', 35401)",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (35401, 'SHEET', 35401)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (35401, 'XL')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (35401, 'FOLD')",
				"insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CODE, CALCULATIONWEEKS) values (35401, 'RV52', 52)",
				"insert into DEFRESIDUALVALUESCHEME (DEFRESIDUALVALUESCHEME_ID, MARKETSEGMENT_ID, PRODUCTGROUP_ID, RESIDUALVALUESCHEME_ID, USEASDEFAULT)"
					+ " values (35401, 35401, 35401, 35401, 'Y')");
		IContractMgr contractMgr = ProxyAppServer.getInstance().getContractMgr();
		ProductListPerCustomer plpc = contractMgr.createPLPC(35401, 35401, 35401, 35401);

		// The created line already carries scheme 35401, the single DEFRESIDUALVALUESCHEME row for
		// this segment and group.
		assertEquals(35401, plpc.getResidualValueScheme().getID());
		// The line is read back for the current time, and the matching ID shows it is the stored
		// line. The 52 weeks is a value of the scheme row itself, not of the line.
		ProductListPerCustomer stored = contractMgr.getProductListPerCustomerForIssue(35401, 35401, 35401, 35401, System.currentTimeMillis());
		assertEquals(plpc.getID(), stored.getID());
		assertEquals(52, stored.getResidualValueScheme().getCalculationWeeks());
	}
}
