/*
 * Maps STATUSQUOHEADER rows to StatusQuoHeader objects, with readColumns and bindColumns following
 * the constructor's column order. getLastSQForSQType finds the latest run in a date window by
 * growing its condition and its bind values side by side.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/**
 * The status quo runs (STATUSQUOHEADER): the date, year and week of a run of one type (SQTYPE: 1 items, 2 sets, 7 mats
 * in circulation ...) and sub type for a process business unit.
 */
@Repository
public class PDStatusQuoHeader extends PDGarmentTable<StatusQuoHeader> implements IPDStatusQuoHeader {

	public PDStatusQuoHeader() {
		super("STATUSQUOHEADER", "STATUSQUOHEADER_ID", "PROCESSBUSINESSUNIT_ID", "STATUSQUODATE", "WEEK", "STATUSQUOYEAR");
	}

	@Override
	protected StatusQuoHeader newRow(long id) {
		return new StatusQuoHeader(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StatusQuoHeader po) throws SQLException {
		long id;
		id = rs.getLong(index++);
		po.setProcessBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		po.setStatusQuoDate(rs.getDate(index++));
		// The week is read with getInt and no wasNull check, so a NULL week becomes 0. The year is
		// checked and stays null.
		po.setWeek(rs.getInt(index++));
		int year = rs.getInt(index++);
		po.setYear(rs.wasNull() ? null : year);
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StatusQuoHeader po) throws SQLException {
		setID(stmt, index++, po.getProcessBusinessUnit());
		stmt.setDate(index++, po.getStatusQuoDate());
		stmt.setInt(index++, po.getWeek());
		// setObject lets a null year go in as NULL, which setInt with its primitive int could not
		// take.
		stmt.setObject(index++, po.getYear());
		return index;
	}

	/** The last run of the type from the date to the end date, of the business unit (any when -1) and of the sub types (sqSubTypes, any when none). */
	@Override
	public StatusQuoHeader getLastSQForSQType(int sqType, long businessUnitID, Date startDate, Date endDate, Object sqSubTypes) throws ServerArchipelException {
		// Anything that is not an ArrayList, null included, counts as no sub type filter.
		ArrayList subTypes = sqSubTypes instanceof ArrayList ? (ArrayList) sqSubTypes : new ArrayList();
		// The bind values follow the marks in the condition: type, start date, end date, then the
		// business unit when it is not -1, then each sub type.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList((Object) sqType, startDate, endDate));
		String condition = "SQTYPE = ? and STATUSQUODATE >= ? and STATUSQUODATE <= ?";
		if (businessUnitID != -1L) {
			condition += " and PROCESSBUSINESSUNIT_ID = ?";
			values.add(businessUnitID);
		}
		if (!subTypes.isEmpty()) {
			condition += " and SQSUBTYPE in " + ABSUtil.addMarksInSQLStatement(subTypes.size());
			values.addAll(subTypes);
		}
		// Sorting by date and then id, both descending, puts the latest run first. Two runs on the
		// same date are told apart by the higher id.
		return selectRow(condition + " order by STATUSQUODATE desc, STATUSQUOHEADER_ID desc", values.toArray());
	}
}
