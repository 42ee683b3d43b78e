/*
 * Holds one route control as a persistent record. It keeps the plant, route, truck and driver of a
 * driving day, the progress of its stages as int statuses and the printed flags. It also keeps
 * what was noted at the start and end of the drive, and two parallel sets of money totals, one for
 * COD and one for charge, beside invoice sums with matching names. It only stores values: each
 * setter overwrites its field without checks, and nothing here derives one total from another.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Truck;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;

public class RouteControl extends PersistentObject {

	private Employee driver;
	/**
	 * A java.sql.Date, so only the day counts; originalDrivingDate is a separate field, so
	 * changing drivingDate leaves it as it was.
	 */
	private Date drivingDate;
	/**
	 * Mileage and times are typed Object, so they hold whatever the caller sets, null included,
	 * with no unit or format fixed here.
	 */
	private Object endMileage;
	/**
	 * The status ints start at 0 on a new control; no range or transition between values is
	 * checked here.
	 */
	private int invoicesGenStatus;
	private Date originalDrivingDate;
	private int packingstatus;
	private Plant plant;
	private int pocketPCStatus;
	private Object returnTime;
	private Route route;
	/**
	 * The printed flags start false on a new control.
	 */
	private boolean routeListPrinted;
	/**
	 * A raw ArrayList, so its elements are untyped and a reader must cast them.
	 */
	private ArrayList safetyRemarks;
	private int settlementstatus;
	private boolean soilTicketPrinted;
	private int soilcountstatus;
	private Object startMileage;
	private Object startTime;
	private int straightEvenReturnStatus;
	/**
	 * The sumInvoices fields mirror by name the control's own totals below but are separate
	 * fields, so setting one set never changes the other.
	 */
	private double sumInvoicesCODPayThisAmnt;
	private double sumInvoicesChargePayThisAmnt;
	private double sumInvoicesTotalCODDelayed;
	private double sumInvoicesTotalCODMinusAdj;
	private double sumInvoicesTotalCODPlusAdj;
	private double sumInvoicesTotalCODUndelivered;
	/**
	 * A raw list, null on a new control.
	 */
	private ArrayList sumInvoicesTotalChargeCollections;
	private double sumInvoicesTotalChargeMinusAdj;
	private double sumInvoicesTotalChargePlusAdj;
	private double sumInvoicesTotalChargeUndelivered;
	private ArrayList totalChargeCollections;
	/**
	 * Charge totals (pre-billed, undelivered, plus and minus adjustments, amount to pay) are plain
	 * doubles starting at 0.0.
	 */
	private double totalChargeMinusAdj;
	private double totalChargePayThisAmnt;
	private double totalChargePlusAdj;
	private double totalChargePreBilled;
	private double totalChargeUndelivered;
	/**
	 * The COD totals follow the charge pattern and add a delayed total that the charge side lacks.
	 */
	private double totalCodDelayed;
	private double totalCodMinusAdj;
	private double totalCodPayThisAmnt;
	private double totalCodPlusAdj;
	private double totalCodPreBilled;
	private double totalCodUndelivered;
	private Truck truck;
	/**
	 * Like the totals, a plain double; no rounding or currency is applied here.
	 */
	private double voucherAmount;

	/**
	 * A new, unsaved control gets the id -1, which is passed on to PersistentObject.
	 */
	public RouteControl() {
		this(-1L);
	}

	/**
	 * Passes the id to PersistentObject unchanged; no range is checked.
	 */
	public RouteControl(long id) {
		super(id);
	}

	public Employee getDriver() {
		return driver;
	}

	public void setDriver(Employee driver) {
		this.driver = driver;
	}

	public Date getDrivingDate() {
		return drivingDate;
	}

	public void setDrivingDate(Date drivingDate) {
		this.drivingDate = drivingDate;
	}

	public void setEndMileage(Object endMileage) {
		this.endMileage = endMileage;
	}

	public int getInvoicesGenStatus() {
		return invoicesGenStatus;
	}

	public void setInvoicesGenStatus(int invoicesGenStatus) {
		this.invoicesGenStatus = invoicesGenStatus;
	}

	public Date getOriginalDrivingDate() {
		return originalDrivingDate;
	}

	public int getPackingstatus() {
		return packingstatus;
	}

	public void setPackingstatus(int packingstatus) {
		this.packingstatus = packingstatus;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getPocketPCStatus() {
		return pocketPCStatus;
	}

	public void setPocketPCStatus(int pocketPCStatus) {
		this.pocketPCStatus = pocketPCStatus;
	}

	public void setReturnTime(Object returnTime) {
		this.returnTime = returnTime;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public void setRouteListPrinted(boolean routeListPrinted) {
		this.routeListPrinted = routeListPrinted;
	}

	public void setSafetyRemarks(ArrayList safetyRemarks) {
		this.safetyRemarks = safetyRemarks;
	}

	public int getSettlementstatus() {
		return settlementstatus;
	}

	public void setSettlementstatus(int settlementstatus) {
		this.settlementstatus = settlementstatus;
	}

	public boolean isSoilTicketPrinted() {
		return soilTicketPrinted;
	}

	public void setSoilTicketPrinted(boolean soilTicketPrinted) {
		this.soilTicketPrinted = soilTicketPrinted;
	}

	public int getSoilcountstatus() {
		return soilcountstatus;
	}

	public void setSoilcountstatus(int soilcountstatus) {
		this.soilcountstatus = soilcountstatus;
	}

	public void setStartMileage(Object startMileage) {
		this.startMileage = startMileage;
	}

	/**
	 * setStartTime accepts any Object, so a value of the wrong type only shows up where it is
	 * cast.
	 */
	public void setStartTime(Object startTime) {
		this.startTime = startTime;
	}

	public void setStraightEvenReturnStatus(int straightEvenReturnStatus) {
		this.straightEvenReturnStatus = straightEvenReturnStatus;
	}

	public double getSumInvoicesCODPayThisAmnt() {
		return sumInvoicesCODPayThisAmnt;
	}

	public double getSumInvoicesChargePayThisAmnt() {
		return sumInvoicesChargePayThisAmnt;
	}

	public double getSumInvoicesTotalCODDelayed() {
		return sumInvoicesTotalCODDelayed;
	}

	public double getSumInvoicesTotalCODMinusAdj() {
		return sumInvoicesTotalCODMinusAdj;
	}

	public double getSumInvoicesTotalCODPlusAdj() {
		return sumInvoicesTotalCODPlusAdj;
	}

	public double getSumInvoicesTotalCODUndelivered() {
		return sumInvoicesTotalCODUndelivered;
	}

	public ArrayList getSumInvoicesTotalChargeCollections() {
		return sumInvoicesTotalChargeCollections;
	}

	public double getSumInvoicesTotalChargeMinusAdj() {
		return sumInvoicesTotalChargeMinusAdj;
	}

	public double getSumInvoicesTotalChargePlusAdj() {
		return sumInvoicesTotalChargePlusAdj;
	}

	public double getSumInvoicesTotalChargeUndelivered() {
		return sumInvoicesTotalChargeUndelivered;
	}

	public void setTotalChargeCollections(ArrayList totalChargeCollections) {
		this.totalChargeCollections = totalChargeCollections;
	}

	public double getTotalChargeMinusAdj() {
		return totalChargeMinusAdj;
	}

	/**
	 * The amount is stored as given; a minus adjustment is not negated here, so its sign is up to
	 * the caller.
	 */
	public void setTotalChargeMinusAdj(double totalChargeMinusAdj) {
		this.totalChargeMinusAdj = totalChargeMinusAdj;
	}

	public double getTotalChargePayThisAmnt() {
		return totalChargePayThisAmnt;
	}

	public void setTotalChargePayThisAmnt(double totalChargePayThisAmnt) {
		this.totalChargePayThisAmnt = totalChargePayThisAmnt;
	}

	public double getTotalChargePlusAdj() {
		return totalChargePlusAdj;
	}

	public void setTotalChargePlusAdj(double totalChargePlusAdj) {
		this.totalChargePlusAdj = totalChargePlusAdj;
	}

	public double getTotalChargePreBilled() {
		return totalChargePreBilled;
	}

	public void setTotalChargeUndelivered(double totalChargeUndelivered) {
		this.totalChargeUndelivered = totalChargeUndelivered;
	}

	public double getTotalCodDelayed() {
		return totalCodDelayed;
	}

	public void setTotalCodDelayed(double totalCodDelayed) {
		this.totalCodDelayed = totalCodDelayed;
	}

	public double getTotalCodMinusAdj() {
		return totalCodMinusAdj;
	}

	public void setTotalCodMinusAdj(double totalCodMinusAdj) {
		this.totalCodMinusAdj = totalCodMinusAdj;
	}

	public double getTotalCodPayThisAmnt() {
		return totalCodPayThisAmnt;
	}

	public void setTotalCodPayThisAmnt(double totalCodPayThisAmnt) {
		this.totalCodPayThisAmnt = totalCodPayThisAmnt;
	}

	public double getTotalCodPlusAdj() {
		return totalCodPlusAdj;
	}

	public void setTotalCodPlusAdj(double totalCodPlusAdj) {
		this.totalCodPlusAdj = totalCodPlusAdj;
	}

	public double getTotalCodPreBilled() {
		return totalCodPreBilled;
	}

	public void setTotalCodUndelivered(double totalCodUndelivered) {
		this.totalCodUndelivered = totalCodUndelivered;
	}

	public Truck getTruck() {
		return truck;
	}

	public void setTruck(Truck truck) {
		this.truck = truck;
	}

	public void setVoucherAmount(double voucherAmount) {
		this.voucherAmount = voucherAmount;
	}

	/**
	 * The pre-billed setters sit apart from their getters but are plain field writes like the
	 * rest.
	 */
	public void setTotalCodPreBilled(double totalCodPreBilled) {
		this.totalCodPreBilled = totalCodPreBilled;
	}

	public void setTotalChargePreBilled(double totalChargePreBilled) {
		this.totalChargePreBilled = totalChargePreBilled;
	}

	public boolean isRouteListPrinted() {
		return routeListPrinted;
	}

	public void setOriginalDrivingDate(Date originalDrivingDate) {
		this.originalDrivingDate = originalDrivingDate;
	}
}
