package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Imports the garment ordering part of a route-assistant PDA's route control; writes its
 * messages into the log file of that import.
 */
@Service
@Scope(value = "prototype")
public class ImportPDAGarmentOrdering {

	private Plant plant;
	private String pdaCode;
	private RALogFile log;
	private int debugLevel;
	/** the driving day of the route control whose garment ordering is imported */
	private Date drivingDate;

	public void initialize(Date drivingDate) {
		this.drivingDate = drivingDate;
	}

	public void setPlantLogFile(Plant plant, String pdaCode, RALogFile log, int debugLevel) {
		this.plant = plant;
		this.pdaCode = pdaCode;
		this.log = log;
		this.debugLevel = debugLevel;
	}

	public void writeInLog(String msg, int priority) {
		if (log != null) {
			log.write(msg, priority);
		}
	}

	public boolean importGarmFlags(ProxyCallbackProgressListener proxyPL, ArrayList garmentFlagsPerCust, String directory) throws ServerArchipelException {
		throw new UnsupportedOperationException("ImportPDAGarmentOrdering.importGarmFlags");
	}

	public boolean importGarmToReplace(ProxyCallbackProgressListener proxyPL, ArrayList garmToReplacePerCust, Date drivingDate, String directory) throws ServerArchipelException {
		throw new UnsupportedOperationException("ImportPDAGarmentOrdering.importGarmToReplace");
	}

	public boolean importInvTrans(ProxyCallbackProgressListener proxyPL, ArrayList invTransPerCust, Date drivingDate, String directory) throws ServerArchipelException {
		throw new UnsupportedOperationException("ImportPDAGarmentOrdering.importInvTrans");
	}

	public boolean importInvContractTrans(ProxyCallbackProgressListener proxyPL, ArrayList invTransContractPerCust, String directory) throws ServerArchipelException {
		throw new UnsupportedOperationException("ImportPDAGarmentOrdering.importInvContractTrans");
	}
}
