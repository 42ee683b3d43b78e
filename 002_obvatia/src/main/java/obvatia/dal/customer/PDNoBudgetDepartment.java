/*
 * Lists customer departments, each with a flag for whether a budget with a non-zero amount exists
 * for it, using one select with an EXISTS subquery. The write and single-load operations of
 * PersistenceDelegate throw, so only the collection reads work.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.NoBudgetDepartment;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The departments of the customers (DEPARTMENT, its columns in the criteria), each marked noBudget when no budget
 * (BUDGET) with an amount is set for it. The rows are read only: they are kept as departments and budgets.
 */
@Repository
public class PDNoBudgetDepartment extends PersistenceDelegate<NoBudgetDepartment> implements IPDNoBudgetDepartment {

	/**
	 * The department's row and whether it has a budget with an amount other than the first value bound (none): the
	 * second value bound when it has, else the third.
	 */
	private static final String SELECT = "select DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, case when exists (select 1 from BUDGET B"
			+ " where B.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID and B.AMOUNT <> ?) then ? else ? end from DEPARTMENT";

	/** The departments of the criteria, by customer and number, those with no budget marked noBudget. */
	public ArrayList<NoBudgetDepartment> getAllBudgetsOrNoBudgetsDepartment(SelectionCriteria sc) throws ServerArchipelException {
		// The bound values 0, 1, 0 fill the three placeholders of SELECT: a department with a
		// budget whose amount is not 0 gets 1, and any other department gets 0.
		return selectObjects(SELECT, null, sc, " order by CUSTOMER_ID, DEPARTMENTNUMBER", rs -> {
			NoBudgetDepartment row = new NoBudgetDepartment(rs.getLong(1));
			row.setCustomerID(rs.getLong(2));
			// The department is built with the same id as the row, from columns 1, 3 and 4.
			Department department = new Department(rs.getLong(1));
			department.setNumber(rs.getLong(3));
			department.setDescription(rs.getString(4));
			row.setDepartment(department);
			// A 0 in column 5 means there is no such budget, so a department with only zero-amount
			// budgets, or with none at all, is marked noBudget.
			row.setNoBudget(rs.getInt(5) == 0);
			return row;
		}, 0, 1, 0);
	}

	@Override
	public long create(PreparedStatement stmt, NoBudgetDepartment po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDNoBudgetDepartment.create");
	}

	@Override
	public void store(PreparedStatement stmt, NoBudgetDepartment po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDNoBudgetDepartment.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, NoBudgetDepartment po) throws Exception {
		throw new UnsupportedOperationException("PDNoBudgetDepartment.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// getCollection returns the same rows, so generic callers also get the noBudget flag.
		return getAllBudgetsOrNoBudgetsDepartment(sc);
	}
}
