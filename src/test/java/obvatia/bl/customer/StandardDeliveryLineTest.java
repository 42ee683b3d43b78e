/*
 * Checks equalsOnUniqueIndex on lines built in memory, with no database session. Each compared
 * line differs from the same baseline in one field only.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;

import org.junit.jupiter.api.Test;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The lines of a product list that the contract service flattens before it stores them: a related line is the same
 * line as another when its standard delivery, product, size, finishing method, delivery scheme and start agree.
 */
class StandardDeliveryLineTest {

	/**
	 * Fixes standard delivery 1, size 2, finishing method 3 and start 2026-01-05. Between calls,
	 * only the product and the delivery scheme vary.
	 */
	private static StandardDeliveryLine line(long productID, long deliverySchemeID) {
		ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();
		plpdp.setProduct(new Product(productID));
		plpdp.setSizeDefinition(new SizeDefinition(2));
		plpdp.setFinishingMethod(new FinishingMethod(3));
		StandardDeliveryLine sdl = new StandardDeliveryLine();
		sdl.setProductListPerDistrPoint(plpdp);
		sdl.setStandardDelivery(new StandardDelivery(1));
		sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(deliverySchemeID));
		sdl.setDateActive(Date.valueOf("2026-01-05"));
		return sdl;
	}

	@Test
	void linesAreTheSameOnTheirUniqueIndexOnly() {
		assertTrue(line(7, 1).equalsOnUniqueIndex(line(7, 1)));
		assertFalse(line(7, 1).equalsOnUniqueIndex(line(7, 2)));
		assertFalse(line(7, 1).equalsOnUniqueIndex(line(8, 1)));
		// Keeps product 7 and scheme 1 but moves the start to 2026-02-02. That change alone makes
		// the lines differ.
		StandardDeliveryLine later = line(7, 1);
		later.setDateActive(Date.valueOf("2026-02-02"));
		assertFalse(line(7, 1).equalsOnUniqueIndex(later));
	}
}
