package obvatia.dal.garment;

import obvatia.bl.garment.Budget2;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The budgets of the customers per year and period (BUDGET2). */
@Repository
public class PDBudget2 extends PDGarmentTable<Budget2> implements IPDBudget2 {

	public PDBudget2() {
		super("BUDGET2", "BUDGET2_ID");
	}

	@Override
	protected Budget2 newRow(long id) {
		return new Budget2(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Budget2 po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Budget2 po) throws SQLException {
		return index;
	}

	@Override
	public ArrayList<Budget2> getAllBudgetsPerYearCustomers(int year, long customerID, int month, long webUserID, long budgetUnitID, boolean perDepartment, boolean perPeriod) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllBudgetsPerYearCustomers");
	}

	@Override
	public void updateBudget2(ArrayList lines) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateBudget2");
	}
}
