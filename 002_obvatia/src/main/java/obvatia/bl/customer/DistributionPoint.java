package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class DistributionPoint extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private int combinedTransportationNr;
	private CostCenter costCenter;
	private Date deliverRemarkEndDate;
	private DeliveryPoint deliveryPoint;
	private Department department;
	private String description;
	private DistribPointBgProtection distribPointBgProtection;
	private long distributionPointNumber;
	private String driverInstruction;
	private String externalRemarkForTranspLabel;
	private String internalRemarkForTranspLabel;
	private String labelColor;
	private String legacyDistributionPointNumber;
	private int noOfTransportLabels;
	private Date packRemarkEndDate;
	private String proofOfVisitBarcode;
	private String remarkOnDeliveryNote;
	private String remarkOnPackingNote;
	private Date transLabExternalRemarkEndDate;
	private Date transLabInternalRemarkEndDate;
	private long transferId;

	public DistributionPoint(long p0) {
		super(p0);
	}

	public DistributionPoint() {
	}

	public int getCombinedTransportationNr() {
		return combinedTransportationNr;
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

	public void setActive(boolean p0) {
		this.active = p0;
	}

	public void setCostCenter(CostCenter p0) {
		this.costCenter = p0;
	}

	public void setDeliverRemarkEndDate(Date p0) {
		this.deliverRemarkEndDate = p0;
	}

	public void setDeliveryPoint(DeliveryPoint p0) {
		this.deliveryPoint = p0;
	}

	public void setDepartment(Department p0) {
		this.department = p0;
	}

	public void setDescription(String p0) {
		this.description = p0;
	}

	public void setDistributionPointBgProtection(DistribPointBgProtection p0) {
		this.distribPointBgProtection = p0;
	}

	public void setDistributionPointNumber(long p0) {
		this.distributionPointNumber = p0;
	}

	public void setDriverInstruction(String p0) {
		this.driverInstruction = p0;
	}

	public void setExternalRemarkForTranspLabel(String p0) {
		this.externalRemarkForTranspLabel = p0;
	}

	public void setInternalRemarkForTranspLabel(String p0) {
		this.internalRemarkForTranspLabel = p0;
	}

	public void setLabelColor(String p0) {
		this.labelColor = p0;
	}

	public void setLegacyDistributionPointNumber(String p0) {
		this.legacyDistributionPointNumber = p0;
	}

	public void setNoOfTransportLabels(int p0) {
		this.noOfTransportLabels = p0;
	}

	public void setPackRemarkEndDate(Date p0) {
		this.packRemarkEndDate = p0;
	}

	public void setProofOfVisitBarcode(String p0) {
		this.proofOfVisitBarcode = p0;
	}

	public void setRemarkOnDeliveryNote(String p0) {
		this.remarkOnDeliveryNote = p0;
	}

	public void setRemarkOnPackingNote(String p0) {
		this.remarkOnPackingNote = p0;
	}

	public void setTransLabExternalRemarkEndDate(Date p0) {
		this.transLabExternalRemarkEndDate = p0;
	}

	public void setTransLabInternalRemarkEndDate(Date p0) {
		this.transLabInternalRemarkEndDate = p0;
	}

}
