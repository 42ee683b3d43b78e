package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import obvatia.bl.product.Product;

/**
 * Which invoice lines a product list line makes: washing only (billing method 4) is washed and not
 * rented unless related loans are billed, rent with a minimum (billing method 2) is washed only with
 * under-use, sales merchandise is only sold, and rent priced on the invoice frequency waits for the
 * periodical invoice.
 */
class ProductListInvoiceLinesTest {

	private static ProductListPerCustomer line(int billingMethod, int typeOfMerchandise) {
		Product product = new Product();
		product.setTypeOfMerchandise(typeOfMerchandise);
		ProductListPerCustomer plpc = new ProductListPerCustomer();
		plpc.setProduct(product);
		plpc.setBillingMethod(billingMethod);
		return plpc;
	}

	@Test
	void theBillingMethodDecidesBetweenRentWashAndSales() {
		ProductListPerCustomer washOnly = line(4, 1);
		assertTrue(washOnly.shouldInvoice(2, 0));
		assertFalse(washOnly.shouldInvoice(1, -1, false, false, false, false, false));
		assertTrue(washOnly.shouldInvoice(1, -1, false, false, true, false, false));

		ProductListPerCustomer rentWithMinimum = line(2, 1);
		assertTrue(rentWithMinimum.shouldInvoice(1, 0));
		assertFalse(rentWithMinimum.shouldInvoice(2, 0, false, false, false));
		assertTrue(rentWithMinimum.shouldInvoice(2, 0, true, false, false));

		ProductListPerCustomer sold = line(4, 3);
		assertTrue(sold.shouldInvoice(5, 0));
		assertFalse(sold.shouldInvoice(2, 0) || sold.shouldInvoice(1, -1) || sold.shouldInvoice(7, 0));

		ProductListPerCustomer rentPerPeriod = line(3, 1);
		rentPerPeriod.setInvoiceFreqRelatedRentPrice(true);
		assertTrue(rentPerPeriod.shouldInvoice(1, -1));
		assertFalse(rentPerPeriod.shouldInvoice(1, 3));
		assertFalse(rentPerPeriod.shouldInvoiceDirectEU(1));
		assertTrue(rentPerPeriod.shouldInvoiceDirectEU(2));
	}
}
