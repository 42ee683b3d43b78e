/*
 * Gathers the settings of one product for one customer: ids, billing and delivery screens, price
 * figures and three lists of per-line DTOs. Prices arrive as GenericPrice objects and are stored
 * as boxed Double, so a missing price stays null rather than becoming 0. The class is a
 * serializable bean with the implicit no-argument constructor, read and written field by field
 * through getters and setters.
 */
package obvatia.dto.ra;

import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PLPCBudgetProtection;

import java.io.Serializable;
import java.util.List;

public class CustomerProductDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int billingMethod;
	private long billingScreenID;
	private PLPCBudgetProtection budgetProtection;
	private List<CustomerProdChngDTO> customerProdChngList;
	private List<CustomerProdDelFDTO> customerProdDelFList;
	private List<CustomerProdInsPDTO> customerProdInsPList;
	/**
	 * The ids are primitive longs, so an id that was never set reads 0, not null.
	 */
	private long customer_id;
	private int delayedEvenExchange;
	private long deliveryScreenID;
	private long finMethod_id;
	private int garmentInsurance;
	private int imageCare;
	private int insurancePriceType;
	/**
	 * A Boolean rather than a boolean, so it has three states: true, false, and null when never
	 * set. Using it in a condition while it is null throws NullPointerException on unboxing.
	 */
	private Boolean isChangesPerWeek;
	private boolean isMountedProduct;
	private boolean isRentPriceFrequency;
	private int materialMaintenanceProtection;
	private long plpc_id;
	private int priceUsage;
	private long product_id;
	/**
	 * The four prices are boxed Doubles, so null means no price was given. A primitive double
	 * could not tell that case apart from a price of 0.
	 */
	private Double rentPrice;
	private Double replacementPrice;
	private Double salesPrice;
	private long size_id;
	private boolean straightEvenReturnYN;
	private int typeOfMerchandise;
	private Double washPrice;

	public int getBillingMethod() {
		return billingMethod;
	}

	public PLPCBudgetProtection getBudgetProtection() {
		return budgetProtection;
	}

	public long getCustomer_id() {
		return customer_id;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public long getFinMethod_id() {
		return finMethod_id;
	}

	public int getGarmentInsurance() {
		return garmentInsurance;
	}

	public int getImageCare() {
		return imageCare;
	}

	public int getInsurancePriceType() {
		return insurancePriceType;
	}

	public int getMaterialMaintenanceProtection() {
		return materialMaintenanceProtection;
	}

	public long getPlpc_id() {
		return plpc_id;
	}

	public int getPriceUsage() {
		return priceUsage;
	}

	public long getProduct_id() {
		return product_id;
	}

	public Double getRentPrice() {
		return rentPrice;
	}

	public long getSize_id() {
		return size_id;
	}

	public boolean getStraightEvenReturnYN() {
		return straightEvenReturnYN;
	}

	public int getTypeOfMerchandise() {
		return typeOfMerchandise;
	}

	public Double getWashPrice() {
		return washPrice;
	}

	public Boolean isChangesPerWeek() {
		return isChangesPerWeek;
	}

	public boolean isMountedProduct() {
		return isMountedProduct;
	}

	public boolean isRentPriceFrequency() {
		return isRentPriceFrequency;
	}

	public void setBillingScreenID(long billingScreenID) {
		this.billingScreenID = billingScreenID;
	}

	/**
	 * Stores the list reference itself, so later changes the caller makes to that list show
	 * through this DTO.
	 */
	public void setCustomerProdChngList(List<CustomerProdChngDTO> customerProdChngList) {
		this.customerProdChngList = customerProdChngList;
	}

	public void setCustomerProdDelFList(List<CustomerProdDelFDTO> customerProdDelFList) {
		this.customerProdDelFList = customerProdDelFList;
	}

	public void setCustomerProdInsPList(List<CustomerProdInsPDTO> customerProdInsPList) {
		this.customerProdInsPList = customerProdInsPList;
	}

	public void setDeliveryScreenID(long deliveryScreenID) {
		this.deliveryScreenID = deliveryScreenID;
	}

	/**
	 * Copies only the numeric price out of the GenericPrice. A null argument sets the field to
	 * null; otherwise the result of getPrice() is turned into a Double. For example, a price
	 * reporting 12.5 is stored as 12.5, and later changes to the GenericPrice object do not reach
	 * this field.
	 */
	public void setRentPrice(GenericPrice rentPrice) {
		this.rentPrice = rentPrice != null ? Double.valueOf(rentPrice.getPrice()) : null;
	}

	/**
	 * Follows the same rule as setRentPrice: a null GenericPrice leaves replacementPrice null.
	 */
	public void setReplacementPrice(GenericPrice replacementPrice) {
		this.replacementPrice = replacementPrice != null ? Double.valueOf(replacementPrice.getPrice()) : null;
	}

	/**
	 * Converts the same way as setRentPrice, so a null argument clears salesPrice.
	 */
	public void setSalesPrice(GenericPrice salesPrice) {
		this.salesPrice = salesPrice != null ? Double.valueOf(salesPrice.getPrice()) : null;
	}

	/**
	 * Converts the same way as setRentPrice, so a null argument clears washPrice.
	 */
	public void setWashPrice(GenericPrice washPrice) {
		this.washPrice = washPrice != null ? Double.valueOf(washPrice.getPrice()) : null;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	/**
	 * Accepts null, which isChangesPerWeek then returns unchanged.
	 */
	public void setChangesPerWeek(Boolean isChangesPerWeek) {
		this.isChangesPerWeek = isChangesPerWeek;
	}

	public void setCustomer_id(long customer_id) {
		this.customer_id = customer_id;
	}

	public void setFinMethod_id(long finMethod_id) {
		this.finMethod_id = finMethod_id;
	}

	public void setPlpc_id(long plpc_id) {
		this.plpc_id = plpc_id;
	}

	public void setProduct_id(long product_id) {
		this.product_id = product_id;
	}

	public void setSize_id(long size_id) {
		this.size_id = size_id;
	}

	public void setTypeOfMerchandise(int typeOfMerchandise) {
		this.typeOfMerchandise = typeOfMerchandise;
	}
}
