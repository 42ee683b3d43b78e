/*
 * Both runs go through PlantProcessExport. The export hands it a query and a file prefix. The
 * import takes back the split records of the count files and applies each one as a single UPDATE.
 * The bean is prototype scoped: initialize must supply the plant process before exportIndaut runs,
 * while importIndaut does not read it.
 */
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The interface with the Indaut garment counting system, an outside system (scheduled processes 77 and 78), through
 * the folder of the setting indaut.folder (server.properties), one line a record. The export writes the product list
 * lines of the plant's customers new or changed since the last run into a file INDAUT_...: customer number;product
 * code;size code;finishing method code;date active;date inactive. The import reads the counts that Indaut gives back,
 * the files INDAUTCOUNT_...: customer number;product code;size code;finishing method code;inventory in circulation,
 * into the customer's active product list line of that product, size and finishing method.
 */
@Service
@Scope("prototype")
public class InterfaceIndaut {

	private static final Logger logger = Logger.getLogger(InterfaceIndaut.class);

	private PlantProcess plantProcess;

	public Object exportIndaut() throws ServerArchipelException {
		// Lines with a null TIMESTAMP are always included. The left joins keep lines that have no
		// size or finishing method, and those codes come out null. The two placeholders, the plant
		// and the timestamp, are not bound in this class.
		File file = PlantProcessExport.exportRows(plantProcess, "indaut.folder", "INDAUT", "select C.CUSTOMERNUMBER, P.CODE, SD.CODE, FM.CODE, PL.DATEACTIVE, PL.DATEINACTIVE"
				+ " from PRODUCTLISTPERCUSTOMER PL join CUSTOMER C on C.CUSTOMER_ID = PL.CUSTOMER_ID join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
				+ " join PRODUCT P on P.PRODUCT_ID = PL.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PL.SIZEDEFINITION_ID"
				+ " left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = PL.FINISHINGMETHOD_ID where BU.PLANT_ID = ? and (PL.TIMESTAMP > ? or PL.TIMESTAMP is null)"
				+ " order by C.CUSTOMERNUMBER, P.CODE, SD.CODE");
		// The log treats a null file as meaning there was no new or changed line.
		logger.info(file != null ? "The product lists are exported to Indaut in " + file : "No new or changed product list line for Indaut");
		return file;
	}

	public Object importIndaut() throws ServerArchipelException {
		int counts = 0;
		PreparedStatement stmt = null;
		try {
			// The size and finishing method codes are each bound twice. The raw value serves the
			// IN match, and code() serves the "both null" branch, so a blank field matches only
			// lines with no size or no finishing method. Only lines still active today are
			// updated, and one record may update several lines.
			stmt = Transaction.getConnection().prepareStatement("update PRODUCTLISTPERCUSTOMER set INVENTORYINCIRC = ? where CUSTOMER_ID in"
					+ " (select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?) and PRODUCT_ID in (select PRODUCT_ID from PRODUCT where CODE = ?)"
					+ " and (SIZEDEFINITION_ID in (select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = ?) or SIZEDEFINITION_ID is null and ? is null)"
					+ " and (FINISHINGMETHOD_ID in (select FINISHINGMETHOD_ID from FINISHINGMETHOD where CODE = ?) or FINISHINGMETHOD_ID is null and ? is null)"
					+ " and (DATEINACTIVE is null or DATEINACTIVE >= CURRENT_DATE)");
			for (String[] record : PlantProcessExport.read("indaut.folder", "INDAUTCOUNT")) {
				// Fields 0 and 4 are trimmed and parsed. A non-numeric value throws
				// NumberFormatException, which is not an SQLException and so is not caught here.
				// Each record needs at least five fields.
				stmt.setInt(1, Integer.parseInt(record[4].trim()));
				stmt.setLong(2, Long.parseLong(record[0].trim()));
				stmt.setString(3, record[1]);
				stmt.setString(4, record[2]);
				stmt.setString(5, code(record[2]));
				stmt.setString(6, record[3]);
				stmt.setString(7, code(record[3]));
				// The count adds up rows updated, not records read. For example, three records
				// matching 1, 0 and 2 lines give 3.
				counts += stmt.executeUpdate();
			}
		} catch (SQLException e) {
			// If the handler returns, the method still logs and answers the count reached before
			// the error.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		logger.info(counts + " product list lines take the inventory counted by Indaut");
		return Integer.valueOf(counts);
	}

	/**
	 * Null, empty or whitespace-only values become null. Anything else is returned untrimmed, so "
	 * M" stays " M".
	 */
	private static String code(String value) {
		return value == null || value.trim().isEmpty() ? null : value;
	}

	public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
		this.plantProcess = plantProcess;
	}
}
