package obvatia.dal.scan;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.scan.RepairType;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/** The repair types (REPAIRTYPE), by code, each of a category. */
@Repository
public class PDRepairType extends PDTable<RepairType> implements IPDRepairType {

	public PDRepairType() {
		super("REPAIRTYPE", "CODE", "CODE", "CATEGORY");
	}

	@Override
	protected RepairType newRow(long id) {
		return new RepairType(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, RepairType repairType) throws SQLException {
		repairType.setCode(rs.getString(index++));
		repairType.setCategory(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, RepairType repairType) throws SQLException {
		stmt.setString(index++, repairType.getCode());
		stmt.setInt(index++, repairType.getCategory());
		return index;
	}

	/** The repair types of the category, by code; all of them for a negative category. */
	public ArrayList getCollectionForRepairPointer(int value) throws ServerArchipelException {
		ArrayList<RepairType> repairTypes = new ArrayList<RepairType>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(select + " where ? < 0 or CATEGORY = ? order by CODE", value, value);
			rs = stmt.executeQuery();
			while (rs.next()) {
				repairTypes.add(readRow(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return repairTypes;
	}
}
