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
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;

public class InvoiceParametersForCustomerDTO {

	private Address address;
	private boolean alwaysAttachTaxes;
	private boolean checkFreeOfCharge;
	private Cluster cluster;
	private boolean createMinInvAmountLines;
	private Customer customer;
	private boolean customerChanged;
	private CostCenter defaultCostCenter;
	private ArrayList<PackingNote> deliveryNotes;
	private boolean direct;
	private Date endDate;
	private boolean fromDeliveryNote;
	private BusinessUnit invoiceBU;
	private int invoiceType;
	private PaymentTerms paymentTerms;
	private String route;
	private RouteControl routeControl;
	private RouteStop routeStop;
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

	public void setRoute(String route) {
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


}
