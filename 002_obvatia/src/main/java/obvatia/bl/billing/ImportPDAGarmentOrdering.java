package obvatia.bl.billing;

import obvatia.bl.plant.Plant;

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
}
