/*
 * Serves as a map key that groups values by budget and price; two keys are equal when both match.
 */
package obvatia.bl.billing;

import java.util.Objects;

/**
 * Key of the cost-center report lines grouped per budget and price: two keys with the same
 * budget and price are equal.
 */
public class KeyStructure {

	private String budget;
	private Double price;

	public KeyStructure(String budget, double price) {
		this.budget = budget;
		// Boxed so that equals and hashCode go through Double.equals: NaN matches NaN, but 0.0 and
		// -0.0 are different keys.
		this.price = Double.valueOf(price);
	}

	public String getBudget() {
		return budget;
	}

	public Double getPrice() {
		return price;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof KeyStructure))
			return false;
		KeyStructure k = (KeyStructure) o;
		return Objects.equals(budget, k.budget) && Objects.equals(price, k.price);
	}

	@Override
	public int hashCode() {
		return Objects.hash(budget, price);
	}
}
