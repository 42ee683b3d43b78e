package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The transactions on the garment budgets of the wearers (WEARERBUDGETTRANSACTION). */
@Repository
public class PDWearerBudgetTransaction extends PDGarmentTable<WearerBudgetTransaction> implements IPDWearerBudgetTransaction {

	public PDWearerBudgetTransaction() {
		super("WEARERBUDGETTRANSACTION", "WEARERBUDGETTRANSACTION_ID", "RESERVEDADJUSTMENT");
	}

	@Override
	protected WearerBudgetTransaction newRow(long id) {
		return new WearerBudgetTransaction(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WearerBudgetTransaction po) throws SQLException {
		po.setReservedAdjustment(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WearerBudgetTransaction po) throws SQLException {
		stmt.setDouble(index++, po.getReservedAdjustment());
		return index;
	}

	@Override
	public Object processWearerBudget(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("processWearerBudget");
	}
}
