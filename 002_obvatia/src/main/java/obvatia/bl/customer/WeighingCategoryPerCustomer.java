/*
 * Holds one weighing category's settings and totals for one customer: validity dates, invoicing,
 * budget, soil and weighing flags, totals, and current prices and discounts. Prices and discounts
 * are kept per price type in two maps. Callers fill the maps through setCurrentPrice and
 * setCurrentDiscount, or through setPrice and setDiscount for type 5. They read them back as
 * objects, or as values that fall back to 0. isActive tests a date against the validity period.
 */
package obvatia.bl.customer;

import obvatia.util.ABSUtil;
import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.WeighingCategory;
import obvatia.util.ABSUtil;

public class WeighingCategoryPerCustomer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private long EANNumber;
	/**
	 * The list fields are raw ArrayLists, so their element types are not fixed by this class.
	 */
	private ArrayList allDiscounts;
	private ArrayList allPrices;
	private ArrayList allTurnoverGroups;
	private ArrayList allWCPCSpecialCharges;
	private int budgetUsage;
	private Customer customer;
	private CustomerBudgetDefinition customerBudgetDef;
	private CustomerCostSpecification customerCostSpecification;
	private Date dateActive;
	private Date dateInactive;
	/**
	 * Keyed by price type, with one entry per type: setting a type again replaces the earlier
	 * price. The map starts empty, so every lookup before filling finds nothing.
	 */
	private HashMap<Integer, GenericPrice> currentPrices = new HashMap<>();
	/**
	 * Keyed by price type like currentPrices, and filled and replaced the same way.
	 */
	private HashMap<Integer, GenericDiscount> currentDiscounts = new HashMap<>();
	private String invoiceGroupingCode;
	private int invoiceMethod;
	private boolean referenceWeighing;
	private boolean referenceWeighingSoil;
	private String remark;
	private double soilPercentage;
	private PersistentObject taxGroup;
	private long totalAmountInvoicedClean;
	private long totalAmountInvoicedSoil;
	private long totalWeightClean;
	private long totalWeightSoiled;
	private WeighingCategory weighingCategory;
	private boolean weightClean;
	private boolean weightSoiled;

	public WeighingCategoryPerCustomer(long id) {
		super(id);
	}

	public WeighingCategoryPerCustomer() {
	}

	/**
	 * The getters return the list fields themselves, so a caller's change to a returned list shows
	 * in this object.
	 */
	public ArrayList getAllDiscounts() {
		return allDiscounts;
	}

	public ArrayList getAllPrices() {
		return allPrices;
	}

	public ArrayList getAllTurnoverGroups() {
		return allTurnoverGroups;
	}

	public ArrayList getAllWCPCSpecialCharges() {
		return allWCPCSpecialCharges;
	}

	public int getBudgetUsage() {
		return budgetUsage;
	}

	/** The discount found for the price type, 0 when none was set. */
	public double getCurrentDiscountValue(int priceType) {
		// The int key is boxed to an Integer for the lookup. A discount set to null and a discount
		// never set both give 0.
		GenericDiscount d = currentDiscounts.get(priceType);
		return d == null ? 0 : d.getDiscount();
	}

	/** The price found for the price type, 0 when none was set. */
	public double getCurrentPriceValue(int priceType) {
		// For example, after setPrice with a price of 12.5, getCurrentPriceValue(5) gives 12.5.
		// Before any price is set it gives 0, the same as a real price of 0.
		GenericPrice p = currentPrices.get(priceType);
		return p == null ? 0 : p.getPrice();
	}

	public Customer getCustomer() {
		return customer;
	}

	public CustomerBudgetDefinition getCustomerBudgetDef() {
		return customerBudgetDef;
	}

	public CustomerCostSpecification getCustomerCostSpecification() {
		return customerCostSpecification;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public long getEANNumber() {
		return EANNumber;
	}

	public String getInvoiceGroupingCode() {
		return invoiceGroupingCode;
	}

	public int getInvoiceMethod() {
		return invoiceMethod;
	}

	public String getRemark() {
		return remark;
	}

	public double getSoilPercentage() {
		return soilPercentage;
	}

	public PersistentObject getTaxGroup() {
		return taxGroup;
	}

	public long getTotalAmountInvoicedClean() {
		return totalAmountInvoicedClean;
	}

	public long getTotalAmountInvoicedSoil() {
		return totalAmountInvoicedSoil;
	}

	public long getTotalWeightClean() {
		return totalWeightClean;
	}

	public long getTotalWeightSoiled() {
		return totalWeightSoiled;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public boolean isReferenceWeighing() {
		return referenceWeighing;
	}

	public boolean isReferenceWeighingSoil() {
		return referenceWeighingSoil;
	}

	public boolean isWeightClean() {
		return weightClean;
	}

	public boolean isWeightSoiled() {
		return weightSoiled;
	}

	public void setBudgetUsage(int budgetUsage) {
		this.budgetUsage = budgetUsage;
	}

	/**
	 * A null price may be stored. The value read back is then 0 and getCurrentPrice gives null.
	 */
	public void setCurrentPrice(int priceType, GenericPrice price) {
		currentPrices.put(priceType, price);
	}

	public void setCurrentDiscount(int priceType, GenericDiscount discount) {
		currentDiscounts.put(priceType, discount);
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setCustomerBudgetDef(CustomerBudgetDefinition customerBudgetDef) {
		this.customerBudgetDef = customerBudgetDef;
	}

	public void setCustomerCostSpecification(CustomerCostSpecification customerCostSpecification) {
		this.customerCostSpecification = customerCostSpecification;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	/** The discount of the category's weight price (type 5). */
	public void setDiscount(GenericDiscount discount) {
		// This writes the type 5 entry, so setDiscount and setCurrentDiscount(5, ...) overwrite
		// each other.
		setCurrentDiscount(5, discount);
	}

	public void setEANNumber(long EANNumber) {
		this.EANNumber = EANNumber;
	}

	public void setInvoiceGroupingCode(String invoiceGroupingCode) {
		this.invoiceGroupingCode = invoiceGroupingCode;
	}

	public void setInvoiceMethod(int invoiceMethod) {
		this.invoiceMethod = invoiceMethod;
	}

	/** The category's weight price (type 5). */
	public void setPrice(GenericPrice price) {
		// This writes the type 5 entry, so setPrice and setCurrentPrice(5, ...) overwrite each
		// other.
		setCurrentPrice(5, price);
	}

	public void setReferenceWeighing(boolean referenceWeighing) {
		this.referenceWeighing = referenceWeighing;
	}

	public void setReferenceWeighingSoil(boolean referenceWeighingSoil) {
		this.referenceWeighingSoil = referenceWeighingSoil;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSoilPercentage(double soilPercentage) {
		this.soilPercentage = soilPercentage;
	}

	public void setTaxGroup(PersistentObject taxGroup) {
		this.taxGroup = taxGroup;
	}

	public void setTotalAmountInvoicedClean(long totalAmountInvoicedClean) {
		this.totalAmountInvoicedClean = totalAmountInvoicedClean;
	}

	public void setTotalAmountInvoicedSoil(long totalAmountInvoicedSoil) {
		this.totalAmountInvoicedSoil = totalAmountInvoicedSoil;
	}

	public void setTotalWeightClean(long totalWeightClean) {
		this.totalWeightClean = totalWeightClean;
	}

	public void setTotalWeightSoiled(long totalWeightSoiled) {
		this.totalWeightSoiled = totalWeightSoiled;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public void setWeightClean(boolean weightClean) {
		this.weightClean = weightClean;
	}

	public void setWeightSoiled(boolean weightSoiled) {
		this.weightSoiled = weightSoiled;
	}

	public void setAllTurnoverGroups(ArrayList allTurnoverGroups) {
		this.allTurnoverGroups = allTurnoverGroups;
	}

	public void setAllWCPCSpecialCharges(ArrayList allWCPCSpecialCharges) {
		this.allWCPCSpecialCharges = allWCPCSpecialCharges;
	}


	/** Whether the weighing category is active for the customer on the date: from its active date up to and including its inactive date (none: open). */
	public boolean isActive(Date date) {
		// compareSQLDates is read by its sign: at least 0 against the active date, at most 0
		// against the inactive date. Without an active date the category is never active. With
		// active 1 January and no inactive date, any date from 1 January on is active.
		return dateActive != null && ABSUtil.compareSQLDates(date, dateActive) >= 0
				&& (dateInactive == null || ABSUtil.compareSQLDates(date, dateInactive) <= 0);
	}

	/** The price found for the price type, null when none was set. */
	public GenericPrice getCurrentPrice(int priceType) {
		// Unlike getCurrentPriceValue, this gives null, so callers can tell a missing price from a
		// price of 0.
		return currentPrices.get(priceType);
	}
}
