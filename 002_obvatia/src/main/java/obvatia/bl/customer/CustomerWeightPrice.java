/*
 * Stores a dated price for one of a customer's weighing categories. It extends PersistentObject
 * directly rather than a generic price base, so it keeps its own price and start date fields.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class CustomerWeightPrice extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private double price;
	private Date startDate;
	/**
	 * A reference to the category; it is null on a freshly built instance until set, so readers
	 * must allow for null.
	 */
	private WeighingCategoryPerCustomer weighingCategoryPerCustomer;

	public CustomerWeightPrice(long id) {
		super(id);
	}

	public CustomerWeightPrice() {
	}

	public double getPrice() {
		return price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public WeighingCategoryPerCustomer getWeighingCategoryPerCustomer() {
		return weighingCategoryPerCustomer;
	}

	public void setWeighingCategoryPerCustomer(WeighingCategoryPerCustomer weighingCategoryPerCustomer) {
		this.weighingCategoryPerCustomer = weighingCategoryPerCustomer;
	}
}
