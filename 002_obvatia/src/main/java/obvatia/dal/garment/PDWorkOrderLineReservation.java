/*
 * Reads and writes WORKORDERLINERESERVATION. Existence checks and a sum per line read the table
 * with plain SQL, and reserve moves non-unique stock from a STOCKRESERVATIONPERGRADE row to a work
 * order line. reserve first raises the grade row's reserved quantity and then inserts the line's
 * reservation row with the same user and timestamp, so both tables account for the same quantity.
 * The base-class mapping carries only the id column.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

/** The stock reserved for work order lines (WORKORDERLINERESERVATION): the product, size and stock type, the quantity and its priority. */
@Repository
public class PDWorkOrderLineReservation extends PDGarmentTable<WorkOrderLineReservation> implements IPDWorkOrderLineReservation {

	public PDWorkOrderLineReservation() {
		super("WORKORDERLINERESERVATION", "WORKORDERLINERESERVATION_ID");
	}

	@Override
	protected WorkOrderLineReservation newRow(long id) {
		return new WorkOrderLineReservation(id);
	}

	/**
	 * No column beyond the id is read or bound, so the index is returned as it came.
	 */
	@Override
	protected int readColumns(ResultSet rs, int index, WorkOrderLineReservation po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WorkOrderLineReservation po) throws SQLException {
		return index;
	}

	/** Whether a reservation matches the criteria (on the columns of WORKORDERLINERESERVATION). */
	@Override
	public boolean existsWorkOrderlineReservation(SelectionCriteria sc) throws ServerArchipelException {
		// A null where means the criteria add no condition: the query then asks whether the table
		// has any row at all, and no variables are bound.
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select 1 from WORKORDERLINERESERVATION" + (where != null ? " where " + where : ""));
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// One row is enough, because rs.next() is true as soon as the first match is found.
			return rs.next();
		} catch (Exception e) {
			// Any failure, whether in SQL or in binding, goes to the handler and is reported as no
			// match. The finally block closes the result set and the statement either way.
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** Whether the line has stock of the product and stock type reserved in another size than the one given. */
	@Override
	public boolean existsWorkOrderlineReservationForAlternativeSize(long sizeDefinitionID, long productID, int stockType, long workOrderLineID) throws ServerArchipelException {
		// SIZEDEFINITION_ID <> ? finds rows of any other size. Rows whose size is NULL don't
		// match, since a SQL comparison with NULL is never true.
		return selectValue("select 1 from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ? and PRODUCT_ID = ? and STOCKTYPE = ? and SIZEDEFINITION_ID <> ?",
				workOrderLineID, productID, stockType, sizeDefinitionID) != null;
	}

	/** The quantity reserved for the line. */
	@Override
	public int getQuantityReservedPerWOL(long workOrderLineID) throws ServerArchipelException {
		// Sums the line's reservation quantities and narrows the result to int; 0 is the default
		// passed to selectLong.
		return (int) selectLong("select sum(QUANTITY) from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ?", 0L, workOrderLineID);
	}

	/**
	 * The non-unique quantity of the reservation that no line has reserved yet, up to the quantity, becomes the line's:
	 * a reservation row of the line's product and size (stock type 1, non-unique), and the reserved quantity of the
	 * reservation per grade grows by it.
	 */
	@Override
	public int reserve(WorkOrderLine workOrderLine, StockReservationPerGrade stockReservation, int quantity) throws ServerArchipelException {
		// The free non-unique stock of the grade row; 0 is the default when the row isn't found.
		int free = (int) selectLong("select QTYNONUNIQUE - QTYNONUNIQUERESERVED from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = ?", 0L, stockReservation.getID());
		// Example: 5 free and 8 asked gives 5, and 12 free and 8 asked gives 8. With 0 free, or a
		// quantity of 0 or less, the method returns 0 and writes nothing.
		int reserved = Math.min(free, quantity);
		if (reserved <= 0) {
			return 0;
		}
		// Both statements use one timestamp, so the grade row and the new reservation carry the
		// same time.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		update("update STOCKRESERVATIONPERGRADE set QTYNONUNIQUERESERVED = QTYNONUNIQUERESERVED + ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKRESERVATIONPERGRADE_ID = ?",
				reserved, getSysUserID(), now, stockReservation.getID());
		// Product and size come from the line, not from the grade row, so the line's getProduct
		// and getSizeDefinition must be set. The row stores reserved, not the quantity asked for.
		update("insert into WORKORDERLINERESERVATION (WORKORDERLINERESERVATION_ID, WORKORDERLINE_ID, PRODUCT_ID, SIZEDEFINITION_ID, STOCKTYPE, QUANTITY, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (WORKORDERLINERESERVATION_SEQ.nextval, ?, ?, ?, ?, ?, ?, ?)", workOrderLine.getID(), workOrderLine.getProduct().getID(),
				workOrderLine.getSizeDefinition().getID(), 1, reserved, getSysUserID(), now);
		return reserved;
	}
}
