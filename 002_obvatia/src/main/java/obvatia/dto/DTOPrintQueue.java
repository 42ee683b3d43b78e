/*
 * Gathers one label print request: the printer, the text to print in a StringBuffer, the station
 * and item identifiers, the product type and quality flag, and the user and time of the request.
 * Every field is filled through its own setter and starts at its Java default, null, 0 or false.
 */
package obvatia.dto;

import obvatia.bl.applicationaccess.LabelPrinter;

import java.io.Serializable;
import java.sql.Timestamp;

public class DTOPrintQueue implements Serializable {

	private static final long serialVersionUID = 1L;

	private long iD;
	private LabelPrinter labelPrinter;
	private String primaryID;
	private String stationNumber;
	/**
	 * Holds the caller's StringBuffer itself, not a copy, so appends made after
	 * setStringBufferToPrint still reach this request.
	 */
	private StringBuffer stringBufferToPrint;
	private int productTypeOfMerchandise;
	private boolean qualityGradeNewGarment;
	private long systemUserID;
	/**
	 * A java.sql.Timestamp, so it can keep nanoseconds beyond what java.util.Date holds.
	 */
	private Timestamp timestamp;
	private long uniqueItemCustomerId;
	private long unqueItemId;

	public void setID(long iD) {
		this.iD = iD;
	}

	public void setProductTypeOfMerchandise(int productTypeOfMerchandise) {
		this.productTypeOfMerchandise = productTypeOfMerchandise;
	}

	public void setQualityGradeNewGarment(boolean qualityGradeNewGarment) {
		this.qualityGradeNewGarment = qualityGradeNewGarment;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public void setUniqueItemCustomerId(long uniqueItemCustomerId) {
		this.uniqueItemCustomerId = uniqueItemCustomerId;
	}

	public void setUnqueItemId(long unqueItemId) {
		this.unqueItemId = unqueItemId;
	}

	public void setLabelPrinter(LabelPrinter labelPrinter) {
		this.labelPrinter = labelPrinter;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public void setStationNumber(String stationNumber) {
		this.stationNumber = stationNumber;
	}

	public void setStringBufferToPrint(StringBuffer stringBufferToPrint) {
		this.stringBufferToPrint = stringBufferToPrint;
	}
}
