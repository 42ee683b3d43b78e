/*
 * Carries a packing note to add as plain fields that JAXB reads and writes directly, so the XML
 * element names are the field names and the accessors only copy values. The lines travel in a
 * separate ArrayOfPackingnoteLine wrapper, which this note holds by reference.
 */
package obvatia.webservice.generated.xmlbindings.addpackingnoterequest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStampType;

/** A packing note to add: for whom, when and from where it is delivered, and its lines. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Packingnote")
public class Packingnote implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a primitive long, like the department and distribution point numbers below it, so a
	 * missing element leaves 0 and callers cannot tell an absent number from a 0 that was sent.
	 */
	private long customerNumber;
	private long departmentNumber;
	private long distributionPointNumber;
	/**
	 * The String fields stay null when their element is absent, because no default is filled in.
	 */
	private String deliveryPointCode;
	private String businessUnitCode;
	private String plantdepartmentCode;
	private String transportarticleCode;
	/**
	 * The date uses the shared DateTimeStampType binding, so its text form is set by that type and
	 * not by this class.
	 */
	private DateTimeStampType deliverydate;
	private String remark;
	private String referenceNumber;
	/**
	 * The line list inside the wrapper is created lazily, but this reference is not: it stays null
	 * until it is set or a packingnoteLines element is read.
	 */
	private ArrayOfPackingnoteLine packingnoteLines;

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public long getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public void setDistributionPointNumber(long distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}

	public String getDeliveryPointCode() {
		return deliveryPointCode;
	}

	public void setDeliveryPointCode(String deliveryPointCode) {
		this.deliveryPointCode = deliveryPointCode;
	}

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	public String getPlantdepartmentCode() {
		return plantdepartmentCode;
	}

	public void setPlantdepartmentCode(String plantdepartmentCode) {
		this.plantdepartmentCode = plantdepartmentCode;
	}

	public String getTransportarticleCode() {
		return transportarticleCode;
	}

	public void setTransportarticleCode(String transportarticleCode) {
		this.transportarticleCode = transportarticleCode;
	}

	public DateTimeStampType getDeliverydate() {
		return deliverydate;
	}

	public void setDeliverydate(DateTimeStampType deliverydate) {
		this.deliverydate = deliverydate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public ArrayOfPackingnoteLine getPackingnoteLines() {
		return packingnoteLines;
	}

	/**
	 * Stores the given wrapper itself, so later changes to its list also show up in this note.
	 */
	public void setPackingnoteLines(ArrayOfPackingnoteLine packingnoteLines) {
		this.packingnoteLines = packingnoteLines;
	}
}
