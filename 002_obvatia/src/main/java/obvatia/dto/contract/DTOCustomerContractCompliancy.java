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
	private int chargeLossForUniquePoolDays;
	private CustomerBillingComment commentOnInvoice;
	private CustomerBillingComment commentOnStatement;
	private boolean customGarmentCharge;
	private boolean customerBillingInfo;
	private CustomerBudgetProtection customerBudgetProtection;
	private ArrayList customerPrepChargePrices;
	private int customerRelated;
	private Date endDateCustomerContract;
	private int financialChargeDays;
	private boolean imageCareProtectionGroup;
	private boolean internetOrdering;
	private boolean invoiceCustomerBillingComment;
	private Object invoiceFrequency;
	private boolean logisticsgGroup;
	private double minimumInvoiceAmount;
	private boolean miscellaneousGroup;
	private String name;
	private long number;
	private PaymentTerms paymentTerms;
	private boolean plpcBudgetProtectionField;
	private boolean plpcImageCareField;
	private boolean pricingGroup;
	private boolean pricingGroupCompliant;
	private int putFinanceChargeOn;
	private Object sendStatement;
	private boolean sendStatementByEmail;
	private boolean sendStatementByFax;
	private boolean soilCount;
	private boolean splitInvoicesPerActivity;
	private Date startDateCustomerContract;
	private boolean statementCustomerBillingComment;
	private Object statementFrequency;
	private boolean statementPerCustomer;
	private long systemUserID;
	private Timestamp timestamp;
	private boolean useProdSizeSurchargePricing;

	public long getID() {
		return ID;
	}

	public boolean isPricingGroupCompliant() {
		return pricingGroupCompliant;
	}

	public void setAllowAutomaticSales(boolean p0) {
		this.allowAutomaticSales = p0;
	}

	public void setAttachInvoiceCopies(boolean p0) {
		this.attachInvoiceCopies = p0;
	}

	public void setBillingGroup(boolean p0) {
		this.billingGroup = p0;
	}

	public void setBudgetProtectionGroup(boolean p0) {
		this.budgetProtectionGroup = p0;
	}

	public void setChargeLossForPoolItems(boolean p0) {
		this.chargeLossForPoolItems = p0;
	}

	public void setChargeLossForUniquePoolDays(int p0) {
		this.chargeLossForUniquePoolDays = p0;
	}

	public void setCommentOnInvoice(CustomerBillingComment p0) {
		this.commentOnInvoice = p0;
	}

	public void setCommentOnStatement(CustomerBillingComment p0) {
		this.commentOnStatement = p0;
	}

	public void setCustomGarmentCharge(boolean p0) {
		this.customGarmentCharge = p0;
	}

	public void setCustomerBillingInfo(boolean p0) {
		this.customerBillingInfo = p0;
	}

	public void setCustomerBudgetProtection(CustomerBudgetProtection p0) {
		this.customerBudgetProtection = p0;
	}

	public void setCustomerPrepChargePrices(ArrayList p0) {
		this.customerPrepChargePrices = p0;
	}

	public void setCustomerRelated(int p0) {
		this.customerRelated = p0;
	}

	public void setEndDateCustomerContract(Date p0) {
		this.endDateCustomerContract = p0;
	}

	public void setFinancialChargeDays(int p0) {
		this.financialChargeDays = p0;
	}

	public void setID(long p0) {
		this.ID = p0;
	}

	public void setImageCareProtectionGroup(boolean p0) {
		this.imageCareProtectionGroup = p0;
	}

	public void setInternetOrdering(boolean p0) {
		this.internetOrdering = p0;
	}

	public void setInvoiceCustomerBillingComment(boolean p0) {
		this.invoiceCustomerBillingComment = p0;
	}

	public void setInvoiceFrequency(Object p0) {
		this.invoiceFrequency = p0;
	}

	public void setLogisticsgGroup(boolean p0) {
		this.logisticsgGroup = p0;
	}

	public void setMinimumInvoiceAmount(double p0) {
		this.minimumInvoiceAmount = p0;
	}

	public void setMiscellaneousGroup(boolean p0) {
		this.miscellaneousGroup = p0;
	}

	public void setName(String p0) {
		this.name = p0;
	}

	public void setNumber(long p0) {
		this.number = p0;
	}

	public void setPaymentTerms(PaymentTerms p0) {
		this.paymentTerms = p0;
	}

	public void setPlpcBudgetProtectionField(boolean p0) {
		this.plpcBudgetProtectionField = p0;
	}

	public void setPlpcImageCareField(boolean p0) {
		this.plpcImageCareField = p0;
	}

	public void setPricingGroup(boolean p0) {
		this.pricingGroup = p0;
	}

	public void setPutFinanceChargeOn(int p0) {
		this.putFinanceChargeOn = p0;
	}

	public void setSendStatement(Object p0) {
		this.sendStatement = p0;
	}

	public void setSendStatementByEmail(boolean p0) {
		this.sendStatementByEmail = p0;
	}

	public void setSendStatementByFax(boolean p0) {
		this.sendStatementByFax = p0;
	}

	public void setSoilCount(boolean p0) {
		this.soilCount = p0;
	}

	public void setSplitInvoicesPerActivity(boolean p0) {
		this.splitInvoicesPerActivity = p0;
	}

	public void setStartDateCustomerContract(Date p0) {
		this.startDateCustomerContract = p0;
	}

	public void setStatementCustomerBillingComment(boolean p0) {
		this.statementCustomerBillingComment = p0;
	}

	public void setStatementFrequency(Object p0) {
		this.statementFrequency = p0;
	}

	public void setStatementPerCustomer(boolean p0) {
		this.statementPerCustomer = p0;
	}

	public void setSystemUserID(long p0) {
		this.systemUserID = p0;
	}

	public void setTimestamp(Timestamp p0) {
		this.timestamp = p0;
	}

	public void setUseProdSizeSurchargePricing(boolean p0) {
		this.useProdSizeSurchargePricing = p0;
	}

}
