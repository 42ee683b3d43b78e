package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.WeighingCategory;

public class WeighingCategoryPerCustomer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private long EANNumber;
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
	private GenericDiscount discount;
	private java.util.HashMap<Integer, GenericPrice> currentPrices = new java.util.HashMap<>();
	private java.util.HashMap<Integer, GenericDiscount> currentDiscounts = new java.util.HashMap<>();
	private String invoiceGroupingCode;
	private int invoiceMethod;
	private GenericPrice price;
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

	public WeighingCategoryPerCustomer(long p0) {
		super(p0);
	}

	public WeighingCategoryPerCustomer() {
	}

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
		GenericDiscount d = currentDiscounts.get(priceType);
		return d == null ? 0 : d.getDiscount();
	}

	/** The price found for the price type, 0 when none was set. */
	public double getCurrentPriceValue(int priceType) {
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

	public void setBudgetUsage(int p0) {
		this.budgetUsage = p0;
	}

	public void setCurrentPrice(int priceType, GenericPrice price) {
		currentPrices.put(priceType, price);
	}

	public void setCurrentDiscount(int priceType, GenericDiscount discount) {
		currentDiscounts.put(priceType, discount);
	}

	public void setCustomer(Customer p0) {
		this.customer = p0;
	}

	public void setCustomerBudgetDef(CustomerBudgetDefinition p0) {
		this.customerBudgetDef = p0;
	}

	public void setCustomerCostSpecification(CustomerCostSpecification p0) {
		this.customerCostSpecification = p0;
	}

	public void setDateActive(Date p0) {
		this.dateActive = p0;
	}

	public void setDateInactive(Date p0) {
		this.dateInactive = p0;
	}

	public void setDiscount(GenericDiscount p0) {
		this.discount = p0;
	}

	public void setEANNumber(long p0) {
		this.EANNumber = p0;
	}

	public void setInvoiceGroupingCode(String p0) {
		this.invoiceGroupingCode = p0;
	}

	public void setInvoiceMethod(int p0) {
		this.invoiceMethod = p0;
	}

	public void setPrice(GenericPrice p0) {
		this.price = p0;
	}

	public void setReferenceWeighing(boolean p0) {
		this.referenceWeighing = p0;
	}

	public void setReferenceWeighingSoil(boolean p0) {
		this.referenceWeighingSoil = p0;
	}

	public void setRemark(String p0) {
		this.remark = p0;
	}

	public void setSoilPercentage(double p0) {
		this.soilPercentage = p0;
	}

	public void setTaxGroup(PersistentObject p0) {
		this.taxGroup = p0;
	}

	public void setTotalAmountInvoicedClean(long p0) {
		this.totalAmountInvoicedClean = p0;
	}

	public void setTotalAmountInvoicedSoil(long p0) {
		this.totalAmountInvoicedSoil = p0;
	}

	public void setTotalWeightClean(long p0) {
		this.totalWeightClean = p0;
	}

	public void setTotalWeightSoiled(long p0) {
		this.totalWeightSoiled = p0;
	}

	public void setWeighingCategory(WeighingCategory p0) {
		this.weighingCategory = p0;
	}

	public void setWeightClean(boolean p0) {
		this.weightClean = p0;
	}

	public void setWeightSoiled(boolean p0) {
		this.weightSoiled = p0;
	}

	public void setAllTurnoverGroups(ArrayList allTurnoverGroups) {
		this.allTurnoverGroups = allTurnoverGroups;
	}

	public void setAllWCPCSpecialCharges(ArrayList allWCPCSpecialCharges) {
		this.allWCPCSpecialCharges = allWCPCSpecialCharges;
	}

}
