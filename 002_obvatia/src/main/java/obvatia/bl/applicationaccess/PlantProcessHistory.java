/*
 * Records one run of a PlantProcess: the host and port it ran on, its start and end instants and
 * an int status.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One execution of a plant process: where it ran, when, and how it ended.
 */
public class PlantProcessHistory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private PlantProcess plantProcess;
	private String host;
	private int port;
	private Timestamp startTimestamp;
	/**
	 * PlantProcessExport.lastFinishedRun ignores PLANTPROCESSHISTORY rows with no end timestamp
	 * and takes the latest start among the rest.
	 */
	private Timestamp endTimestamp;
	/**
	 * A plain int. No value is checked or interpreted here.
	 */
	private int status;

	public PlantProcessHistory() {
	}

	public PlantProcessHistory(long id) {
		setID(id);
	}

	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
