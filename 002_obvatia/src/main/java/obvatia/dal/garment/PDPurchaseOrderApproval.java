package obvatia.dal.garment;

import obvatia.bl.garment.DTOPurchaseOrderApproval;
import obvatia.bl.garment.PurchaseOrderApproval;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Repository;

/** The rows of PURCHASEORDERAPPROVAL. */
@Repository
public class PDPurchaseOrderApproval extends PDGarmentTable<PurchaseOrderApproval> implements IPDPurchaseOrderApproval {

	public PDPurchaseOrderApproval() {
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

	@Override
	public List<DTOPurchaseOrderApproval> getPurchaseOrderApprovalCollectionForPO(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPurchaseOrderApprovalCollectionForPO");
	}
}
