/*
 * Inserts a residual-value scheme and stores a default scheme for market segment 8503 and product
 * group 8502 through CustomerMgr.updateAllDefResidualValueSchemes. It then reads the default back
 * through the IPDDefResidualValueScheme data access, each read in its own transaction, both as an
 * object and as a bare scheme ID.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.customer.IPDDefResidualValueScheme;

/**
 * The default residual-value schemes of a market segment, stored through the customer manager: a new product list
 * line of the segment's customers finds the scheme of its product group, and a product group without one finds none.
 */
class DefaultResidualValueSchemeTest {

	@Test
	void aMarketSegmentsDefaultSchemeIsFoundForItsProductGroupOnly() throws Exception {
		TestServer.start("insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CODE, CALCULATIONWEEKS) values (8501, 'RV104', 104)");
		// The -1 ID and the dbFlag 'I' are what the update call receives for a row not yet stored.
		DefResidualValueScheme scheme = new DefResidualValueScheme(-1L);
		scheme.setProductGroup(new ProductGroup(8502));
		scheme.setResidualValueScheme(new ResidualValueScheme(8501));
		scheme.setUseAsDefault(true);
		scheme.setDbFlag('I');
		TestServer.openSession();
		// The finally block ends the session even when an assertion fails.
		try {
			Main.getBean(CustomerMgr.class).updateAllDefResidualValueSchemes(8503, new ArrayList<DefResidualValueScheme>(List.of(scheme)));

			IPDDefResidualValueScheme schemes = Main.getBean(IPDDefResidualValueScheme.class);
			DefResidualValueScheme found = TestServer.inTransaction("scheme", () -> schemes.getDefaultResidualValueScheme(8503, 8502));
			assertEquals(8501, found.getResidualValueScheme().getID());
			assertTrue(found.isUseAsDefault());
			assertEquals(8501, (long) TestServer.inTransaction("scheme", () -> schemes.getDefaultResidualValueID(8503, 8502)));
			// Product group 8504 has no default scheme for the segment, so the lookup returns
			// null.
			assertNull(TestServer.inTransaction("scheme", () -> schemes.getDefaultResidualValueScheme(8503, 8504)));
		} finally {
			TestServer.endSession();
		}
	}
}
