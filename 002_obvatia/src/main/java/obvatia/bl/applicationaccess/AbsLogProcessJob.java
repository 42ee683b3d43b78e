/*
 * Plain persistent bean for the header of one run's log. It holds the plant process or dialog the
 * run belongs to, its plant, workstation and mobile device, its start and end times, a flag for
 * also writing to a file, and a reference and comment. It keeps no list of its parts: each
 * AbsLogProcessJobPart points back to it, and each AbsLogProcessJobLine points to a part.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The log of one run of a process (or a job started from a dialog): its parts hold the lines.
 */
public class AbsLogProcessJob extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private PlantProcess plantProcess;
	private Plant plant;
	private Workstation workstation;
	private Dialogs dialog;
	private MobileDevice mobileDevice;
	private Timestamp startTimestamp;
	private Timestamp endTimestamp;
	private boolean writeAlsoInFile;
	private String reference;
	private String comment;

	public AbsLogProcessJob() {
	}

	/**
	 * Sets only the ID through setID; every reference stays null and the flag false until a caller
	 * or the persistence layer fills them.
	 */
	public AbsLogProcessJob(long id) {
		setID(id);
	}

	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}

	public void setMobileDevice(MobileDevice mobileDevice) {
		this.mobileDevice = mobileDevice;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(Timestamp startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public Timestamp getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(Timestamp endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public boolean isWriteAlsoInFile() {
		return writeAlsoInFile;
	}

	public void setWriteAlsoInFile(boolean writeAlsoInFile) {
		this.writeAlsoInFile = writeAlsoInFile;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
