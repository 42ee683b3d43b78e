/*
 * Persistent parameter row of a report run: it keeps the run ID, a key value, a sequence and three
 * further values, all stored as given with no checks.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * A parameter row that a report reads, grouped by the report run id.
 */
public class ReportParam extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private long reportRunID;
	private long keyValue;
	private int sequence;
	private long number1Value;
	private long number4Value;
	private String stringValue2;

	public ReportParam() {
	}

	/**
	 * Sets only the inherited ID; the numbers stay 0 and stringValue2 stays null.
	 */
	public ReportParam(long id) {
		setID(id);
	}

	public long getReportRunID() {
		return reportRunID;
	}

	public void setReportRunID(long reportRunID) {
		this.reportRunID = reportRunID;
	}

	public long getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(long keyValue) {
		this.keyValue = keyValue;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public long getNumber1Value() {
		return number1Value;
	}

	public void setNumber1Value(long number1Value) {
		this.number1Value = number1Value;
	}

	public long getNumber4Value() {
		return number4Value;
	}

	public void setNumber4Value(long number4Value) {
		this.number4Value = number4Value;
	}

	public String getStringValue2() {
		return stringValue2;
	}

	public void setStringValue2(String stringValue2) {
		this.stringValue2 = stringValue2;
	}

	/**
	 * Sets the key and sequence but not the ID; the run ID stays 0 until setReportRunID is called.
	 */
	public ReportParam(long keyValue, int sequence) {
		this.keyValue = keyValue;
		this.sequence = sequence;
	}
}
