package obvatia.dal.garment;

import obvatia.bl.customer.Language;
import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/** The budget units of the customers (CUSTOMERBUDGETUNIT). */
@Repository
public class PDCustomerBudgetUnit extends PDGarmentTable<CustomerBudgetUnit> implements IPDCustomerBudgetUnit {

	public PDCustomerBudgetUnit() {
		super("CUSTOMERBUDGETUNIT", "CUSTOMERBUDGETUNIT_ID");
	}

	@Override
	protected CustomerBudgetUnit newRow(long id) {
		return new CustomerBudgetUnit(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerBudgetUnit po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerBudgetUnit po) throws SQLException {
		return index;
	}

	/** The budget units of the customer, by code (their code reads the same in every language). */
	@Override
	public List<CustomerBudgetUnit> loadAll(long iD, Language language) throws ServerArchipelException {
		return selectRows("CUSTOMER_ID = ? order by CODE", iD);
	}

	@Override
	public void storeAll(long iD, ArrayList<CustomerBudgetUnit> contracts) throws ServerArchipelException {
		throw new UnsupportedOperationException("storeAll");
	}
}
