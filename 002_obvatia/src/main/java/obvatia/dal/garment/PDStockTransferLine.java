/*
 * Maps STOCKTRANSFERLINE rows with their shipped, accepted and rejected quantities. It offers a
 * criteria query that can filter on the line (STL) and its header (sth), and an increment of the
 * accepted quantity when a push order is received.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockTransferLine;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The lines of an internal stock transfer with the quantities shipped, accepted and rejected (STOCKTRANSFERLINE). */
@Repository
public class PDStockTransferLine extends PDTable<StockTransferLine> implements IPDStockTransferLine {

	public PDStockTransferLine() {
		super("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", "QTYSHIPPED", "QTYACCEPTED", "QTYREJECTED");
	}

	@Override
	protected StockTransferLine newRow(long id) {
		return new StockTransferLine(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StockTransferLine po) throws SQLException {
		po.setQtyShipped(rs.getInt(index++));
		po.setQtyAccepted(rs.getInt(index++));
		po.setQtyRejected(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StockTransferLine po) throws SQLException {
		stmt.setInt(index++, po.getQtyShipped());
		stmt.setInt(index++, po.getQtyAccepted());
		stmt.setInt(index++, po.getQtyRejected());
		return index;
	}

	@Override
	protected long newID(StockTransferLine po) throws SQLException {
		// A positive ID already on the line is kept; otherwise the base class supplies one.
		return po.getID() > 0 ? po.getID() : super.newID(po);
	}

	/**
	 * The lines that meet the criteria, on the line's columns and those of its transfer (sth); a condition whose field
	 * starts with "order by" gives the order instead.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		SelectionCriteria where = new SelectionCriteria();
		// Each order-by condition goes in front of those gathered before, so the last one given
		// sorts first and the line ID always breaks ties: order by sth.REFERENCENR then order by
		// STL.QTYSHIPPED gives STL.QTYSHIPPED, sth.REFERENCENR, STL.STOCKTRANSFERLINE_ID. A null
		// sc returns every line.
		String orderBy = "STL.STOCKTRANSFERLINE_ID";
		for (int i = 0; sc != null && i < sc.getNoConditions(); i++) {
			SelectionCriteria.ConditionObject condition = sc.getCondition(i);
			if (condition.field.startsWith("order by ")) {
				orderBy = condition.field.substring("order by ".length()) + ", " + orderBy;
			} else {
				where.addCondition(condition.field, condition.operator, condition.value, condition.logicalOperator);
			}
		}
		// The left join keeps lines without a matching header unless a criterion on sth excludes
		// them.
		return selectObjects("select STL.STOCKTRANSFERLINE_ID, STL.QTYSHIPPED, STL.QTYACCEPTED, STL.QTYREJECTED, STL.SYSTEMUSER_ID, STL.TIMESTAMP from STOCKTRANSFERLINE STL"
				+ " left join STOCKTRANSFERHEADER sth on sth.STOCKTRANSFERHEADER_ID = STL.STOCKTRANSFERHEADER_ID", where, orderBy, rs -> readRow(rs));
	}

	/** Adds a quantity received from a push order to the accepted quantity of the line. */
	@Override
	public void updateQuantityReceivedForSDOPush(long stockTransferLineID, int quantity) throws ServerArchipelException {
		// A NULL accepted quantity counts as 0, so receiving 5 gives 5 on an empty line and 8 on a
		// line that had 3.
		update("update STOCKTRANSFERLINE set QTYACCEPTED = nvl(QTYACCEPTED, ?) + ? where STOCKTRANSFERLINE_ID = ?", 0, quantity, stockTransferLineID);
	}
}
