package obvatia.dal.garment;

import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The rows of STATUSQUOHEADER. */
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
		stmt.setObject(index++, po.getYear());
		return index;
	}

	@Override
	public StatusQuoHeader getLastSQForSQType(int value, long id, Date date, Date endDate, Object value4) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLastSQForSQType");
	}
}
