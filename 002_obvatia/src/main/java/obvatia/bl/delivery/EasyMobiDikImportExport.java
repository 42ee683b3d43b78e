/*
 * Runs the EasyMobiDik count import by handing its own folder setting and file prefix to the
 * HHTImportExport bean. Those files therefore follow the HHT line layout, grouping and
 * skipped-line logging.
 */
package obvatia.bl.delivery;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * The scheduled process (16) that imports the stock counts of the EasyMobiDik mobile devices, an outside system: the
 * files EASYMOBIDIK*.txt in the folder of the setting easymobidik.folder (server.properties), in the lines of the
 * hand-held terminals' counts (HHTImportExport), which become internet orders and their delivery variations alike.
 */
@Service
public class EasyMobiDikImportExport {

	/**
	 * The plant process is passed through so that skipped lines reach its run's log. The result is
	 * HHTImportExport's count of stored lines, boxed as an Integer.
	 */
	public Object importStockCountsFromEasyMobiDik(PlantProcess plantProcess) throws ServerArchipelException {
		return Main.getBean(HHTImportExport.class).importCounts("easymobidik.folder", "EASYMOBIDIK", plantProcess);
	}
}
