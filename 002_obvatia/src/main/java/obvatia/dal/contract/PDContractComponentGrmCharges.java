/*
 * Reads one flag from a contract's garment charges row straight through the current Transaction's
 * connection, with no mapping to an object.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The garment charges component of a contract (CONTRACTCOMPONENTGRMCHARGES, one row a contract): whether its
 * products are priced with a surcharge per size, as a customer's are (CUSTOMER.USEPRODSIZESURCHARGEPRICING).
 */
@Repository
public class PDContractComponentGrmCharges implements IPDContractComponentGrmCharges {

	public boolean isContractProdSizeSurchargePricing(long contractID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select USEPRODSIZESURCHARGEPRICING from CONTRACTCOMPONENTGRMCHARGES where CONTRACT_ID = ?");
			stmt.setLong(1, contractID);
			rs = stmt.executeQuery();
			// True only when a row exists and its value is 1; no row, a NULL (read as 0) or any
			// other number gives false.
			return rs.next() && rs.getInt(1) == 1;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// Also false when the handler returns after an SQL error, so an error and an unset
			// flag look the same.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
