/*
 * Collects a customer's contract settings for a compliancy check: billing and statement rules,
 * finance charges, pricing and loss charges, budget protection and image care, plus flags naming
 * groups of settings. Every field has a setter, but only the ID, name, number and the six group
 * flags can be read back through getters. Each setter stores its value as given, with no checks
 * and no link between fields, so the object holds exactly what its caller put in.
 */
package obvatia.dto.contract;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.PaymentTerms;

public class DTOCustomerContractCompliancy implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ID;
	private boolean allowAutomaticSales;
	private boolean attachInvoiceCopies;
	private boolean billingGroup;
	private boolean budgetProtectionGroup;
	private boolean chargeLossForPoolItems;
	/**
	 * A count of days as an int, like financialChargeDays; both are 0 until set, and negatives are
	 * accepted.
	 */
	private int chargeLossForUniquePoolDays;
	/**
	 * The invoice comment object and the invoiceCustomerBillingComment flag are set apart, so
	 * setting one never changes the other; the same holds for the statement pair.
	 */
	private CustomerBillingComment commentOnInvoice;
	private CustomerBillingComment commentOnStatement;
	private boolean customGarmentCharge;
	private boolean customerBillingInfo;
	private CustomerBudgetProtection customerBudgetProtection;
	/**
	 * A raw list, so its element type is not checked; setCustomerPrepChargePrices keeps the
	 * caller's list itself, so later changes to that list show here.
	 */
	private ArrayList customerPrepChargePrices;
	private int customerRelated;
	private Date endDateCustomerContract;
	private int financialChargeDays;
	private boolean imageCareProtectionGroup;
	private boolean internetOrdering;
	private boolean invoiceCustomerBillingComment;
	/**
	 * Declared Object, as are sendStatement and statementFrequency, so any value is accepted and a
	 * reader must know its type to cast it.
	 */
	private Object invoiceFrequency;
	private boolean logisticsgGroup;
	/**
	 * A double, so the amount carries binary floating-point rounding.
	 */
	private double minimumInvoiceAmount;
	private boolean miscellaneousGroup;
	private String name;
	private long number;
	private PaymentTerms paymentTerms;
	/**
	 * Set independently of budgetProtectionGroup and imageCareProtectionGroup; no setter keeps
	 * these pairs of flags in step.
	 */
	private boolean plpcBudgetProtectionField;
	private boolean plpcImageCareField;
	private boolean pricingGroup;
	private int putFinanceChargeOn;
	private Object sendStatement;
	/**
	 * The email and fax flags are independent, so both or neither may be true.
	 */
	private boolean sendStatementByEmail;
	private boolean sendStatementByFax;
	private boolean soilCount;
	private boolean splitInvoicesPerActivity;
	/**
	 * Start and end are stored as given, with no order between them enforced; either may be null.
	 */
	private Date startDateCustomerContract;
	private boolean statementCustomerBillingComment;
	private Object statementFrequency;
	private boolean statementPerCustomer;
	private long systemUserID;
	/**
	 * Null until setTimestamp is called.
	 */
	private Timestamp timestamp;
	private boolean useProdSizeSurchargePricing;

	/**
	 * Returns 0 until setID is called, since long fields default to 0.
	 */
	public long getID() {
		return ID;
	}

	/** Whether the customer keeps to the contract's pricing group: the value setPricingGroup gives. */
	public boolean isPricingGroupCompliant() {
		return pricingGroup;
	}

	public void setAllowAutomaticSales(boolean allowAutomaticSales) {
		this.allowAutomaticSales = allowAutomaticSales;
	}

	public void setAttachInvoiceCopies(boolean attachInvoiceCopies) {
		this.attachInvoiceCopies = attachInvoiceCopies;
	}

	public void setBillingGroup(boolean billingGroup) {
		this.billingGroup = billingGroup;
	}

	public void setBudgetProtectionGroup(boolean budgetProtectionGroup) {
		this.budgetProtectionGroup = budgetProtectionGroup;
	}

	public void setChargeLossForPoolItems(boolean chargeLossForPoolItems) {
		this.chargeLossForPoolItems = chargeLossForPoolItems;
	}

	public void setChargeLossForUniquePoolDays(int chargeLossForUniquePoolDays) {
		this.chargeLossForUniquePoolDays = chargeLossForUniquePoolDays;
	}

	public void setCommentOnInvoice(CustomerBillingComment commentOnInvoice) {
		this.commentOnInvoice = commentOnInvoice;
	}

	public void setCommentOnStatement(CustomerBillingComment commentOnStatement) {
		this.commentOnStatement = commentOnStatement;
	}

	public void setCustomGarmentCharge(boolean customGarmentCharge) {
		this.customGarmentCharge = customGarmentCharge;
	}

	public void setCustomerBillingInfo(boolean customerBillingInfo) {
		this.customerBillingInfo = customerBillingInfo;
	}

	public void setCustomerBudgetProtection(CustomerBudgetProtection customerBudgetProtection) {
		this.customerBudgetProtection = customerBudgetProtection;
	}

	public void setCustomerPrepChargePrices(ArrayList customerPrepChargePrices) {
		this.customerPrepChargePrices = customerPrepChargePrices;
	}

	public void setCustomerRelated(int customerRelated) {
		this.customerRelated = customerRelated;
	}

	public void setEndDateCustomerContract(Date endDateCustomerContract) {
		this.endDateCustomerContract = endDateCustomerContract;
	}

	public void setFinancialChargeDays(int financialChargeDays) {
		this.financialChargeDays = financialChargeDays;
	}

	/**
	 * The parameter id writes the field ID; the two names differ only in case.
	 */
	public void setID(long id) {
		this.ID = id;
	}

	public void setImageCareProtectionGroup(boolean imageCareProtectionGroup) {
		this.imageCareProtectionGroup = imageCareProtectionGroup;
	}

	public void setInternetOrdering(boolean internetOrdering) {
		this.internetOrdering = internetOrdering;
	}

	public void setInvoiceCustomerBillingComment(boolean invoiceCustomerBillingComment) {
		this.invoiceCustomerBillingComment = invoiceCustomerBillingComment;
	}

	public void setInvoiceFrequency(Object invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public void setLogisticsgGroup(boolean logisticsgGroup) {
		this.logisticsgGroup = logisticsgGroup;
	}

	public void setMinimumInvoiceAmount(double minimumInvoiceAmount) {
		this.minimumInvoiceAmount = minimumInvoiceAmount;
	}

	public void setMiscellaneousGroup(boolean miscellaneousGroup) {
		this.miscellaneousGroup = miscellaneousGroup;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public void setPlpcBudgetProtectionField(boolean plpcBudgetProtectionField) {
		this.plpcBudgetProtectionField = plpcBudgetProtectionField;
	}

	public void setPlpcImageCareField(boolean plpcImageCareField) {
		this.plpcImageCareField = plpcImageCareField;
	}

	public void setPricingGroup(boolean pricingGroup) {
		this.pricingGroup = pricingGroup;
	}

	/**
	 * Takes the value under the name selectedValue and stores it unchanged in putFinanceChargeOn,
	 * with no range checked.
	 */
	public void setPutFinanceChargeOn(int selectedValue) {
		this.putFinanceChargeOn = selectedValue;
	}

	public void setSendStatement(Object sendStatement) {
		this.sendStatement = sendStatement;
	}

	public void setSendStatementByEmail(boolean sendStatementByEmail) {
		this.sendStatementByEmail = sendStatementByEmail;
	}

	public void setSendStatementByFax(boolean sendStatementByFax) {
		this.sendStatementByFax = sendStatementByFax;
	}

	public void setSoilCount(boolean soilCount) {
		this.soilCount = soilCount;
	}

	public void setSplitInvoicesPerActivity(boolean splitInvoicesPerActivity) {
		this.splitInvoicesPerActivity = splitInvoicesPerActivity;
	}

	public void setStartDateCustomerContract(Date startDateCustomerContract) {
		this.startDateCustomerContract = startDateCustomerContract;
	}

	public void setStatementCustomerBillingComment(boolean statementCustomerBillingComment) {
		this.statementCustomerBillingComment = statementCustomerBillingComment;
	}

	public void setStatementFrequency(Object statementFrequency) {
		this.statementFrequency = statementFrequency;
	}

	public void setStatementPerCustomer(boolean statementPerCustomer) {
		this.statementPerCustomer = statementPerCustomer;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public void setUseProdSizeSurchargePricing(boolean useProdSizeSurchargePricing) {
		this.useProdSizeSurchargePricing = useProdSizeSurchargePricing;
	}

	/**
	 * The group getters return their flags exactly as set; on a new object all six are false.
	 */
	public boolean isBillingGroup() {
		return billingGroup;
	}

	/**
	 * Reads the same field as isPricingGroupCompliant, so the two always return the same value.
	 */
	public boolean isPricingGroup() {
		return pricingGroup;
	}

	public boolean isLogisticsgGroup() {
		return logisticsgGroup;
	}

	public boolean isMiscellaneousGroup() {
		return miscellaneousGroup;
	}

	public boolean isBudgetProtectionGroup() {
		return budgetProtectionGroup;
	}

	public boolean isImageCareProtectionGroup() {
		return imageCareProtectionGroup;
	}

	/**
	 * 0 on a new object, like every unset long field here.
	 */
	public long getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

}
