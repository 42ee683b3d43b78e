/*
 * Replaces one finishing method with another in a single product conversion's finishing-method
 * rows and stamps the time of the change. The old id that is given chooses the side.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The finishing methods of the product conversions (PRODUCTCONVERSIONFM): the finishing method of the product that is
 * phased out (FINISHINGMETHOD_ID) and the one of the product it converts to (CONVERTTOFINISHINGMETHOD_ID).
 */
@Repository
public class PDProductConversionFM implements IPDProductConversionFM {

	/**
	 * Sets the new finishing method in the conversion's rows of the old one: on the phased-out side when
	 * finishingMethodID is given, else on the converted-to side (convertToFinishingMethodID); the number of rows set.
	 */
	public int updateFinishingMethodID(long pcID, long finishingMethodID, long convertToFinishingMethodID, long newFinishingMethodID) throws ServerArchipelException {
		// finishingMethodID -1 switches to the converted-to side. Example: pcID 10,
		// finishingMethodID -1, convertTo 4, new 6 changes CONVERTTOFINISHINGMETHOD_ID from 4 to 6
		// in conversion 10's rows.
		String column = finishingMethodID != -1 ? "FINISHINGMETHOD_ID" : "CONVERTTOFINISHINGMETHOD_ID";
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update PRODUCTCONVERSIONFM set " + column + " = ?, TIMESTAMP = ?"
					+ " where PRODUCTCONVERSION_ID = ? and " + column + " = ?");
			stmt.setLong(1, newFinishingMethodID);
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, pcID);
			stmt.setLong(4, finishingMethodID != -1 ? finishingMethodID : convertToFinishingMethodID);
			return stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// If the handler returns after an SQLException, 0 rows are reported.
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
