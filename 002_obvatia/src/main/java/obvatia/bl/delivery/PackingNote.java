/*
 * A serializable persistent packing note: its customer, delivery and distribution points, route,
 * stop, dates and numbers, status, invoice and process business units, remarks and flags, with its
 * lines and containers. It only holds values. Because it is Serializable, every value set on it
 * must also be serializable when the note is sent or stored that way.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

public class PackingNote extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw list of the note's containers; the getter returns the list itself, so changes made by
	 * callers change the note.
	 */
	private ArrayList allPNContainers;
	/**
	 * A raw list of the note's lines, handed out as the list itself like the containers; it is
	 * null until it is set.
	 */
	private ArrayList allPackingNoteLines;
	/**
	 * A long ID defaulting to 0 until it is set.
	 */
	private long bulkPackingNoteID;
	private boolean cleanReturn;
	private long consignmentNoteID;
	/**
	 * An int, while noteNumber is a long, so a corrected number above Integer.MAX_VALUE does not
	 * fit here.
	 */
	private int correctedNoteNumber;
	private Customer customer;
	private int dayNumber;
	/**
	 * Typed Object, so any value is accepted; a value that is not serializable makes serialization
	 * of the note fail.
	 */
	private Object deadline;
	private Date deliveryDate;
	private DeliveryPoint deliveryPoint;
	private boolean deliveryRemark;
	private DistributionPoint distributionPoint;
	private Employee employee;
	private boolean exported;
	private String freeOfChargeReason;
	private BusinessUnit invoiceBU;
	private String invoiceHeaderShortCut;
	private boolean isCleanroomBatch;
	private int noOfGarmentsInLocker;
	private int noOfLockers;
	/**
	 * A long, which is wide enough for any note number that fits in a database BIGINT.
	 */
	private long noteNumber;
	/**
	 * A short, ranging from -32768 to 32767.
	 */
	private short occupancy;
	private int origin;
	private Date originalDate;
	/**
	 * A raw list kept apart from allPackingNoteLines; the two are not kept in step by this class.
	 */
	private ArrayList packingNoteLinesIds;
	private PlantDepartment plantDepartment;
	private String pnRemark;
	private boolean pricesCalculated;
	private BusinessUnit processBU;
	private Date productionDate;
	private String referenceNumber;
	private String remark;
	/**
	 * Typed Object like deadline, with the same serialization rule.
	 */
	private Object returnDateLoan;
	private Route route;
	private RouteControl routeControl;
	/**
	 * A byte, so it only holds -128 to 127; a larger int cast into it would wrap.
	 */
	private byte sequenceNumber;
	private boolean showOnInvoiceAppendix;
	/**
	 * An object of type Status, not a plain code, so its getter can return null.
	 */
	private Status status;
	private Stop stop;
	private int stopNumber;
	private boolean straightEvenReturn;
	private TransportArticle transportArticle;
	/**
	 * An int that defaults to 0, while year is boxed and defaults to null; code reading both must
	 * handle a null year.
	 */
	private int week;
	private WeighingTicket weighingTicket;
	/**
	 * Boxed, so null means the year is not set.
	 */
	private Integer year;

	/**
	 * Leaves every field at its default: null for objects and lists, 0 for numbers and false for
	 * flags.
	 */
	public PackingNote() {
	}

	/**
	 * Passes the ID to PersistentObject and leaves every field here at its default.
	 */
	public PackingNote(long id) {
		super(id);
	}

	public ArrayList getAllPNContainers() {
		return allPNContainers;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList getAllPackingNoteLines() {
		return allPackingNoteLines;
	}

	public Customer getCustomer() {
		return customer;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public String getFreeOfChargeReason() {
		return freeOfChargeReason;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public String getInvoiceHeaderShortCut() {
		return invoiceHeaderShortCut;
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public int getOrigin() {
		return origin;
	}

	public ArrayList getPackingNoteLinesIds() {
		return packingNoteLinesIds;
	}

	public BusinessUnit getProcessBU() {
		return processBU;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public String getPnRemark() {
		return pnRemark;
	}

	public String getRemark() {
		return remark;
	}

	public Route getRoute() {
		return route;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public Status getStatus() {
		return status;
	}

	public Stop getStop() {
		return stop;
	}

	public int getWeek() {
		return week;
	}

	public Integer getYear() {
		return year;
	}

	public boolean isCleanroomBatch() {
		return isCleanroomBatch;
	}

	/**
	 * Keeps the given list itself, so later changes to it by the caller show through the note.
	 */
	public void setAllPackingNoteLines(ArrayList allPackingNoteLines) {
		this.allPackingNoteLines = allPackingNoteLines;
	}

	public void setBulkPackingNoteID(long bulkPackingNoteID) {
		this.bulkPackingNoteID = bulkPackingNoteID;
	}

	public void setCleanReturn(boolean cleanReturn) {
		this.cleanReturn = cleanReturn;
	}

	public void setConsignmentNoteID(long consignmentNoteID) {
		this.consignmentNoteID = consignmentNoteID;
	}

	public int getCorrectedNoteNumber() {
		return correctedNoteNumber;
	}

	public void setCorrectedNoteNumber(int correctedNoteNumber) {
		this.correctedNoteNumber = correctedNoteNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public void setDeadline(Object deadline) {
		this.deadline = deadline;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public void setDeliveryRemark(boolean deliveryRemark) {
		this.deliveryRemark = deliveryRemark;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public void setExported(boolean exported) {
		this.exported = exported;
	}

	public void setFreeOfChargeReason(String freeOfChargeReason) {
		this.freeOfChargeReason = freeOfChargeReason;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public void setNoOfGarmentsInLocker(int noOfGarmentsInLocker) {
		this.noOfGarmentsInLocker = noOfGarmentsInLocker;
	}

	public void setNoOfLockers(int noOfLockers) {
		this.noOfLockers = noOfLockers;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public void setOccupancy(short occupancy) {
		this.occupancy = occupancy;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setOriginalDate(Date originalDate) {
		this.originalDate = originalDate;
	}

	/**
	 * Keeps the given raw list as it is; its elements are not checked.
	 */
	public void setPackingNoteLinesIds(ArrayList packingNoteLinesIds) {
		this.packingNoteLinesIds = packingNoteLinesIds;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public void setPnRemark(String pnRemark) {
		this.pnRemark = pnRemark;
	}

	public void setPricesCalculated(boolean pricesCalculated) {
		this.pricesCalculated = pricesCalculated;
	}

	public void setProcessBU(BusinessUnit processBU) {
		this.processBU = processBU;
	}

	public void setProductionDate(Date productionDate) {
		this.productionDate = productionDate;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setReturnDateLoan(Object returnDateLoan) {
		this.returnDateLoan = returnDateLoan;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public void setSequenceNumber(byte sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setShowOnInvoiceAppendix(boolean showOnInvoiceAppendix) {
		this.showOnInvoiceAppendix = showOnInvoiceAppendix;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public void setStraightEvenReturn(boolean straightEvenReturn) {
		this.straightEvenReturn = straightEvenReturn;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setWeighingTicket(WeighingTicket weighingTicket) {
		this.weighingTicket = weighingTicket;
	}

	/**
	 * Accepts null, which clears the year.
	 */
	public void setYear(Integer year) {
		this.year = year;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setInvoiceHeaderShortCut(String invoiceHeaderShortCut) {
		this.invoiceHeaderShortCut = invoiceHeaderShortCut;
	}

	/**
	 * Keeps the given list itself, as setAllPackingNoteLines does.
	 */
	public void setAllPNContainers(ArrayList allPNContainers) {
		this.allPNContainers = allPNContainers;
	}
}
