package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The transactions on the garment budgets of the wearer employments (WEARERBUDGETTRANSACTION): the budget and what is reserved of it after each. */
@Repository
public class PDWearerBudgetTransaction extends PDGarmentTable<WearerBudgetTransaction> implements IPDWearerBudgetTransaction {

	public PDWearerBudgetTransaction() {
		super("WEARERBUDGETTRANSACTION", "WEARERBUDGETTRANSACTION_ID", "ACTUALBUDGET", "ACTUALRESERVED", "PRODUCT_ID", "RESERVEDADJUSTMENT", "TRANSACTIONDATE", "WEAREREMPLOYMENT_ID", "WORKWORDERNUMBER", "ORIGIN");
	}

	@Override
	protected WearerBudgetTransaction newRow(long id) {
		return new WearerBudgetTransaction(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WearerBudgetTransaction po) throws SQLException {
		long id;
		po.setActualBudget(rs.getInt(index++));
		po.setActualReserved(rs.getDouble(index++));
		id = rs.getLong(index++);
		po.setProduct(rs.wasNull() ? null : new Product(id));
		po.setReservedAdjustment(rs.getDouble(index++));
		po.setTransactionDate(rs.getDate(index++));
		id = rs.getLong(index++);
		po.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
		po.setWorkWorderNumber(rs.getInt(index++));
		po.setOrigin(rs.getByte(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WearerBudgetTransaction po) throws SQLException {
		stmt.setInt(index++, po.getActualBudget());
		stmt.setDouble(index++, po.getActualReserved());
		setID(stmt, index++, po.getProduct());
		stmt.setDouble(index++, po.getReservedAdjustment());
		stmt.setDate(index++, po.getTransactionDate());
		setID(stmt, index++, po.getWearerEmployment());
		stmt.setInt(index++, po.getWorkWorderNumber());
		stmt.setByte(index++, po.getOrigin());
		return index;
	}

	@Override
	public Object processWearerBudget(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("processWearerBudget");
	}
}
