/*
 * Holds the line settings and message layout of one kind of serial device as plain fields with
 * getters and setters, and adds no behaviour of its own. Nothing here opens a port or parses a
 * message. The values are stored and handed back unchanged, with no range or null checks. It
 * extends PersistentObject for its id and is Serializable, so its field layout is part of the
 * serialized form.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * A serial device model (scanner, scale, sort cabinet ...): its line settings and how its messages are read.
 */
public class SerialDevice extends PersistentObject implements Serializable {

	/**
	 * Kept at 1 when fields are added, so a serialized form written before a field existed still
	 * reads back, with the new field at its Java default.
	 */
	private static final long serialVersionUID = 1L;

	private String devicetype;
	private String brandtype;
	private int baudrate;
	private int databits;
	private String parity;
	private int stopbits;
	/**
	 * Stored as given: nothing checks that the string is set or that the position is non-negative,
	 * and an unset position reads back as 0.
	 */
	private String verifystring;
	private int verifyposition;
	private int weightposition;
	private int weightstringsize;
	private int weightdecimals;
	/**
	 * End characters are held as int codes rather than char, so an unset one reads back as 0 and a
	 * value outside the char range is not rejected.
	 */
	private int endchar1;
	private int endchar2;

	public SerialDevice() {
	}

	/**
	 * Sets only the id; every other field keeps its Java default (null or 0) until its setter is
	 * called.
	 */
	public SerialDevice(long id) {
		setID(id);
	}

	public String getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}

	public String getBrandtype() {
		return brandtype;
	}

	public void setBrandtype(String brandtype) {
		this.brandtype = brandtype;
	}

	public int getBaudrate() {
		return baudrate;
	}

	public void setBaudrate(int baudrate) {
		this.baudrate = baudrate;
	}

	public int getDatabits() {
		return databits;
	}

	public void setDatabits(int databits) {
		this.databits = databits;
	}

	public String getParity() {
		return parity;
	}

	public void setParity(String parity) {
		this.parity = parity;
	}

	public int getStopbits() {
		return stopbits;
	}

	public void setStopbits(int stopbits) {
		this.stopbits = stopbits;
	}

	public String getVerifystring() {
		return verifystring;
	}

	public void setVerifystring(String verifystring) {
		this.verifystring = verifystring;
	}

	public int getVerifyposition() {
		return verifyposition;
	}

	public void setVerifyposition(int verifyposition) {
		this.verifyposition = verifyposition;
	}

	public int getWeightposition() {
		return weightposition;
	}

	public void setWeightposition(int weightposition) {
		this.weightposition = weightposition;
	}

	public int getWeightstringsize() {
		return weightstringsize;
	}

	public void setWeightstringsize(int weightstringsize) {
		this.weightstringsize = weightstringsize;
	}

	public int getWeightdecimals() {
		return weightdecimals;
	}

	public void setWeightdecimals(int weightdecimals) {
		this.weightdecimals = weightdecimals;
	}

	public int getEndchar1() {
		return endchar1;
	}

	public void setEndchar1(int endchar1) {
		this.endchar1 = endchar1;
	}

	public int getEndchar2() {
		return endchar2;
	}

	public void setEndchar2(int endchar2) {
		this.endchar2 = endchar2;
	}
}
