/*
 * A distribution point of a department, holding its department, delivery point and cost centre,
 * its numbers, label and note remarks with their end dates, and transport counts. Every accessor
 * just stores or returns its field, so no rule ties a remark to an end date or checks a count.
 * References stay null and numbers 0 until set. DistributionPointLink extends it and
 * DepartmentStockForWeb points to it.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Serializable, so every non-transient field it holds must be of a serializable type, or writing
 * it throws NotSerializableException.
 */
public class DistributionPoint extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * An int that stays 0 when never set.
	 */
	private int combinedTransportationNr;
	private CostCenter costCenter;
	/**
	 * No code here links this date to a remark or clears one when the date passes.
	 */
	private Date deliverRemarkEndDate;
	private DeliveryPoint deliveryPoint;
	/**
	 * The owning department, through which its customer is reached; null until set.
	 */
	private Department department;
	private String description;
	private DistribPointBgProtection distribPointBgProtection;
	/**
	 * A long number, while legacyDistributionPointNumber is kept as free text.
	 */
	private long distributionPointNumber;
	private String driverInstruction;
	private String externalRemarkForTranspLabel;
	private String internalRemarkForTranspLabel;
	private String labelColor;
	private String legacyDistributionPointNumber;
	/**
	 * A count that is 0 when unset and is not checked for negatives.
	 */
	private int noOfTransportLabels;
	private Date packRemarkEndDate;
	/**
	 * Stored as given; no format is checked here.
	 */
	private String proofOfVisitBarcode;
	private String remarkOnDeliveryNote;
	private String remarkOnPackingNote;
	/**
	 * Like the other end dates, only stored; nothing here compares it with the current date.
	 */
	private Date transLabExternalRemarkEndDate;
	private Date transLabInternalRemarkEndDate;
	/**
	 * Zero until set.
	 */
	private long transferId;

	public DistributionPoint(long id) {
		super(id);
	}

	public DistributionPoint() {
	}

	public int getCombinedTransportationNr() {
		return combinedTransportationNr;
	}

	public void setCombinedTransportationNr(int combinedTransportationNr) {
		this.combinedTransportationNr = combinedTransportationNr;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public Date getDeliverRemarkEndDate() {
		return deliverRemarkEndDate;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public Department getDepartment() {
		return department;
	}

	public String getDescription() {
		return description;
	}

	public DistribPointBgProtection getDistribPointBgProtection() {
		return distribPointBgProtection;
	}

	public long getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public String getDriverInstruction() {
		return driverInstruction;
	}

	public String getExternalRemarkForTranspLabel() {
		return externalRemarkForTranspLabel;
	}

	public String getInternalRemarkForTranspLabel() {
		return internalRemarkForTranspLabel;
	}

	public String getLabelColor() {
		return labelColor;
	}

	public String getLegacyDistributionPointNumber() {
		return legacyDistributionPointNumber;
	}

	public int getNoOfTransportLabels() {
		return noOfTransportLabels;
	}

	public Date getPackRemarkEndDate() {
		return packRemarkEndDate;
	}

	public String getProofOfVisitBarcode() {
		return proofOfVisitBarcode;
	}

	public String getRemarkOnDeliveryNote() {
		return remarkOnDeliveryNote;
	}

	public String getRemarkOnPackingNote() {
		return remarkOnPackingNote;
	}

	public Date getTransLabExternalRemarkEndDate() {
		return transLabExternalRemarkEndDate;
	}

	public Date getTransLabInternalRemarkEndDate() {
		return transLabInternalRemarkEndDate;
	}

	public long getTransferId() {
		return transferId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public void setDeliverRemarkEndDate(Date deliverRemarkEndDate) {
		this.deliverRemarkEndDate = deliverRemarkEndDate;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The getter is named getDistribPointBgProtection while this setter says DistributionPoint, so
	 * JavaBeans introspection sees them as two separate properties.
	 */
	public void setDistributionPointBgProtection(DistribPointBgProtection distribPointBgProtection) {
		this.distribPointBgProtection = distribPointBgProtection;
	}

	public void setDistributionPointNumber(long distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}

	public void setDriverInstruction(String driverInstruction) {
		this.driverInstruction = driverInstruction;
	}

	public void setExternalRemarkForTranspLabel(String externalRemarkForTranspLabel) {
		this.externalRemarkForTranspLabel = externalRemarkForTranspLabel;
	}

	public void setInternalRemarkForTranspLabel(String internalRemarkForTranspLabel) {
		this.internalRemarkForTranspLabel = internalRemarkForTranspLabel;
	}

	public void setLabelColor(String labelColor) {
		this.labelColor = labelColor;
	}

	public void setLegacyDistributionPointNumber(String legacyDistributionPointNumber) {
		this.legacyDistributionPointNumber = legacyDistributionPointNumber;
	}

	public void setNoOfTransportLabels(int noOfTransportLabels) {
		this.noOfTransportLabels = noOfTransportLabels;
	}

	public void setPackRemarkEndDate(Date packRemarkEndDate) {
		this.packRemarkEndDate = packRemarkEndDate;
	}

	public void setProofOfVisitBarcode(String proofOfVisitBarcode) {
		this.proofOfVisitBarcode = proofOfVisitBarcode;
	}

	public void setRemarkOnDeliveryNote(String remarkOnDeliveryNote) {
		this.remarkOnDeliveryNote = remarkOnDeliveryNote;
	}

	public void setRemarkOnPackingNote(String remarkOnPackingNote) {
		this.remarkOnPackingNote = remarkOnPackingNote;
	}

	public void setTransLabExternalRemarkEndDate(Date transLabExternalRemarkEndDate) {
		this.transLabExternalRemarkEndDate = transLabExternalRemarkEndDate;
	}

	public void setTransLabInternalRemarkEndDate(Date transLabInternalRemarkEndDate) {
		this.transLabInternalRemarkEndDate = transLabInternalRemarkEndDate;
	}

}
