/*
 * Holds the settings for invoicing one customer in a run: the customer and whether it changed, the
 * invoice business unit, type, date and period, the delivery notes or work orders to bill, cost
 * centre, payment terms, address, route data and several flags.
 * AbstractCustomerInvoiceGenerator.doGenerate keeps the instance as its parameters, takes the
 * customer and invoice date from it and passes it on to header creation and saving. Line
 * generators reach it through getParam(). Every accessor only stores or returns a reference, so
 * lists set here stay shared with the caller. Anything never set reads as false, 0 or null.
 */
package obvatia.bl.invgen;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.line.rent.InvoiceLineRentInvoiceEntities;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;

public class InvoiceParametersForCustomerDTO {

	/**
	 * Raw list with no declared element type: readers cast its elements, so a wrong element shows
	 * up only as a ClassCastException where it is read.
	 */
	private ArrayList cdnHeaders;
	private long clientCategoryID;
	/**
	 * doGenerate passes this date to validateCustomerAndLogInfo for the customer being invoiced.
	 */
	private Date invoiceDate;
	private ArrayList wcpcLines;
	private boolean sampleInvoice;
	private boolean createSpecialChargeLines;
	private String extraName1;
	private String extraName2;
	private int noOfDeliveries;
	private boolean param1Boolean;
	private InvoiceLineRentInvoiceEntities iLR_InvoiceEntities;
	private Address address;
	private boolean alwaysAttachTaxes;
	private boolean checkFreeOfCharge;
	private Cluster cluster;
	private boolean createMinInvAmountLines;
	/**
	 * Read once by doGenerate at the start of each call, so changing it afterwards does not change
	 * the customer already validated and passed to header creation.
	 */
	private Customer customer;
	/**
	 * When handed to checkNotProcessedNotes, false makes that method return at once without
	 * reading any delivery notes.
	 */
	private boolean customerChanged;
	private CostCenter defaultCostCenter;
	/**
	 * Typed as PackingNote here, unlike the raw delivery note list of
	 * InvoiceParametersForDirectInvoiceEUDTO.
	 */
	private ArrayList<PackingNote> deliveryNotes;
	private boolean direct;
	/**
	 * When the period is handed to checkNotProcessedNotes, a null end date leaves the period open
	 * at the end, and notes dated on the end date itself still count.
	 */
	private Date endDate;
	private boolean fromDeliveryNote;
	/**
	 * When handed to checkNotProcessedNotes, a null unit makes it ask for outstanding notes with
	 * business unit ID -1.
	 */
	private BusinessUnit invoiceBU;
	private int invoiceType;
	private PaymentTerms paymentTerms;
	private Route route;
	private RouteControl routeControl;
	private RouteStop routeStop;
	/**
	 * A null start date likewise leaves the period open at the start, and notes on the start date
	 * count.
	 */
	private Date startDate;
	private Stop stop;
	private ArrayList<WorkOrder> workOrders;

	public void setAddress(Address address) {
		this.address = address;
	}

	public void setAlwaysAttachTaxes(boolean alwaysAttachTaxes) {
		this.alwaysAttachTaxes = alwaysAttachTaxes;
	}

	public void setCheckFreeOfCharge(boolean checkFreeOfCharge) {
		this.checkFreeOfCharge = checkFreeOfCharge;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	public void setCreateMinInvAmountLines(boolean createMinInvAmountLines) {
		this.createMinInvAmountLines = createMinInvAmountLines;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isCustomerChanged() {
		return customerChanged;
	}

	public void setCustomerChanged(boolean customerChanged) {
		this.customerChanged = customerChanged;
	}

	public void setDefaultCostCenter(CostCenter defaultCostCenter) {
		this.defaultCostCenter = defaultCostCenter;
	}

	public void setDeliveryNotes(ArrayList<PackingNote> deliveryNotes) {
		this.deliveryNotes = deliveryNotes;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setFromDeliveryNote(boolean fromDeliveryNote) {
		this.fromDeliveryNote = fromDeliveryNote;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public int getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public ArrayList<WorkOrder> getWorkOrders() {
		return workOrders;
	}



	public ArrayList getCdnHeaders() {
		return cdnHeaders;
	}

	public long getClientCategoryID() {
		return clientCategoryID;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public ArrayList getWcpcLines() {
		return wcpcLines;
	}

	public boolean isCheckFreeOfCharge() {
		return checkFreeOfCharge;
	}

	public boolean isDirect() {
		return direct;
	}

	public boolean isFromDeliveryNote() {
		return fromDeliveryNote;
	}

	public ArrayList<PackingNote> getDeliveryNotes() {
		return deliveryNotes;
	}

	public boolean isSampleInvoice() {
		return sampleInvoice;
	}

	public void setSampleInvoice(boolean sampleInvoice) {
		this.sampleInvoice = sampleInvoice;
	}

	public void setCreateSpecialChargeLines(boolean createSpecialChargeLines) {
		this.createSpecialChargeLines = createSpecialChargeLines;
	}

	public boolean isCreateSpecialChargeLines() {
		return createSpecialChargeLines;
	}

	public void setExtraName1(String extraName1) {
		this.extraName1 = extraName1;
	}

	public void setExtraName2(String extraName2) {
		this.extraName2 = extraName2;
	}

	public String getExtraName1() {
		return extraName1;
	}

	public String getExtraName2() {
		return extraName2;
	}

	public void setNoOfDeliveries(int noOfDeliveries) {
		this.noOfDeliveries = noOfDeliveries;
	}

	public int getNoOfDeliveries() {
		return noOfDeliveries;
	}

	public void setParam1Boolean(boolean param1Boolean) {
		this.param1Boolean = param1Boolean;
	}

	public boolean isParam1Boolean() {
		return param1Boolean;
	}

	public InvoiceLineRentInvoiceEntities getiLR_InvoiceEntities() {
		return iLR_InvoiceEntities;
	}

	public void setiLR_InvoiceEntities(InvoiceLineRentInvoiceEntities iLR_InvoiceEntities) {
		this.iLR_InvoiceEntities = iLR_InvoiceEntities;
	}

	/**
	 * Stores the caller's list itself, so work orders added to it later are seen through
	 * getWorkOrders.
	 */
	public void setWorkOrders(ArrayList<WorkOrder> workOrders) {
		this.workOrders = workOrders;
	}

	public Address getAddress() {
		return address;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public CostCenter getDefaultCostCenter() {
		return defaultCostCenter;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public Stop getStop() {
		return stop;
	}
}
