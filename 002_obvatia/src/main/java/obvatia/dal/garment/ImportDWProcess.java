/*
 * Turns delivery records from PlantProcessExport.read into packing notes with lines. One prepared
 * query is reused for every record to resolve the distribution point number and product code. A
 * record whose point or product is unknown is logged and skipped. Notes are grouped per
 * distribution point and delivery date in a map that lives for one call only. A note is created in
 * the database when its first record arrives, before any of its lines, so each line can refer to
 * it. The size of the map is both logged and returned.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.Product;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (69) that imports the deliveries of the DW system, an outside system: the files DW*.txt in the
 * folder of the setting dw.folder (server.properties), one line a delivered product: distribution point number;product
 * code;delivery date yyyy-mm-dd;quantity. The lines of a distribution point and date become one delivery note (packing
 * note) of the point's customer, processed by the plant's first business unit, any product allowed (the dispatcher's
 * workstation). Answers the number of delivery notes made.
 */
@Service
public class ImportDWProcess {

	private static final Logger logger = Logger.getLogger(ImportDWProcess.class);

	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDBusinessUnit pdBusinessUnit;

	public Object importDW(PlantProcess plantProcess, Timestamp timestamp) throws ServerArchipelException {
		// The key is the distribution point ID and the delivery date joined by ";". Two records
		// for point 42 on the same date give the same key, so they share one note and add two
		// lines to it.
		HashMap<String, PackingNote> notes = new HashMap<String, PackingNote>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The statement is prepared once, before the loop, and only its two parameters are
			// bound again for each record. Because of the join, a point whose department row is
			// missing finds no row and is skipped like an unknown one.
			stmt = Transaction.getConnection().prepareStatement("select DP.DISTRIBUTIONPOINT_ID, D.CUSTOMER_ID, P.PRODUCT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT D, PRODUCT P"
					+ " where D.DEPARTMENT_ID = DP.DEPARTMENT_ID and DP.DISTRIBUTIONPOINTNUMBER = ? and P.CODE = ?");
			for (String[] record : PlantProcessExport.read("dw.folder", "DW")) {
				// record[0] and record[3] must be numeric, and record[2] must be in the yyyy-mm-dd
				// form that Date.valueOf accepts. Otherwise a runtime exception is thrown that the
				// SQLException catch does not handle.
				stmt.setLong(1, Long.parseLong(record[0].trim()));
				stmt.setString(2, record[1].trim());
				rs = stmt.executeQuery();
				if (!rs.next()) {
					logger.warn("DW delivery of plant " + plantProcess.getPlant().getID() + " for unknown distribution point " + record[0] + " or product " + record[1] + " skipped");
					rs.close();
					continue;
				}
				long distributionPointID = rs.getLong(1);
				long customerID = rs.getLong(2);
				long productID = rs.getLong(3);
				// Each result set is closed before the next executeQuery. The variable keeps the
				// last one, so the finally block can close it as well.
				rs.close();
				Date deliveryDate = Date.valueOf(record[2].trim());
				PackingNote note = notes.get(distributionPointID + ";" + deliveryDate);
				if (note == null) {
					note = new PackingNote();
					note.setCustomer(new Customer(customerID));
					note.setDistributionPoint(new DistributionPoint(distributionPointID));
					note.setDeliveryDate(deliveryDate);
					// The business unit is looked up once for each new note, not for each record.
					note.setProcessBU(pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID()));
					note.setRemark("DW");
					pdPackingNote.create(note);
					notes.put(distributionPointID + ";" + deliveryDate, note);
				}
				PackingNoteLine line = new PackingNoteLine();
				line.setPackingNote(note);
				line.setProduct(new Product(productID));
				line.setToBeDeliveredAmount(Integer.parseInt(record[3].trim()));
				// Each line is stored as fully delivered, with the delivered amount equal to the
				// amount to be delivered.
				line.setDeliveredAmount(line.getToBeDeliveredAmount());
				pdPackingNoteLine.create(line);
			}
		} catch (SQLException e) {
			// If the handler returns instead of throwing, the method goes on to log and return the
			// number of notes made before the failure.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		logger.info(notes.size() + " delivery notes imported from DW since " + timestamp);
		return Integer.valueOf(notes.size());
	}
}
