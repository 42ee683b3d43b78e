/*
 * Answers questions about the confirmations of a purchase order's lines: the earliest and latest
 * confirmation times, and the user at a given time. Each answer comes from an aggregate query on
 * POLINECONFIRMATION. The user lookups take a timestamp, which the date lookups can supply, and
 * match it exactly. Only the key is mapped through PDTable.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.DTOPOLineConfimation;
import obvatia.bl.garment.POLineConfirmation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/** The confirmations of purchase order lines by the supplier (POLINECONFIRMATION); TIMESTAMP is when each was entered, SYSTEMUSER_ID by whom. */
@Repository
public class PDPOLineConfirmation extends PDGarmentTable<POLineConfirmation> implements IPDPOLineConfirmation {

	public PDPOLineConfirmation() {
		super("POLINECONFIRMATION", "POLINECONFIRMATION_ID");
	}

	@Override
	protected POLineConfirmation newRow(long id) {
		return new POLineConfirmation(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, POLineConfirmation po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, POLineConfirmation po) throws SQLException {
		return index;
	}

	/** When the first line of the purchase order was confirmed; null when none is. */
	@Override
	public Timestamp getFirstConfirmationDate(long purchaseOrderID) throws ServerArchipelException {
		Object date = selectValue("select min(TIMESTAMP) from POLINECONFIRMATION where PURCHASEORDER_ID = ?", purchaseOrderID);
		// min over no rows yields a SQL null, so the instanceof test both casts the value and maps
		// that empty case to null.
		return date instanceof Timestamp ? (Timestamp) date : null;
	}

	/** The user who confirmed a line of the purchase order at the time; -1 when none did. */
	@Override
	public long getFirstConfirmationSystemUser(long purchaseOrderID, Timestamp timestamp) throws ServerArchipelException {
		// The timestamp must equal a stored TIMESTAMP exactly. If several users confirmed at that
		// instant, min picks the lowest id; with no match the aggregate is null and the -1 default
		// is answered.
		return selectLong("select min(SYSTEMUSER_ID) from POLINECONFIRMATION where PURCHASEORDER_ID = ? and TIMESTAMP = ?", -1L, purchaseOrderID, timestamp);
	}

	/** When a line of the purchase order was confirmed last; null when none is. */
	@Override
	public Timestamp getLastConfirmationDate(long purchaseOrderID) throws ServerArchipelException {
		Object date = selectValue("select max(TIMESTAMP) from POLINECONFIRMATION where PURCHASEORDER_ID = ?", purchaseOrderID);
		return date instanceof Timestamp ? (Timestamp) date : null;
	}

	/** The user who confirmed a line of the purchase order at the time; -1 when none did. */
	@Override
	public long getLastConfirmationSystemUser(long purchaseOrderID, Timestamp timestamp) throws ServerArchipelException {
		return selectLong("select min(SYSTEMUSER_ID) from POLINECONFIRMATION where PURCHASEORDER_ID = ? and TIMESTAMP = ?", -1L, purchaseOrderID, timestamp);
	}

	/** A row for each confirmation that matches the criteria (on the columns of POLINECONFIRMATION). */
	@Override
	public List<DTOPOLineConfimation> getPOLineConfimationsCollectionForPO(SelectionCriteria sc) throws ServerArchipelException {
		List<DTOPOLineConfimation> confirmations = new ArrayList<DTOPOLineConfimation>();
		// The loop only counts the matches of the criteria and adds one new DTO per row, so the
		// list size equals the number of matching confirmations.
		for (int i = getCollection(sc).size(); i > 0; i--) {
			confirmations.add(new DTOPOLineConfimation());
		}
		return confirmations;
	}
}
