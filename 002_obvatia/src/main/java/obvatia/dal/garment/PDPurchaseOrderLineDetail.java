/*
 * Registers PURCHASEORDERLINEDETAIL and its key column with the garment table base, and maps no
 * further columns.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderLineDetail;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The details of purchase order lines (PURCHASEORDERLINEDETAIL). */
@Repository
public class PDPurchaseOrderLineDetail extends PDGarmentTable<PurchaseOrderLineDetail> implements IPDPurchaseOrderLineDetail {

	public PDPurchaseOrderLineDetail() {
		super("PURCHASEORDERLINEDETAIL", "PURCHASEORDERLINEDETAIL_ID");
	}

	@Override
	protected PurchaseOrderLineDetail newRow(long id) {
		return new PurchaseOrderLineDetail(id);
	}

	/**
	 * Returns the index it was given, so nothing is read or bound beyond what the base class
	 * handles itself.
	 */
	@Override
	protected int readColumns(ResultSet rs, int index, PurchaseOrderLineDetail po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PurchaseOrderLineDetail po) throws SQLException {
		return index;
	}
}
