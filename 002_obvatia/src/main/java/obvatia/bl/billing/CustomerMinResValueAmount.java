/*
 * Adds no fields or logic to GenericPrice; both constructors only pass the id on, -1 when none is
 * given.
 */
package obvatia.bl.billing;

import obvatia.bl.customer.GenericPrice;

/** A customer's minimum residual value amount: a price (type 108) that the prices helper finds. */
public class CustomerMinResValueAmount extends GenericPrice {

	public CustomerMinResValueAmount() {
		this(-1L);
	}

	public CustomerMinResValueAmount(long id) {
		super(id);
	}
}
