/*
 * Builds product-list lines in memory with no server or database and checks the invoicing and
 * delivery-day predicates on them. A static helper gives each line a bare product with only a type
 * of merchandise, plus a billing method. A test then sets only the extra flag or the delivery days
 * its case needs. The overloads of shouldInvoice take two, five or seven arguments, and the tests
 * switch their boolean flags one at a time.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import obvatia.bl.product.Product;

/**
 * Which invoice lines a product list line makes: washing only (billing method 4) is washed and not
 * rented unless related loans are billed, rent (billing method 1) is washed when it charges COG (also
 * with LOG) and COG is on, rent with a minimum (billing method 2) is washed only with under-use, sales
 * merchandise is only sold, and rent priced on the invoice frequency waits for the periodical invoice.
 * A line is billed on its billed delivery days (the first of them starts its week) and delivered on
 * those and its delivered-only days.
 */
class ProductListInvoiceLinesTest {

	/**
	 * The product carries nothing but its type of merchandise. The tests pass 1 for rented or
	 * washed goods and 3 for sales merchandise.
	 */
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
		// With all five flags cleared, rent on the wash-only line is refused; setting only the
		// third of them makes it invoiced.
		assertFalse(washOnly.shouldInvoice(1, -1, false, false, false, false, false));
		assertTrue(washOnly.shouldInvoice(1, -1, false, false, true, false, false));

		ProductListPerCustomer rentWithMinimum = line(2, 1);
		assertTrue(rentWithMinimum.shouldInvoice(1, 0));
		// For billing method 2, washes are refused while all three flags are cleared and invoiced
		// once the first flag is set.
		assertFalse(rentWithMinimum.shouldInvoice(2, 0, false, false, false));
		assertTrue(rentWithMinimum.shouldInvoice(2, 0, true, false, false));

		ProductListPerCustomer sold = line(4, 3);
		assertTrue(sold.shouldInvoice(5, 0));
		// The sold line answers true only for invoice type 5. Types 2, 1 and 7 all give false.
		assertFalse(sold.shouldInvoice(2, 0) || sold.shouldInvoice(1, -1) || sold.shouldInvoice(7, 0));

		ProductListPerCustomer rentPerPeriod = line(3, 1);
		// With the rent price tied to the invoice frequency, rent with -1 is invoiced but rent
		// with 3 is not. The direct EU check refuses 1 and accepts 2.
		rentPerPeriod.setInvoiceFreqRelatedRentPrice(true);
		assertTrue(rentPerPeriod.shouldInvoice(1, -1));
		assertFalse(rentPerPeriod.shouldInvoice(1, 3));
		assertFalse(rentPerPeriod.shouldInvoiceDirectEU(1));
		assertTrue(rentPerPeriod.shouldInvoiceDirectEU(2));
	}

	@Test
	void aRentLineThatChargesBothLogAndCogIsWashedWhenCogIsOn() {
		ProductListPerCustomer rent = line(1, 1);
		// With washes charged for COG set to 0, the second flag alone turns the wash on or off.
		rent.setChargeWashesOnlyForCOG(0);
		assertTrue(rent.shouldInvoice(2, 0, false, true, false));
		assertFalse(rent.shouldInvoice(2, 0, false, false, false));
	}

	@Test
	void aLineIsBilledOnItsBilledDaysAndDeliveredOnItsDeliveryDays() {
		ProductListPerCustomer plpc = line(1, 1);
		ArrayList<DeliveryDay> days = new ArrayList<DeliveryDay>();
		// Each code is a weekday digit and a delivery type letter. Subtracting '0' turns the
		// character '2' into day 2, and the letter is stored as it stands. The assertions show B
		// marks billed days and D a delivered-only day.
		for (String day : new String[] { "2B", "4D", "5B" }) {
			DeliveryDay deliveryDay = new DeliveryDay(new Day(day.charAt(0) - '0'));
			deliveryDay.setDeliveryType(day.charAt(1));
			days.add(deliveryDay);
		}
		plpc.setDeliveryDays(days);
		// Tuesday 2, Thursday 4 and Friday 5 June 2026
		assertTrue(plpc.isBilledOnDate(Date.valueOf("2026-06-02")) && plpc.isFirstBilledOnDate(Date.valueOf("2026-06-02")));
		// Thursday is a D day, so it is delivered but not billed. Friday is billed but is not the
		// first billed day, and it is the last delivery of the week. Wednesday has no entry, so
		// nothing is delivered then.
		assertFalse(plpc.isBilledOnDate(Date.valueOf("2026-06-04")));
		assertTrue(plpc.isDeliveredOnDate(Date.valueOf("2026-06-04")));
		assertFalse(plpc.isFirstBilledOnDate(Date.valueOf("2026-06-05")));
		assertTrue(plpc.isDateLastDeliveryOfWeek(Date.valueOf("2026-06-05")));
		assertFalse(plpc.isDeliveredOnDate(Date.valueOf("2026-06-03")));
	}
}
