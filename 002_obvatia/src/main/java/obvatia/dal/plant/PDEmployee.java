/*
 * Reads and writes EMPLOYEE rows through PDTable, mapping four columns to Employee fields, and
 * adds lookups by number and plant, by system user and by dialog access. Searches take
 * SelectionCriteria that carry control conditions which are not columns (justFirstRecord,
 * orderByColumnName, orderType and the filters). orderBy and justFirstRecord read those first;
 * whereCriteria then strips them and turns the filters into PLANT_ID and ACTIVE conditions. Only
 * after that do getSQLWhere and doBindVariables build and bind the where clause. Every query runs
 * on the transaction's connection and closes its result set and statement in finally.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDEmployee extends PDTable<Employee> implements IPDEmployee {

	public PDEmployee() {
		super("EMPLOYEE", "NAME", "EMPLOYEENUMBER", "NAME", "PDANUMBER", "DISPLAYINACTIVE");
	}

	@Override
	protected Employee newRow(long id) {
		return new Employee(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Employee po) throws SQLException {
		// readColumns and bindColumns walk EMPLOYEENUMBER, NAME, PDANUMBER and DISPLAYINACTIVE in
		// the same order; a column added to one must take the same position in the other.
		po.setEmployeeNumber(rs.getLong(index++));
		po.setName(rs.getString(index++));
		po.setPDANumber(rs.getString(index++));
		// DISPLAYINACTIVE is true only for the value 1; any other number reads as false, and
		// bindColumns writes back 1 or 0.
		po.setDisplayInactive(rs.getInt(index++) == 1);
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Employee po) throws SQLException {
		stmt.setLong(index++, po.getEmployeeNumber());
		stmt.setString(index++, po.getName());
		stmt.setString(index++, po.getPDANumber());
		stmt.setInt(index++, po.isDisplayInactive() ? 1 : 0);
		return index;
	}

	@Override
	public ArrayList<Employee> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Employee> al = new ArrayList<Employee>();
		try {
			String order = orderBy(sc);
			// Order and row limit must be read before the next line reassigns sc to the stripped
			// criteria; read afterwards, they would fall back to name order and no limit.
			boolean justFirstRecord = justFirstRecord(sc);
			sc = whereCriteria(sc);
			String where = getSQLWhere(sc);
			// With no filtering condition left, getSQLWhere gives null and the statement runs
			// without a where clause and binds nothing.
			stmt = con.prepareStatement(select + (where != null ? " where " + where : "") + order);
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// With justFirstRecord set, the loop ends once one row is held; for example 5 matching
			// rows give a list of 1. rs.next() runs before the size test, so one further row is
			// advanced over but never read.
			while (rs.next() && !(al.size() == 1 && justFirstRecord)) {
				al.add(readRow(rs));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Binds each long to parameters 1..n in the order given and returns the first row only; extra
	 * rows are ignored. It returns null when there is no row, or when handle returns after a
	 * failure.
	 */
	private Employee queryOne(String sql, long... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setLong(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				return readRow(rs);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The employee with the number in the plant of the business unit (only an active one with checkActive), or null.
	 */
	public Employee getEmployeeForNumberAndPlantOfBU(long employeeNumber, long businessUnitID, boolean checkActive) throws ServerArchipelException {
		String sql = select + " where EMPLOYEENUMBER = ? and PLANT_ID = (select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?)";
		// With checkActive, ACTIVE = ? is appended and the value 1 is bound as the third
		// parameter, after the number and the business unit.
		return checkActive ? queryOne(sql + " and ACTIVE = ?", employeeNumber, businessUnitID, 1) : queryOne(sql, employeeNumber, businessUnitID);
	}

	/**
	 * The employee linked to the system user, or null.
	 */
	public Employee getEmployeeForSystemUser(long sysUserID) throws ServerArchipelException {
		return queryOne(select + " where EMPLOYEE_ID = (select EMPLOYEE_ID from SYSUSERPROFILE where SYSUSERPROFILE_ID = ?)", sysUserID);
	}

	/**
	 * The employees matching the criteria whose system user's group has access to one of the dialogs; dialogCodes is
	 * the list of the quoted codes ('A','B'), each bound as a parameter.
	 */
	public ArrayList<Employee> getCollectionForSearchField(SelectionCriteria sc, String dialogCodes) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Employee> al = new ArrayList<Employee>();
		try {
			// Example: "'A', 'B'" splits into "'A'" and " 'B'"; the loop below trims each and
			// strips its quotes, binding A and B.
			String[] codes = dialogCodes.split(",");
			String order = orderBy(sc);
			boolean justFirstRecord = justFirstRecord(sc);
			sc = whereCriteria(sc);
			String where = getSQLWhere(sc);
			// Where conditions come before the exists clause, so their variables are bound first.
			// The alias e ties SYSUSERPROFILE to the outer employee row. The in-list must hold
			// codes.length placeholders, because the loop below binds exactly one value per code.
			stmt = Transaction.getConnection().prepareStatement(select + " e where " + (where != null ? where + " and " : "")
					+ "exists (select 1 from SYSUSERPROFILE s, USERGROUPDIALOGACCESS u, DIALOGS d where s.EMPLOYEE_ID = e.EMPLOYEE_ID "
					+ "and u.USERGROUP_ID = s.USERGROUP_ID and d.DIALOG_ID = u.DIALOG_ID and d.CODE in (" + getParams(codes.length) + "))" + order);
			int index = 1;
			if (where != null) {
				doBindVariables(stmt, sc);
				// Dialog codes are bound after the where variables. Example: two conditions that
				// bind variables put the first code at parameter 3.
				index += sc.getNoOfConditionsUsedToBindVariables();
			}
			for (String code : codes) {
				// Strips at most one leading and one trailing quote; a code without quotes is
				// bound as it is.
				stmt.setString(index++, code.trim().replaceAll("^'|'$", ""));
			}
			rs = stmt.executeQuery();
			while (rs.next() && !(al.size() == 1 && justFirstRecord)) {
				al.add(readRow(rs));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The columns of the search field's properties: number and search name (the name). */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("number".equals(property)) {
			return "EMPLOYEENUMBER";
		}
		if ("searchname".equals(property)) {
			return "NAME";
		}
		// Any other property is passed through unchanged as the column name.
		return property;
	}

	private static boolean justFirstRecord(SelectionCriteria sc) {
		// Null-safe for both the criteria and the condition; only a Boolean TRUE value counts, so
		// a string "true" does not.
		return sc != null && sc.getConditionForField("justFirstRecord") != null
				&& Boolean.TRUE.equals(sc.getConditionForField("justFirstRecord").getValue());
	}

	/** The order of the rows: by number in the direction that the criteria ask for (orderByColumnName, orderType), else by name. */
	private String orderBy(SelectionCriteria sc) {
		SelectionCriteria.ConditionObject column = sc == null ? null : sc.getConditionForField("orderByColumnName");
		// Anything other than "number" sorts by name and ignores orderType. For "number",
		// orderType DESC gives " order by EMPLOYEENUMBER DESC", and a missing or other value gives
		// ASC.
		if (column == null || !"number".equals(column.getValue())) {
			return " order by NAME";
		}
		SelectionCriteria.ConditionObject type = sc.getConditionForField("orderType");
		return " order by EMPLOYEENUMBER"
				+ (type != null && "DESC".equals(type.getValue()) ? " DESC" : " ASC");
	}

	/**
	 * The criteria without the conditions that only choose the order and the number of rows; the
	 * filterForActivePlantAndDialog condition (plant id, date, dialog code) selects the active
	 * employees of the plant, the dialog being checked through the dialog codes; the search field's
	 * active-only filter (dateactive and dateinactive around today) selects the active employees.
	 */
	private static SelectionCriteria whereCriteria(SelectionCriteria sc) {
		if (sc == null) {
			return null;
		}
		// Conditions are removed from the makeCopy result rather than from sc, because the steps
		// below still read the filters from sc.
		SelectionCriteria where = (SelectionCriteria) sc.makeCopy();
		// None of these fields is a column, so each must be gone before getSQLWhere turns the
		// remaining conditions into SQL.
		for (String field : new String[] { "justFirstRecord", "orderByColumnName", "orderType", "filterForActivePlantAndDialog", "dateactive", "dateinactive" }) {
			SelectionCriteria.ConditionObject co = where.getConditionForField(field);
			if (co != null) {
				where.removeCondition(co);
			}
		}
		// The filter's value is a list whose first element is bound as the plant id; the later
		// elements (date, dialog code) are not used here.
		SelectionCriteria.ConditionObject plantAndDialog = sc.getConditionForField("filterForActivePlantAndDialog");
		if (plantAndDialog != null) {
			where.addCondition("PLANT_ID", SelectionCriteria.EQUAL, ((List<?>) plantAndDialog.getValue()).get(0), SelectionCriteria.AND);
			where.addCondition("ACTIVE", SelectionCriteria.EQUAL, Long.valueOf(1), SelectionCriteria.AND);
		}
		// The date filter alone adds ACTIVE = 1. When the plant filter is present it has already
		// added ACTIVE, so the check avoids a duplicate condition; the date values themselves are
		// never bound.
		if (plantAndDialog == null && sc.getConditionForField("dateactive") != null) {
			where.addCondition("ACTIVE", SelectionCriteria.EQUAL, Long.valueOf(1), SelectionCriteria.AND);
		}
		return where;
	}
}
