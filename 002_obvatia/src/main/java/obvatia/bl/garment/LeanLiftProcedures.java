/*
 * Reading and writing are separate steps. The query's resources close before a throwaway
 * PlantProcess, carrying only the plant, is passed to PlantProcessExport.write.
 */
package obvatia.bl.garment;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Exports the products to the stockroom's storage lift, an outside system: a file LEANLIFT_... (KARDEXSHUTTLE_...
 * where the stockroom has a Kardex shuttle) in the folder of the setting leanlift.folder (server.properties), for the
 * plant of the session's business unit, one line a product: product code;weight. Answers the file.
 */
@Service
public class LeanLiftProcedures extends GenericService {

	private static final Logger logger = Logger.getLogger(LeanLiftProcedures.class);

	public Object exportProducts(boolean hasKARDEXSHUTTLE) throws ServerArchipelException {
		List<String> lines = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The query has no plant filter, so every product goes into the file, whatever the
			// plant.
			stmt = Transaction.getConnection().prepareStatement("select CODE, WEIGHT from PRODUCT order by CODE");
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Null values are written as the text null. Code ABC with no weight gives
				// "ABC;null", while a weight of 1.50 keeps its scale: "ABC;1.50".
				lines.add(rs.getString(1) + ";" + rs.getBigDecimal(2));
			}
		} catch (SQLException e) {
			// If the handler returns, the lines read so far are still written.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Only the plant is set on this PlantProcess; it exists just to tell the writer which
		// plant the file is for.
		PlantProcess plantProcess = new PlantProcess();
		plantProcess.setPlant(getSession().getCurrentBusinessUnit().getPlant());
		// The flag only chooses the file prefix; the folder setting is the same either way.
		File file = PlantProcessExport.write(plantProcess, "leanlift.folder", hasKARDEXSHUTTLE ? "KARDEXSHUTTLE" : "LEANLIFT", lines);
		logger.info(lines.size() + " products exported to the storage lift in " + file);
		return file;
	}
}
