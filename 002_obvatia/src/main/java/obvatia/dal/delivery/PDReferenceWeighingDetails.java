/*
 * Maps REFERENCEWEIGHINGDETAILS rows to ReferenceWeighingDetails objects for the shared table base
 * class. It also looks up the current piece weight of a product in a size by joining the lines to
 * their weighing, so that the weighing's date decides which line wins.
 */
package obvatia.dal.delivery;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.delivery.ReferenceWeighingDetails;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/** The lines of a reference weighing (REFERENCEWEIGHINGDETAILS): the weight of one piece of a product in a size. */
@Repository
public class PDReferenceWeighingDetails extends PDTable<ReferenceWeighingDetails> implements IPDReferenceWeighingDetails {

	/**
	 * The four column names after the second argument are read and bound in this same order by
	 * readColumns and bindColumns.
	 */
	public PDReferenceWeighingDetails() {
		super("REFERENCEWEIGHINGDETAILS", "REFERENCEWEIGHING_ID, PRODUCT_ID, SIZEDEFINITION_ID", "REFERENCEWEIGHING_ID", "PRODUCT_ID", "SIZEDEFINITION_ID",
				"PIECEWEIGHT");
	}

	@Override
	protected ReferenceWeighingDetails newRow(long id) {
		return new ReferenceWeighingDetails(id);
	}

	/**
	 * Reads from the given index on and returns the index after the piece weight, the last column.
	 */
	@Override
	protected int readColumns(ResultSet rs, int index, ReferenceWeighingDetails details) throws SQLException {
		details.setReferenceWeighingID(rs.getLong(index++));
		details.setProductID(rs.getLong(index++));
		details.setSizeDefinitionID(rs.getLong(index++));
		details.setPieceWeight(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ReferenceWeighingDetails details) throws SQLException {
		stmt.setLong(index++, details.getReferenceWeighingID());
		stmt.setLong(index++, details.getProductID());
		stmt.setLong(index++, details.getSizeDefinitionID());
		stmt.setDouble(index++, details.getPieceWeight());
		return index;
	}

	/** The piece weight of the product in the size of its latest reference weighing; 0 when it has none. */
	public double getPieceWeight(long productID, long sizeID) throws ServerArchipelException {
		// Only the first row is used. Sorting by weighing date descending picks the latest
		// weighing, and between two weighings on the same date the higher id wins.
		Object weight = selectValue("select D.PIECEWEIGHT from REFERENCEWEIGHINGDETAILS D, REFERENCEWEIGHING R where R.REFERENCEWEIGHING_ID = D.REFERENCEWEIGHING_ID"
				+ " and D.PRODUCT_ID = ? and D.SIZEDEFINITION_ID = ? order by R.WEIGHINGDATE desc, R.REFERENCEWEIGHING_ID desc", productID, sizeID);
		// With no matching line the value is null and the method returns 0. Otherwise the value is
		// read through Number, so any numeric type the driver returns converts to a double.
		return weight == null ? 0 : ((Number) weight).doubleValue();
	}
}
