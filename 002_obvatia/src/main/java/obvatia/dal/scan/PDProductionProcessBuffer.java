/*
 * Reads production process buffers. loadInfo fills one buffer by ID through the LOAD query set in
 * the constructor, and getCollection lists buffers through selectObjects; both map rows with read
 * over the four SELECT columns. Creating or storing a buffer throws UnsupportedOperationException.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The production process buffers of the plants (PRODUCTIONPROCESSBUFFER), shown on the UHF monitor. */
@Repository
public class PDProductionProcessBuffer extends PersistenceDelegate<ProductionProcessBuffer> implements IPDProductionProcessBuffer {

	private static final String SELECT = "select PRODUCTIONPROCESSBUFFER_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP from PRODUCTIONPROCESSBUFFER";

	public PDProductionProcessBuffer() {
		LOAD = SELECT + " where PRODUCTIONPROCESSBUFFER_ID = ?";
	}

	/**
	 * Returns the object it filled, so the getCollection lambda can hand each new buffer straight
	 * back as the mapped row.
	 */
	private static ProductionProcessBuffer read(ResultSet rs, ProductionProcessBuffer po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setSequenceNumber(rs.getInt(2));
		po.setSystemUserID(rs.getLong(3));
		po.setTimestamp(rs.getTimestamp(4));
		return po;
	}

	@Override
	public long create(PreparedStatement stmt, ProductionProcessBuffer po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDProductionProcessBuffer.create");
	}

	@Override
	public void store(PreparedStatement stmt, ProductionProcessBuffer po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDProductionProcessBuffer.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductionProcessBuffer po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// A missing ID raises an SQLException with ExceptionHandlerServer.NO_DATA_FOUND. Only
			// the result set is closed here; the statement stays with the caller.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The buffers that match the criteria (columns by name, e.g. plant_id and active), by sequence number. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Ties within a sequence number are broken by ID, so every call returns the rows in the
		// same order.
		return selectObjects(SELECT, sc, "SEQUENCENUMBER, PRODUCTIONPROCESSBUFFER_ID", rs -> read(rs, new ProductionProcessBuffer()));
	}
}
