package obvatia.dto.invgen;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Cluster;
import obvatia.bl.plant.BusinessUnit;

import java.sql.Date;

public class InvoiceParametersForPeriodicalInvoiceDTO extends InvoiceParametersForGlobalUseDTO {

	private static final long serialVersionUID = 1L;

	private boolean allClients;
	private boolean calledFromCreateCorrectionInvoice;
	private Cluster cluster;
	private Date cutOffDate;
	private Date fromDate;
	private Date fromDateInAdvance;
	private boolean fromInAdvanceToInArrear;
	private BusinessUnit invoiceBU;
	private InvoiceFrequency invoiceFrequency;
	private boolean isAllClients;
	private boolean isAllCustomers;
	private boolean isCalledFromCreateCorrectionInvoice;
	private boolean isCloseActivitiesForPeriod;
	private boolean isDirectInvoiceAllServices;
	private boolean isFromInAdvanceToInArrear;
	private boolean isGenerateCreditInvoice;
	private boolean isGenerateRevenueInvoices;
	private boolean isOnlyGenerateCorectionInv;
	private boolean isRunFromInvoiceJob;
	private boolean isSimulationJob;
	private int maxClientNo;
	private long maxCustomerNo;
	private int minClientNo;
	private long minCustomerNo;
	private boolean onlySales;
	private boolean pwbClients;
	private boolean pwbCustomers;
	private int pwbSelection;
	private boolean tgForecastGen;
	private Date toDate;
	private Date toDateInAdvance;

	public Cluster getCluster() {
		return cluster;
	}

	public Date getCutOffDate() {
		return cutOffDate;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public Date getFromDateInAdvance() {
		return fromDateInAdvance;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}


	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public int getMaxClientNo() {
		return maxClientNo;
	}

	public long getMaxCustomerNo() {
		return maxCustomerNo;
	}

	public int getMinClientNo() {
		return minClientNo;
	}

	public long getMinCustomerNo() {
		return minCustomerNo;
	}

	public int getPwbSelection() {
		return pwbSelection;
	}

	public Date getToDate() {
		return toDate;
	}

	public Date getToDateInAdvance() {
		return toDateInAdvance;
	}

	public boolean isAllClients() {
		return isAllClients;
	}

	public boolean isAllCustomers() {
		return isAllCustomers;
	}

	public boolean isCalledFromCreateCorrectionInvoice() {
		return isCalledFromCreateCorrectionInvoice;
	}

	public boolean isCloseActivitiesForPeriod() {
		return isCloseActivitiesForPeriod;
	}

	public boolean isDirectInvoiceAllServices() {
		return isDirectInvoiceAllServices;
	}

	public boolean isFromInAdvanceToInArrear() {
		return isFromInAdvanceToInArrear;
	}

	public boolean isGenerateCreditInvoice() {
		return isGenerateCreditInvoice;
	}

	public boolean isGenerateRevenueInvoices() {
		return isGenerateRevenueInvoices;
	}

	public boolean isOnlyGenerateCorectionInv() {
		return isOnlyGenerateCorectionInv;
	}

	public boolean isOnlySales() {
		return onlySales;
	}

	public boolean isPwbClients() {
		return pwbClients;
	}

	public boolean isPwbCustomers() {
		return pwbCustomers;
	}

	public boolean isRunFromInvoiceJob() {
		return isRunFromInvoiceJob;
	}

	public boolean isSimulationJob() {
		return isSimulationJob;
	}

	public boolean isTgForecastGen() {
		return tgForecastGen;
	}

	public void setAllClients(boolean allClients) {
		this.allClients = allClients;
	}

	public void setCalledFromCreateCorrectionInvoice(boolean calledFromCreateCorrectionInvoice) {
		this.calledFromCreateCorrectionInvoice = calledFromCreateCorrectionInvoice;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	public void setCutOffDate(Date cutOffDate) {
		this.cutOffDate = cutOffDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public void setFromDateInAdvance(Date fromDateInAdvance) {
		this.fromDateInAdvance = fromDateInAdvance;
	}

	public void setFromInAdvanceToInArrear(boolean fromInAdvanceToInArrear) {
		this.fromInAdvanceToInArrear = fromInAdvanceToInArrear;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}


	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public void setMaxClientNo(int maxClientNo) {
		this.maxClientNo = maxClientNo;
	}

	public void setMaxCustomerNo(long maxCustomerNo) {
		this.maxCustomerNo = maxCustomerNo;
	}

	public void setMinClientNo(int minClientNo) {
		this.minClientNo = minClientNo;
	}

	public void setMinCustomerNo(long minCustomerNo) {
		this.minCustomerNo = minCustomerNo;
	}

	public void setOnlySales(boolean onlySales) {
		this.onlySales = onlySales;
	}


	public void setPwbClients(boolean pwbClients) {
		this.pwbClients = pwbClients;
	}

	public void setPwbCustomers(boolean pwbCustomers) {
		this.pwbCustomers = pwbCustomers;
	}

	public void setPwbSelection(int pwbSelection) {
		this.pwbSelection = pwbSelection;
	}

	public void setTgForecastGen(boolean tgForecastGen) {
		this.tgForecastGen = tgForecastGen;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public void setToDateInAdvance(Date toDateInAdvance) {
		this.toDateInAdvance = toDateInAdvance;
	}

	/** The date of the down payments that a down payment run invoices. */
	private Date downPaymentsDate;

	public Date getDownPaymentsDate() {
		return downPaymentsDate;
	}

	public void setDownPaymentsDate(Date downPaymentsDate) {
		this.downPaymentsDate = downPaymentsDate;
	}
}
