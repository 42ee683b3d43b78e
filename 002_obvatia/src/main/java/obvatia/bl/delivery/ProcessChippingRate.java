/*
 * Reads per-customer garment counts for the process's plant, turns each into a percentage with two
 * decimals, and writes them as one text file through PlantProcessExport.
 */
package obvatia.bl.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The chipping rate of the plant's customers (processes 141 and 142): the share of their wearers' garments that carry
 * a label, into the file CHIPPINGRATE_... in the folder reportexport.folder (server.properties), one line a customer:
 * customer number;labelled garments;garments counted against;percentage.
 */
@Service
public class ProcessChippingRate {

	/** The standard formula (1) counts against all the wearers' garments; the deviating one (2) against their circulating inventory. */
	public static final int STANDARD_FORMULA = 1;

	private IPDUniqueItem pdUniqueItem;

	/** Writes the file; gives the number of customers in it. */
	public Object calculateChippingPercentage(PlantProcess plantProcess, int value) throws ServerArchipelException {
		List<String> lines = new ArrayList<String>();
		// Any value other than STANDARD_FORMULA selects the deviating count, not only the value 2.
		for (long[] counts : pdUniqueItem.getChippingCounts(plantProcess.getPlant().getID(), value == STANDARD_FORMULA)) {
			// A customer with no garments to count against gets 0 instead of a division by zero.
			// Otherwise, e.g., 37 of 120 gives round(3083.33) = 3083, and 3083 / 100 = 30.83.
			double percentage = counts[2] == 0 ? 0 : Math.round(counts[1] * 10000.0 / counts[2]) / 100.0;
			// The ternary yields a double, so a zero or whole percentage prints as 0.0 or 100.0.
			lines.add(counts[0] + ";" + counts[1] + ";" + counts[2] + ";" + percentage);
		}
		PlantProcessExport.write(plantProcess, "reportexport.folder", "CHIPPINGRATE", lines);
		return Integer.valueOf(lines.size());
	}
}
