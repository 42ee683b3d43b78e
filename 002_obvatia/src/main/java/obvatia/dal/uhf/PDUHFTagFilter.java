/*
 * Reads UHFTAGFILTER rows, either one by id through loadInfo or all those matching a selection
 * through selectObjects, and maps both with read. The class offers no create or store.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFTagFilter;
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

/**
 * The filters on the UHF tags read (UHFTAGFILTER): the multi-read devices read them all, in the order of their ids,
 * the first whose prefix a code starts with deciding for it.
 */
@Repository
public class PDUHFTagFilter extends PersistenceDelegate<UHFTagFilter> {

	/**
	 * The id must stay the first column, because read starts at column 2 and the getCollection
	 * mapper takes the id from column 1.
	 */
	private static final String SELECT = "select UHFTAGFILTER_ID, SCANPREFIXFILTER, CONTAINERTAG, REPLACEPREFIX, REPLACEWITH, RSSIOFFSET, "
			+ "SYSTEMUSER_ID, TIMESTAMP from UHFTAGFILTER";

	public PDUHFTagFilter() {
		LOAD = SELECT + " where UHFTAGFILTER_ID = ?";
	}

	/**
	 * Fills everything except the id, which loadInfo's po already has and getCollection passes to
	 * the constructor.
	 */
	private static void read(ResultSet rs, UHFTagFilter po) throws SQLException {
		int index = 2;
		po.setScanPrefixFilter(rs.getString(index++));
		// Only "Y" makes a container tag; any other value or NULL gives false.
		po.setContainerTag("Y".equals(rs.getString(index++)));
		po.setReplacePrefix(rs.getString(index++));
		po.setReplaceWith(rs.getString(index++));
		po.setRSSIOffset(rs.getInt(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UHFTagFilter po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return selectObjects(SELECT, sc, "UHFTAGFILTER_ID", rs -> {
			UHFTagFilter po = new UHFTagFilter(rs.getLong(1));
			read(rs, po);
			// Marks the object with 'X', the same flag that loadDetails of
			// PDUhfReaderConfiguration puts on the rows it reads.
			po.setDbFlag('X');
			return po;
		});
	}

	@Override
	public long create(PreparedStatement stmt, UHFTagFilter po, long sysUserID) throws Exception {
		// Filters are never written through this class.
		throw new UnsupportedOperationException("PDUHFTagFilter.create");
	}

	@Override
	public void store(PreparedStatement stmt, UHFTagFilter po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUHFTagFilter.store");
	}
}
