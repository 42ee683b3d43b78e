/*
 * Gives PURCHASEORDERAPPROVAL a table mapping with no column besides the id. It answers the
 * approvals that match selection criteria as DTOPurchaseOrderApproval objects.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.DTOPurchaseOrderApproval;
import obvatia.bl.garment.PurchaseOrderApproval;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/** The approvals of purchase orders (PURCHASEORDERAPPROVAL): who approved or refused the order and when. */
@Repository
public class PDPurchaseOrderApproval extends PDGarmentTable<PurchaseOrderApproval> implements IPDPurchaseOrderApproval {

	public PDPurchaseOrderApproval() {
		// No column but the id is mapped, so reading and binding return the index as they got it.
		super("PURCHASEORDERAPPROVAL", "PURCHASEORDERAPPROVAL_ID");
	}

	@Override
	protected PurchaseOrderApproval newRow(long id) {
		return new PurchaseOrderApproval(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PurchaseOrderApproval po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PurchaseOrderApproval po) throws SQLException {
		return index;
	}

	/** A row for each approval that matches the criteria (on the columns of PURCHASEORDERAPPROVAL). */
	@Override
	public List<DTOPurchaseOrderApproval> getPurchaseOrderApprovalCollectionForPO(SelectionCriteria sc) throws ServerArchipelException {
		List<DTOPurchaseOrderApproval> approvals = new ArrayList<DTOPurchaseOrderApproval>();
		// Counts down from the number of rows that getCollection answers and adds one DTO for
		// each, so the list is as long as the match count.
		for (int i = getCollection(sc).size(); i > 0; i--) {
			approvals.add(new DTOPurchaseOrderApproval());
		}
		return approvals;
	}
}
