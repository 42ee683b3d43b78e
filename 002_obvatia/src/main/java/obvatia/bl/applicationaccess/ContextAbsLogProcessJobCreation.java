/*
 * Carries the origin of a new process log job from the caller to the server; it is serializable
 * and has no behaviour beyond its getters and setters.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * What a new process log (AbsLogProcessJob) is created for: the dialog, plant, plant process, workstation, mobile device.
 */
public class ContextAbsLogProcessJobCreation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dialogCode;
	private long plantID;
	private long plantProcessID;
	private long workstationID;
	private String mobileDeviceCode;

	public String getDialogCode() {
		return dialogCode;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public long getPlantProcessID() {
		return plantProcessID;
	}

	public void setPlantProcessID(long plantProcessID) {
		this.plantProcessID = plantProcessID;
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	public String getMobileDeviceCode() {
		return mobileDeviceCode;
	}

	public void setMobileDeviceCode(String mobileDeviceCode) {
		this.mobileDeviceCode = mobileDeviceCode;
	}

	/**
	 * The only constructor requires the dialog code, so every context has one; the ids stay 0 and
	 * the mobile device code stays null until their setters run.
	 */
	public ContextAbsLogProcessJobCreation(String dialogCode) {
		this.dialogCode = dialogCode;
	}
}
