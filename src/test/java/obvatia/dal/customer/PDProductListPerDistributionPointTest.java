package obvatia.dal.customer;

import static obvatia.TestServer.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * A standard delivery line's product at a distribution point, as the contract service adds it: the row names the
 * customer's product list line of its product, is found again by distribution point, product, size and finishing
 * method, gives the distribution point's highest count sequence and takes the rental quantity adjustments.
 */
class PDProductListPerDistributionPointTest {

	@Test
	void theProductOfADistributionPointIsLinkedToTheCustomersProductListAndFoundByItsKey() throws Exception {
		TestServer.start("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (7901, 7901)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (7901, 7901)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
						+ " values (7901, 7901, 7901, 7902, 7903, DATE '2026-01-01')");
		ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(-1L);
		plpdp.setDistributionPoint(new DistributionPoint(7901));
		plpdp.setProduct(new Product(7901));
		plpdp.setSizeDefinition(new SizeDefinition(7902));
		plpdp.setFinishingMethod(new FinishingMethod(7903));
		plpdp.setCountSequence((short) 4);
		long id = Main.getBean(HelperMgr.class).genericCreate(plpdp);

		TestServer.openSession();
		try {
			IPDProductListPerDistributionPoint pd = Main.getBean(IPDProductListPerDistributionPoint.class);
			// The key is distribution point, product, size and finishing method. In the next call
			// finishing method 1 matches no row and the answer is 0, not an exception.
			assertEquals(id, (long) TestServer.inTransaction("ContractService", () -> pd.getPLPDPID(7901, 7901, 7902, 7903)));
			assertEquals(0L, (long) TestServer.inTransaction("ContractService", () -> pd.getPLPDPID(7901, 7901, 7902, 1)));
			// The only row has count sequence 4, so that is the highest.
			assertEquals(4, (int) TestServer.inTransaction("ContractService", () -> pd.getMaxSequenceForDistributionPoint(7901)));
			RentalQuantityAdjustment rqa = new RentalQuantityAdjustment(-1L);
			rqa.setAdjustmentDate(Date.valueOf("2026-02-01"));
			rqa.setQuantity(12);
			// The store takes a list and the owning row's id. The lambda returns null because
			// inTransaction expects a result.
			TestServer.inTransaction("ContractService", () -> {
				Main.getBean(IPDRentalQuantityAdjustment.class).storeAllForProductListPerDistribPoint(new ArrayList<>(List.of(rqa)), id);
				return null;
			});
		} finally {
			TestServer.endSession();
		}
		assertEquals("7901 12", value("select PLPD.PRODUCTLISTPERCUSTOMER_ID || ' ' || R.QUANTITY from PRODUCTLISTPERDISTRIBPOINT PLPD"
				+ " join RENTALQUANTITYADJUSTMENT R on R.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID where PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = " + id));
	}
}
