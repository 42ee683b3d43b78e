/*
 * Exercises the price field on its own, with no server or screen. A helper builds prices from an
 * ID, a start date and a value. One test feeds the field an unordered list plus a deleted price
 * and reads what it shows and keeps, and the other asks checkOverlap about two pairs of prices.
 */
package obvatia.forms.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import obvatia.bl.customer.GenericPrice;

/**
 * The price field keeps the prices of its dialog: the price shown is the one that started last on or
 * before today, a deleted stored price stays flagged for the parent's save, and two prices may not
 * start on the same day.
 */
class JGenericPriceFieldTest {

	private static GenericPrice price(long id, String start, double value) {
		GenericPrice price = new GenericPrice(id);
		price.setStartDate(Date.valueOf(start));
		price.setPrice(value);
		return price;
	}

	@Test
	void showsTheLatestStartedPriceAndKeepsTheDeletedOnes() {
		JGenericPriceField field = new JGenericPriceField(2);
		GenericPrice old = price(1, "2020-01-01", 1.0);
		GenericPrice current = price(2, "2024-01-01", 2.0);
		GenericPrice future = price(3, "2999-01-01", 3.0);
		GenericPrice deleted = price(4, "2023-01-01", 9.0);
		// The delete comes before saveChanges; the deleted price is not in the list passed, yet
		// stays among all prices with its flag set to D.
		field.deletePrice(deleted);
		// The list is out of date order, so the shown price is picked by start date: the one
		// starting in a year far ahead is skipped and the latest started one, value 2.0, wins.
		field.saveChanges(new ArrayList<GenericPrice>(Arrays.asList(future, old, current)));
		assertEquals(current, field.getGenericPrice());
		assertTrue(field.getAllPrices().contains(deleted));
		assertEquals('D', deleted.getDbFlag());
	}

	@Test
	void refusesTwoPricesStartingOnTheSameDay() {
		JGenericPriceField field = new JGenericPriceField(2);
		// checkOverlap gives false for two starts on the same day and true for starts a month
		// apart.
		assertFalse(field.checkOverlap(price(1, "2024-01-01", 1.0), price(2, "2024-01-01", 2.0)));
		assertTrue(field.checkOverlap(price(1, "2024-01-01", 1.0), price(2, "2024-02-01", 2.0)));
	}
}
