/*
 * Records, as one persistent row, how many OR packs of a product a customer's department ordered
 * on a date and how many of them were used. This lets the two figures sit side by side per
 * customer, department, product and day.
 */
package obvatia.bl.ors;

import java.io.Serializable;
import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.product.Product;

/** The OR packs of a product that a customer's department ordered and used on a date (ORDEREDUSEDORPACK). */
public class OrderedUsedORPack extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private Department department;
	private Product product;
	/**
	 * Kept beside product so a description is at hand without loading the product; the two are set
	 * separately and are not kept in step here.
	 */
	private String productDescription;
	/**
	 * java.sql.Date, which JDBC maps as a date without a time of day.
	 */
	private Date orderDate;
	/**
	 * Whole counts. Nothing here requires usedQuantity to stay at or below orderedQuantity, or
	 * either one to be non-negative.
	 */
	private int orderedQuantity;
	private int usedQuantity;

	public OrderedUsedORPack() {
	}

	public OrderedUsedORPack(long id) {
		setID(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public int getOrderedQuantity() {
		return orderedQuantity;
	}

	public void setOrderedQuantity(int orderedQuantity) {
		this.orderedQuantity = orderedQuantity;
	}

	public int getUsedQuantity() {
		return usedQuantity;
	}

	public void setUsedQuantity(int usedQuantity) {
		this.usedQuantity = usedQuantity;
	}
}
