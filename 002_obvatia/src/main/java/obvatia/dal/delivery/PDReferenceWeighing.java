/*
 * Maps REFERENCEWEIGHING rows to ReferenceWeighing objects for the shared table base class, and
 * answers one count query about later weighings of the same customer and weighing category.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/** A customer's reference weighings of a weighing category (REFERENCEWEIGHING), each on its date; its lines are REFERENCEWEIGHINGDETAILS. */
@Repository
public class PDReferenceWeighing extends PDTable<ReferenceWeighing> implements IPDReferenceWeighing {

	/**
	 * The column names after the second argument are the ones readColumns reads and bindColumns
	 * binds, in the same order: customer, weighing category, weighing date.
	 */
	public PDReferenceWeighing() {
		super("REFERENCEWEIGHING", "CUSTOMER_ID, WEIGHINGCATEGORY_ID, WEIGHINGDATE", "CUSTOMER_ID", "WEIGHINGCATEGORY_ID", "WEIGHINGDATE");
	}

	@Override
	protected ReferenceWeighing newRow(long id) {
		return new ReferenceWeighing(id);
	}

	/**
	 * Reads the three columns from the given index on and returns the index after the last one, so
	 * reading can go on past them; starting at 2 it reads columns 2, 3 and 4 and returns 5.
	 */
	@Override
	protected int readColumns(ResultSet rs, int index, ReferenceWeighing weighing) throws SQLException {
		weighing.setCustomerID(rs.getLong(index++));
		weighing.setWeighingCategoryID(rs.getLong(index++));
		weighing.setWeighingDate(rs.getDate(index++));
		return index;
	}

	/**
	 * Binds the same three values in the same order as readColumns and returns the next free
	 * parameter index.
	 */
	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ReferenceWeighing weighing) throws SQLException {
		stmt.setLong(index++, weighing.getCustomerID());
		stmt.setLong(index++, weighing.getWeighingCategoryID());
		stmt.setDate(index++, weighing.getWeighingDate());
		return index;
	}

	/** Whether the customer's weighing category has another reference weighing than the one given, on a later date. */
	public boolean existAnotherReferenceWeighingWithHigherDate(long customerID, long weighingCategoryID, Date date, long referenceWeighingID)
			throws ServerArchipelException {
		// The strict date comparison leaves out weighings on the same date. Excluding the given id
		// keeps a stored weighing from counting itself.
		return selectLong("select count(*) from REFERENCEWEIGHING where CUSTOMER_ID = ? and WEIGHINGCATEGORY_ID = ? and WEIGHINGDATE > ?"
				+ " and REFERENCEWEIGHING_ID <> ?", 0, customerID, weighingCategoryID, date, referenceWeighingID) > 0;
	}
}
