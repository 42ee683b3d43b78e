package obvatia.bl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Locale;

import org.springframework.stereotype.Service;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;

/**
 * Look-ups by value that many parts share, in the current transaction.
 */
@Service
public class HelperService extends GenericManager {

	/**
	 * The value of idColumn in the row of table whose codeColumn (a column or an expression) is code;
	 * ExhaustedResultSetException when there is none.
	 */
	public static long getIDByCode(String table, String codeColumn, String idColumn, Object code) throws ServerArchipelException {
		return getIDByCode(table, idColumn, 1, new String[] { codeColumn }, new Object[] { code });
	}

	/** The value of idColumn in the row of table whose firstColumn is firstValue and secondColumn is secondValue. */
	public static long getIDByCode(String table, String idColumn, String firstColumn, Object firstValue, String secondColumn, Object secondValue) throws ServerArchipelException {
		return getIDByCode(table, idColumn, 2, new String[] { firstColumn, secondColumn }, new Object[] { firstValue, secondValue });
	}

	/**
	 * The value of idColumn in the row of table whose first n fieldNames hold the values;
	 * ExhaustedResultSetException when there is none.
	 */
	public static long getIDByCode(String table, String idColumn, int n, String[] fieldNames, Object[] values) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder("select ").append(idColumn).append(" from ").append(table).append(" where ");
		for (int i = 0; i < n; i++) {
			sql.append(i == 0 ? "" : " and ").append(fieldNames[i]).append(" = ?");
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			for (int i = 0; i < n; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		throw new ExhaustedResultSetException("No " + table + " found", sql.toString());
	}

	/** Whether the database's metadata knows a column of the name (in any case) in the table of the name. */
	public static boolean isColumn(String table, String column) throws ServerArchipelException {
		ResultSet rs = null;
		try {
			rs = Transaction.getConnection().getMetaData().getColumns(null, null, table.toUpperCase(Locale.ROOT), null);
			while (rs.next()) {
				if (table.equalsIgnoreCase(rs.getString("TABLE_NAME")) && column.equalsIgnoreCase(rs.getString("COLUMN_NAME"))) {
					return true;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs);
		}
		return false;
	}

	/** The id of the table's default row (ISDEFAULT = 1). */
	public long getDefaultForTable(String table, Locale locale) throws ServerArchipelException {
		return getIDByCode(table, "ISDEFAULT", table + "_ID", Integer.valueOf(1));
	}

	/** The id of the plant's default department (ISDEFAULT), else of its first one. */
	public long getDefaultPlantDepartmentID(PersistentObject plant, Locale locale) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select PLANTDEPARTMENT_ID from PLANTDEPARTMENT where PLANT_ID = ? order by nvl(ISDEFAULT, ?) desc, PLANTDEPARTMENT_ID");
			stmt.setLong(1, plant.getID());
			stmt.setInt(2, 0);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		throw new ExhaustedResultSetException("No department for plant " + plant.getID());
	}

	/** The value of idColumn in the row of table whose codeColumn is code (the same look-up, the id column named first). */
	public long getIdByCode(String table, String idColumn, String codeColumn, Object code) throws ServerArchipelException {
		return getIDByCode(table, codeColumn, idColumn, code);
	}
}
