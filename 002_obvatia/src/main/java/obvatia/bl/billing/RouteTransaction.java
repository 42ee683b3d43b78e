package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;

public class RouteTransaction extends PersistentObject {

	private int approvalStatus;
	private Timestamp approvalTimestamp;
	private long approvedBySystemUserID;
	private CustomerLink customerLink;
	private Date dateValue1;
	private double doubleValue1;
	private Timestamp importedTimestamp;
	private InvoiceHeader invoiceHeader;
	private InvoiceLine invoiceLine;
	private MobileDevice mobileDevice;
	private long numberValue1;
	private ProductListPerCustomer plpc;
	private Object processErrorMessage;
	private int processStatus;
	private ReasonCode reasonCode;
	private RouteControl routeControl;
	private RouteTransactionType routeTransactionType;
	private Stop stop;
	private String stringValue5;
	private Wearer wearer;
	private WearerInventory wearerInventory;

	public RouteTransaction() {
		this(-1L);
	}

	public RouteTransaction(long id) {
		super(id);
	}

	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public void setApprovalTimestamp(Timestamp approvalTimestamp) {
		this.approvalTimestamp = approvalTimestamp;
	}

	public void setApprovedBySystemUserID(long approvedBySystemUserID) {
		this.approvedBySystemUserID = approvedBySystemUserID;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public void setDateValue1(Date dateValue1) {
		this.dateValue1 = dateValue1;
	}

	public double getDoubleValue1() {
		return doubleValue1;
	}

	public void setImportedTimestamp(Timestamp importedTimestamp) {
		this.importedTimestamp = importedTimestamp;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public void setMobileDevice(MobileDevice mobileDevice) {
		this.mobileDevice = mobileDevice;
	}

	public long getNumberValue1() {
		return numberValue1;
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public void setProcessErrorMessage(Object processErrorMessage) {
		this.processErrorMessage = processErrorMessage;
	}

	public void setProcessStatus(int processStatus) {
		this.processStatus = processStatus;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public RouteTransactionType getRouteTransactionType() {
		return routeTransactionType;
	}

	public void setRouteTransactionType(RouteTransactionType routeTransactionType) {
		this.routeTransactionType = routeTransactionType;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public String getStringValue5() {
		return stringValue5;
	}

	public void setStringValue5(String stringValue5) {
		this.stringValue5 = stringValue5;
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	public int getApprovalStatus() {
		return approvalStatus;
	}

	public void setDoubleValue1(double doubleValue1) {
		this.doubleValue1 = doubleValue1;
	}

	public void setNumberValue1(long numberValue1) {
		this.numberValue1 = numberValue1;
	}

	public int getProcessStatus() {
		return processStatus;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public Stop getStop() {
		return stop;
	}
}
