/*
 * Stores which invoice frequencies each plant offers, one row per plant and frequency with a
 * correction date, and finds a plant's lowest-numbered frequency. The CREATE, STORE and LOAD
 * statements set in the constructor are run by the PersistenceDelegate base, which prepares them
 * and calls create, store or loadInfo to bind their parameters. getCollection and
 * getSmallestInvoiceFrequencyForPlant run their own queries.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The invoice frequencies that a plant offers its customers (PLANTINVOICEFREQUENCY).
 */
@Repository
public class PDPlantInvoiceFrequency extends PersistenceDelegate<PlantInvoiceFrequency> implements IPDPlantInvoiceFrequency {

	/** The plant's invoice frequency with the lowest number; null when the plant offers none. */
	@Override
	public InvoiceFrequency getSmallestInvoiceFrequencyForPlant(long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The value -1 marks that no row was found, so a plant that offers no frequency gets null
		// once the statement is closed.
		long invoiceFrequencyID = -1L;
		try {
			stmt = Transaction.getConnection().prepareStatement("select F.INVOICEFREQUENCY_ID from PLANTINVOICEFREQUENCY PF "
					+ "join INVOICEFREQUENCY F on F.INVOICEFREQUENCY_ID = PF.INVOICEFREQUENCY_ID "
					+ "where PF.PLANT_ID = ? order by F.INVOICEFREQUENCYNUMBER");
			stmt.setLong(1, plantID);
			rs = stmt.executeQuery();
			// Only the first row counts, because the order by INVOICEFREQUENCYNUMBER puts the
			// lowest number first.
			if (rs.next()) {
				invoiceFrequencyID = rs.getLong(1);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		if (invoiceFrequencyID == -1L) {
			return null;
		}
		InvoiceFrequency invoiceFrequency = new InvoiceFrequency(invoiceFrequencyID);
		// The full frequency is loaded only after the result set and statement are closed, so this
		// method never has two of its queries open at once.
		genericLoadInfo(invoiceFrequency);
		return invoiceFrequency;
	}

	/**
	 * read and loadInfo take these columns by position: 1 is the plant, 2 the frequency, and 3 to
	 * 5 the rest.
	 */
	private static final String SELECT = "select PLANT_ID, INVOICEFREQUENCY_ID, CORRECTIONDATE, SYSTEMUSER_ID, TIMESTAMP from PLANTINVOICEFREQUENCY";

	/** A plant's invoice frequency is keyed by the plant and the frequency. */
	public PDPlantInvoiceFrequency() {
		CREATE = "insert into PLANTINVOICEFREQUENCY (PLANT_ID, INVOICEFREQUENCY_ID, CORRECTIONDATE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)";
		STORE = "update PLANTINVOICEFREQUENCY set CORRECTIONDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANT_ID = ? and INVOICEFREQUENCY_ID = ?";
		LOAD = SELECT + " where PLANT_ID = ? and INVOICEFREQUENCY_ID = ?";
	}

	private static PlantInvoiceFrequency read(ResultSet rs, PlantInvoiceFrequency po) throws SQLException {
		po.setPlant(new Plant(rs.getLong(1)));
		po.setInvoiceFrequency(new InvoiceFrequency(rs.getLong(2)));
		po.setCorrectionDate(rs.getDate(3));
		po.setSystemUserID(rs.getLong(4));
		po.setTimestamp(rs.getTimestamp(5));
		return po;
	}

	@Override
	public long create(PreparedStatement stmt, PlantInvoiceFrequency po, long sysUserID) throws Exception {
		stmt.setLong(1, po.getPlant().getID());
		stmt.setLong(2, po.getInvoiceFrequency().getID());
		stmt.setDate(3, po.getCorrectionDate());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		// There is no generated id, because the row is keyed by plant and frequency, so the
		// object's own id is returned unchanged.
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, PlantInvoiceFrequency po, long sysUserID) throws Exception {
		stmt.setDate(1, po.getCorrectionDate());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, po.getPlant().getID());
		stmt.setLong(5, po.getInvoiceFrequency().getID());
		// No row for the plant and frequency means nothing was updated, and this is raised as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** Reads the row of the object's plant and invoice frequency: its correction date. */
	@Override
	public void loadInfo(PreparedStatement stmt, PlantInvoiceFrequency po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getPlant().getID());
			stmt.setLong(2, po.getInvoiceFrequency().getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Columns 1 and 2 are the key, which is already set on the object, so only the
			// remaining three are read.
			po.setCorrectionDate(rs.getDate(3));
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The plants' invoice frequencies that meet the criteria (the columns named), by plant and frequency. */
	@Override
	public ArrayList<PlantInvoiceFrequency> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Each row becomes a new PlantInvoiceFrequency through read, ordered by plant and then by
		// frequency.
		return selectObjects(SELECT, sc, "PLANT_ID, INVOICEFREQUENCY_ID", rs -> read(rs, new PlantInvoiceFrequency()));
	}
}
