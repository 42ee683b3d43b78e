/*
 * Holds one route transaction as a persistent record of what was done on a route. It links the
 * route control, stop, customer link, product list entry, wearer, wearer inventory, invoice header
 * and line, reason code, type and the device it came from. Beside these it carries approval and
 * processing state and banks of generic slots (numbers, doubles, strings and dates) whose meaning
 * this class leaves to the code that fills and reads them. Nothing here validates or derives a
 * value; each setter overwrites its field.
 */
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

	/**
	 * Approval state is an int status plus when and by which system user id it was approved; a new
	 * transaction has status 0, a null time and user id 0.
	 */
	private int approvalStatus;
	private Timestamp approvalTimestamp;
	private long approvedBySystemUserID;
	/**
	 * The links are plain references, null until set; setting one never touches another, so
	 * keeping invoiceLine consistent with invoiceHeader is the caller's concern.
	 */
	private CustomerLink customerLink;
	/**
	 * A java.sql.Date like dateValue2, so it carries the day without a time.
	 */
	private Date dateValue1;
	/**
	 * doubleValue1 and numberValue1 are declared apart from their numbered siblings below but
	 * belong to the same generic banks.
	 */
	private double doubleValue1;
	/**
	 * importedTimestamp and pdaCreationTimestamp are Timestamps, so unlike the date slots they
	 * keep the time of day.
	 */
	private Timestamp importedTimestamp;
	private InvoiceHeader invoiceHeader;
	private InvoiceLine invoiceLine;
	private MobileDevice mobileDevice;
	private long numberValue1;
	private ProductListPerCustomer plpc;
	/**
	 * An Object, so any error value the caller sets is held as it is; processStatus beside it
	 * starts at 0.
	 */
	private Object processErrorMessage;
	private int processStatus;
	private ReasonCode reasonCode;
	private RouteControl routeControl;
	/**
	 * The RouteTransactionType carries the approveManually_YN flag.
	 */
	private RouteTransactionType routeTransactionType;
	private Stop stop;
	/**
	 * Declared apart from the other string slots but one of them; string slots start null.
	 */
	private String stringValue5;
	private Wearer wearer;
	/**
	 * Number slots 2 to 16 are longs starting at 0, so a stored 0 and a slot never set read the
	 * same.
	 */
	private long numberValue2;
	private long numberValue3;
	private long numberValue4;
	private long numberValue5;
	private long numberValue6;
	private long numberValue7;
	private long numberValue8;
	private long numberValue9;
	private long numberValue10;
	private long numberValue11;
	private long numberValue12;
	private long numberValue13;
	private long numberValue14;
	private long numberValue15;
	private long numberValue16;
	/**
	 * Double slots 2 to 18 start at 0.0 and hold raw doubles with no rounding or unit.
	 */
	private double doubleValue2;
	private double doubleValue3;
	private double doubleValue4;
	private double doubleValue5;
	private double doubleValue6;
	private double doubleValue7;
	private double doubleValue8;
	private double doubleValue9;
	private double doubleValue10;
	private double doubleValue11;
	private double doubleValue12;
	private double doubleValue13;
	private double doubleValue14;
	private double doubleValue15;
	private double doubleValue16;
	private double doubleValue17;
	private double doubleValue18;
	/**
	 * String slots are numbered 1 to 7, with 5 declared above; all start null, so readers must
	 * allow for null.
	 */
	private String stringValue1;
	private String stringValue2;
	private String stringValue3;
	private String stringValue4;
	private String stringValue6;
	private String stringValue7;
	/**
	 * The second date slot, null until set.
	 */
	private Date dateValue2;
	/**
	 * User ids are longs, 0 on a new transaction until set.
	 */
	private long creationSystemUserID;
	private Timestamp pdaCreationTimestamp;
	/**
	 * A long kept apart from the record's own id in PersistentObject; 0 until set.
	 */
	private long deviceTransaction_ID;
	private WearerInventory wearerInventory;

	/**
	 * A new, unsaved transaction gets the id -1, which is passed on to PersistentObject.
	 */
	public RouteTransaction() {
		this(-1L);
	}

	/**
	 * Passes the id on unchanged; no range is checked.
	 */
	public RouteTransaction(long id) {
		super(id);
	}

	/**
	 * Changes only the status; approval time and user are separate setters, so approving means
	 * setting all three.
	 */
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

	/**
	 * Returns the stored reference, null when no invoice is linked.
	 */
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

	/**
	 * Takes any Object; nothing turns it into text here.
	 */
	public void setProcessErrorMessage(Object processErrorMessage) {
		this.processErrorMessage = processErrorMessage;
	}

	/**
	 * Overwrites the status; no transition between values is enforced.
	 */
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

	/**
	 * Changing the type does not reset the slots, so values written under another type stay until
	 * overwritten.
	 */
	public void setRouteTransactionType(RouteTransactionType routeTransactionType) {
		this.routeTransactionType = routeTransactionType;
	}

	/**
	 * The stop is stored on its own; nothing ties it to the route control's route.
	 */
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

	/**
	 * Nothing checks that the wearer inventory belongs to the wearer set above.
	 */
	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	public int getApprovalStatus() {
		return approvalStatus;
	}

	/**
	 * setDoubleValue1 and setNumberValue1 also sit apart from the other slot setters and write
	 * slot 1 only.
	 */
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

	public long getNumberValue2() {
		return numberValue2;
	}

	public void setNumberValue2(long numberValue2) {
		this.numberValue2 = numberValue2;
	}

	public long getNumberValue3() {
		return numberValue3;
	}

	public void setNumberValue3(long numberValue3) {
		this.numberValue3 = numberValue3;
	}

	public long getNumberValue4() {
		return numberValue4;
	}

	public void setNumberValue4(long numberValue4) {
		this.numberValue4 = numberValue4;
	}

	public long getNumberValue5() {
		return numberValue5;
	}

	public void setNumberValue5(long numberValue5) {
		this.numberValue5 = numberValue5;
	}

	public long getNumberValue6() {
		return numberValue6;
	}

	public void setNumberValue6(long numberValue6) {
		this.numberValue6 = numberValue6;
	}

	public long getNumberValue7() {
		return numberValue7;
	}

	public void setNumberValue7(long numberValue7) {
		this.numberValue7 = numberValue7;
	}

	public long getNumberValue8() {
		return numberValue8;
	}

	public void setNumberValue8(long numberValue8) {
		this.numberValue8 = numberValue8;
	}

	public long getNumberValue9() {
		return numberValue9;
	}

	public void setNumberValue9(long numberValue9) {
		this.numberValue9 = numberValue9;
	}

	public long getNumberValue10() {
		return numberValue10;
	}

	public void setNumberValue10(long numberValue10) {
		this.numberValue10 = numberValue10;
	}

	public long getNumberValue11() {
		return numberValue11;
	}

	public void setNumberValue11(long numberValue11) {
		this.numberValue11 = numberValue11;
	}

	public long getNumberValue12() {
		return numberValue12;
	}

	public void setNumberValue12(long numberValue12) {
		this.numberValue12 = numberValue12;
	}

	public long getNumberValue13() {
		return numberValue13;
	}

	public void setNumberValue13(long numberValue13) {
		this.numberValue13 = numberValue13;
	}

	public long getNumberValue14() {
		return numberValue14;
	}

	public void setNumberValue14(long numberValue14) {
		this.numberValue14 = numberValue14;
	}

	public long getNumberValue15() {
		return numberValue15;
	}

	public void setNumberValue15(long numberValue15) {
		this.numberValue15 = numberValue15;
	}

	public long getNumberValue16() {
		return numberValue16;
	}

	public void setNumberValue16(long numberValue16) {
		this.numberValue16 = numberValue16;
	}

	public double getDoubleValue2() {
		return doubleValue2;
	}

	public void setDoubleValue2(double doubleValue2) {
		this.doubleValue2 = doubleValue2;
	}

	public double getDoubleValue3() {
		return doubleValue3;
	}

	public void setDoubleValue3(double doubleValue3) {
		this.doubleValue3 = doubleValue3;
	}

	public double getDoubleValue4() {
		return doubleValue4;
	}

	public void setDoubleValue4(double doubleValue4) {
		this.doubleValue4 = doubleValue4;
	}

	public double getDoubleValue5() {
		return doubleValue5;
	}

	public void setDoubleValue5(double doubleValue5) {
		this.doubleValue5 = doubleValue5;
	}

	public double getDoubleValue6() {
		return doubleValue6;
	}

	public void setDoubleValue6(double doubleValue6) {
		this.doubleValue6 = doubleValue6;
	}

	public double getDoubleValue7() {
		return doubleValue7;
	}

	public void setDoubleValue7(double doubleValue7) {
		this.doubleValue7 = doubleValue7;
	}

	public double getDoubleValue8() {
		return doubleValue8;
	}

	public void setDoubleValue8(double doubleValue8) {
		this.doubleValue8 = doubleValue8;
	}

	public double getDoubleValue9() {
		return doubleValue9;
	}

	public void setDoubleValue9(double doubleValue9) {
		this.doubleValue9 = doubleValue9;
	}

	public double getDoubleValue10() {
		return doubleValue10;
	}

	public void setDoubleValue10(double doubleValue10) {
		this.doubleValue10 = doubleValue10;
	}

	public double getDoubleValue11() {
		return doubleValue11;
	}

	public void setDoubleValue11(double doubleValue11) {
		this.doubleValue11 = doubleValue11;
	}

	public double getDoubleValue12() {
		return doubleValue12;
	}

	public void setDoubleValue12(double doubleValue12) {
		this.doubleValue12 = doubleValue12;
	}

	public double getDoubleValue13() {
		return doubleValue13;
	}

	public void setDoubleValue13(double doubleValue13) {
		this.doubleValue13 = doubleValue13;
	}

	public double getDoubleValue14() {
		return doubleValue14;
	}

	public void setDoubleValue14(double doubleValue14) {
		this.doubleValue14 = doubleValue14;
	}

	public double getDoubleValue15() {
		return doubleValue15;
	}

	public void setDoubleValue15(double doubleValue15) {
		this.doubleValue15 = doubleValue15;
	}

	public double getDoubleValue16() {
		return doubleValue16;
	}

	public void setDoubleValue16(double doubleValue16) {
		this.doubleValue16 = doubleValue16;
	}

	public double getDoubleValue17() {
		return doubleValue17;
	}

	public void setDoubleValue17(double doubleValue17) {
		this.doubleValue17 = doubleValue17;
	}

	public double getDoubleValue18() {
		return doubleValue18;
	}

	public void setDoubleValue18(double doubleValue18) {
		this.doubleValue18 = doubleValue18;
	}

	public String getStringValue1() {
		return stringValue1;
	}

	public void setStringValue1(String stringValue1) {
		this.stringValue1 = stringValue1;
	}

	public String getStringValue2() {
		return stringValue2;
	}

	public void setStringValue2(String stringValue2) {
		this.stringValue2 = stringValue2;
	}

	public String getStringValue3() {
		return stringValue3;
	}

	public void setStringValue3(String stringValue3) {
		this.stringValue3 = stringValue3;
	}

	public String getStringValue4() {
		return stringValue4;
	}

	public void setStringValue4(String stringValue4) {
		this.stringValue4 = stringValue4;
	}

	public String getStringValue6() {
		return stringValue6;
	}

	public void setStringValue6(String stringValue6) {
		this.stringValue6 = stringValue6;
	}

	public String getStringValue7() {
		return stringValue7;
	}

	public void setStringValue7(String stringValue7) {
		this.stringValue7 = stringValue7;
	}

	public Date getDateValue2() {
		return dateValue2;
	}

	/**
	 * Passing null clears the second date slot.
	 */
	public void setDateValue2(Date dateValue2) {
		this.dateValue2 = dateValue2;
	}

	public long getCreationSystemUserID() {
		return creationSystemUserID;
	}

	public void setCreationSystemUserID(long creationSystemUserID) {
		this.creationSystemUserID = creationSystemUserID;
	}

	public Timestamp getPdaCreationTimestamp() {
		return pdaCreationTimestamp;
	}

	/**
	 * The Timestamp reference is stored as given, so a later change to that object also shows
	 * here.
	 */
	public void setPdaCreationTimestamp(Timestamp pdaCreationTimestamp) {
		this.pdaCreationTimestamp = pdaCreationTimestamp;
	}

	public long getDeviceTransaction_ID() {
		return deviceTransaction_ID;
	}

	public void setDeviceTransaction_ID(long deviceTransaction_ID) {
		this.deviceTransaction_ID = deviceTransaction_ID;
	}

	/**
	 * Returns the line as set, not looked up from invoiceHeader.
	 */
	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}
}
