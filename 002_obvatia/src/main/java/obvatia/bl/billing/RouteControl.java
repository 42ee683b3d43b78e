package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Truck;
import obvatia.bl.plant.Plant;

public class RouteControl extends PersistentObject {

	private Object driver;
	private Date drivingDate;
	private Object endMileage;
	private int invoicesGenStatus;
	private Date originalDrivingDate;
	private int packingstatus;
	private Plant plant;
	private int pocketPCStatus;
	private Object returnTime;
	private Route route;
	private boolean routeListPrinted;
	private ArrayList safetyRemarks;
	private int settlementstatus;
	private boolean soilTicketPrinted;
	private int soilcountstatus;
	private Object startMileage;
	private Object startTime;
	private int straightEvenReturnStatus;
	private Object sumInvoicesCODPayThisAmnt;
	private Object sumInvoicesChargePayThisAmnt;
	private Object sumInvoicesTotalCODDelayed;
	private Object sumInvoicesTotalCODMinusAdj;
	private Object sumInvoicesTotalCODPlusAdj;
	private Object sumInvoicesTotalCODUndelivered;
	private ArrayList sumInvoicesTotalChargeCollections;
	private Object sumInvoicesTotalChargeMinusAdj;
	private Object sumInvoicesTotalChargePlusAdj;
	private Object sumInvoicesTotalChargeUndelivered;
	private ArrayList totalChargeCollections;
	private Object totalChargeMinusAdj;
	private Object totalChargePayThisAmnt;
	private Object totalChargePlusAdj;
	private Object totalChargePreBilled;
	private Object totalChargeUndelivered;
	private Object totalCodDelayed;
	private Object totalCodMinusAdj;
	private Object totalCodPayThisAmnt;
	private Object totalCodPlusAdj;
	private Object totalCodPreBilled;
	private Object totalCodUndelivered;
	private Truck truck;
	private double voucherAmount;

	public RouteControl() {
		this(-1L);
	}

	public RouteControl(long id) {
		super(id);
	}

	public Object getDriver() {
		return driver;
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

	public void setStartTime(Object startTime) {
		this.startTime = startTime;
	}

	public void setStraightEvenReturnStatus(int straightEvenReturnStatus) {
		this.straightEvenReturnStatus = straightEvenReturnStatus;
	}

	public Object getSumInvoicesCODPayThisAmnt() {
		return sumInvoicesCODPayThisAmnt;
	}

	public Object getSumInvoicesChargePayThisAmnt() {
		return sumInvoicesChargePayThisAmnt;
	}

	public Object getSumInvoicesTotalCODDelayed() {
		return sumInvoicesTotalCODDelayed;
	}

	public Object getSumInvoicesTotalCODMinusAdj() {
		return sumInvoicesTotalCODMinusAdj;
	}

	public Object getSumInvoicesTotalCODPlusAdj() {
		return sumInvoicesTotalCODPlusAdj;
	}

	public Object getSumInvoicesTotalCODUndelivered() {
		return sumInvoicesTotalCODUndelivered;
	}

	public ArrayList getSumInvoicesTotalChargeCollections() {
		return sumInvoicesTotalChargeCollections;
	}

	public Object getSumInvoicesTotalChargeMinusAdj() {
		return sumInvoicesTotalChargeMinusAdj;
	}

	public Object getSumInvoicesTotalChargePlusAdj() {
		return sumInvoicesTotalChargePlusAdj;
	}

	public Object getSumInvoicesTotalChargeUndelivered() {
		return sumInvoicesTotalChargeUndelivered;
	}

	public void setTotalChargeCollections(ArrayList totalChargeCollections) {
		this.totalChargeCollections = totalChargeCollections;
	}

	public Object getTotalChargeMinusAdj() {
		return totalChargeMinusAdj;
	}

	public void setTotalChargeMinusAdj(Object totalChargeMinusAdj) {
		this.totalChargeMinusAdj = totalChargeMinusAdj;
	}

	public Object getTotalChargePayThisAmnt() {
		return totalChargePayThisAmnt;
	}

	public void setTotalChargePayThisAmnt(Object totalChargePayThisAmnt) {
		this.totalChargePayThisAmnt = totalChargePayThisAmnt;
	}

	public Object getTotalChargePlusAdj() {
		return totalChargePlusAdj;
	}

	public void setTotalChargePlusAdj(Object totalChargePlusAdj) {
		this.totalChargePlusAdj = totalChargePlusAdj;
	}

	public Object getTotalChargePreBilled() {
		return totalChargePreBilled;
	}

	public void setTotalChargeUndelivered(Object totalChargeUndelivered) {
		this.totalChargeUndelivered = totalChargeUndelivered;
	}

	public Object getTotalCodDelayed() {
		return totalCodDelayed;
	}

	public void setTotalCodDelayed(Object totalCodDelayed) {
		this.totalCodDelayed = totalCodDelayed;
	}

	public Object getTotalCodMinusAdj() {
		return totalCodMinusAdj;
	}

	public void setTotalCodMinusAdj(Object totalCodMinusAdj) {
		this.totalCodMinusAdj = totalCodMinusAdj;
	}

	public Object getTotalCodPayThisAmnt() {
		return totalCodPayThisAmnt;
	}

	public void setTotalCodPayThisAmnt(Object totalCodPayThisAmnt) {
		this.totalCodPayThisAmnt = totalCodPayThisAmnt;
	}

	public Object getTotalCodPlusAdj() {
		return totalCodPlusAdj;
	}

	public void setTotalCodPlusAdj(Object totalCodPlusAdj) {
		this.totalCodPlusAdj = totalCodPlusAdj;
	}

	public Object getTotalCodPreBilled() {
		return totalCodPreBilled;
	}

	public void setTotalCodUndelivered(Object totalCodUndelivered) {
		this.totalCodUndelivered = totalCodUndelivered;
	}

	public Truck getTruck() {
		return truck;
	}

	public void setVoucherAmount(double voucherAmount) {
		this.voucherAmount = voucherAmount;
	}


}
