/*
 * Reads TVNO order files and turns each line straight into one unprocessed delivery variation that
 * is stored at once. A single prepared query resolves each line's point number, product code and
 * size code to IDs. initialize must be called before doImport, because the skip warning names the
 * plant. The prototype scope gives each caller its own instance holding that plant.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (66) that imports the orders of the TVNO ordering system, an outside system: the files
 * ORDERS*.txt in the folder of the setting tvno.folder (server.properties), one line an ordered product:
 * distribution point number;delivery date yyyy-mm-dd;product code;size code;quantity. Each order becomes a delivery
 * variation of the distribution point on that date (origin 6, an order from outside, as the web service's orders),
 * to be processed by the next packing. Answers the number of orders stored.
 */
@Service
@Scope("prototype")
public class ImportOrdersTVNO {

	private static final Logger logger = Logger.getLogger(ImportOrdersTVNO.class);

	private IPDDeliveryVariations pdDeliveryVariations;
	/**
	 * Set by initialize and used only in the skip warning.
	 */
	private Plant plant;

	public Object doImport() throws ServerArchipelException {
		int stored = 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The cross join gives a row only when both the point number and the product code
			// match. The size comes from a min-ID subselect, so an unknown size code yields null
			// instead of dropping the line.
			stmt = Transaction.getConnection().prepareStatement("select d.DISTRIBUTIONPOINT_ID, p.PRODUCT_ID, "
					+ "(select min(s.SIZEDEFINITION_ID) from SIZEDEFINITION s where s.CODE = ?) from DISTRIBUTIONPOINT d, PRODUCT p "
					+ "where d.DISTRIBUTIONPOINTNUMBER = ? and p.CODE = ?");
			// Fields are read by position; a short line or a non-numeric point number or quantity
			// throws outside the SQLException handler.
			for (String[] record : PlantProcessExport.read("tvno.folder", "ORDERS")) {
				stmt.setString(1, record[3].trim());
				stmt.setLong(2, Long.parseLong(record[0].trim()));
				stmt.setString(3, record[2].trim());
				rs = stmt.executeQuery();
				if (!rs.next()) {
					// Calls plant.getID(), so a skipped line needs initialize to have run.
					logger.warn("Order of plant " + plant.getID() + " for unknown distribution point " + record[0] + " or product " + record[2] + " skipped");
					// Closed before continue so that the next line's query can reuse the
					// statement.
					rs.close();
					continue;
				}
				DeliveryVariations order = new DeliveryVariations();
				order.setDistributionPoint(new DistributionPoint(rs.getLong(1)));
				order.setProduct(new Product(rs.getLong(2)));
				long sizeDefinitionID = rs.getLong(3);
				// wasNull must be checked right after getLong; an unknown size code leaves the
				// order without a size definition rather than with ID 0.
				order.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
				rs.close();
				order.setDeliveryDate(Date.valueOf(record[1].trim()));
				order.setAmount(Integer.parseInt(record[4].trim()));
				order.setOrigin(6);
				order.setReference("TVNO");
				order.setProcessed(false);
				// Each order is created as soon as it is read, so the lines before a failing one
				// stay stored.
				pdDeliveryVariations.create(order);
				stored++;
			}
			// Reached only when every line was read without an SQLException.
			logger.info(stored + " orders imported from TVNO");
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Returns the orders stored so far, even after a handled SQLException.
		return Integer.valueOf(stored);
	}

	public void initialize(Plant plant) throws ServerArchipelException {
		this.plant = plant;
	}
}
