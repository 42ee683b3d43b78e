/*
 * Maps CONTRACTPURCHASEORDERLINE rows for the PDTable base, which receives the table and column
 * names in the constructor. It also overrides newRow, readColumns and bindColumns. The read and
 * bind methods handle the purchase order id, line number and price in the same order, and each
 * returns the index after its last column.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The CONTRACTPURCHASEORDERLINE rows: the numbered lines of a contract purchase order, each with its price. */
@Repository
public class PDContractPurchaseOrderLine extends PDTable<ContractPurchaseOrderLine> implements IPDContractPurchaseOrderLine {

	public PDContractPurchaseOrderLine() {
		super("CONTRACTPURCHASEORDERLINE", "LINENUMBER", "CONTRACTPURCHASEORDER_ID", "LINENUMBER", "PRICE");
	}

	@Override
	protected ContractPurchaseOrderLine newRow(long id) {
		return new ContractPurchaseOrderLine(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ContractPurchaseOrderLine line) throws SQLException {
		// Only the purchase order's id is read, into a new object holding just that id.
		line.setContractPurchaseOrder(new ContractPurchaseOrder(rs.getLong(index++)));
		// The line number is kept as a string, both here and when bound.
		line.setLineNumber(rs.getString(index++));
		line.setPrice(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ContractPurchaseOrderLine line) throws SQLException {
		stmt.setLong(index++, line.getContractPurchaseOrder().getID());
		stmt.setString(index++, line.getLineNumber());
		stmt.setDouble(index++, line.getPrice());
		return index;
	}

	/** The lines of the purchase order that the criteria select, by line number. */
	@Override
	public ArrayList<ContractPurchaseOrderLine> getAllContractPurchaseOrderLinesForCombo(long contractPurchaseOrderID, SelectionCriteria sc) throws ServerArchipelException {
		// A criteria passed in is changed in place and keeps the purchase order condition after
		// the call. Without one, a new criteria holds only that condition.
		SelectionCriteria criteria = sc != null ? sc : new SelectionCriteria();
		criteria.addCondition("CONTRACTPURCHASEORDER_ID", SelectionCriteria.EQUAL, Long.valueOf(contractPurchaseOrderID), SelectionCriteria.AND);
		return getCollection(criteria);
	}
}
