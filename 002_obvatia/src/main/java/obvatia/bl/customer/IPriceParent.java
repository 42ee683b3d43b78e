/*
 * Something with active and inactive dates that keeps one current price per int price type.
 */
package obvatia.bl.customer;

import java.sql.Date;

public interface IPriceParent {

	Date getDateActive();
	Date getDateInactive();

	/** Keeps the price of this kind that applies now. */
	void setCurrentPrice(int priceType, GenericPrice price);
}
