package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.billing.WCPCSpecialCharge;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The special charges of a customer's weighing categories (WCPCSPECIALCHARGE).
 */
@Repository
public class PDWCPCSpecialCharge extends PersistenceDelegate<WCPCSpecialCharge> implements IPDWCPCSpecialCharge {

	/** Removes the special charges of the customer's weighing category. */
	@Override
	public void removeAll(long weighingCategoryPerCustomerID, boolean checkInvoiced) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from WCPCSPECIALCHARGE where WEIGHINGCATEGPERCUSTOMER_ID = ?");
			stmt.setLong(1, weighingCategoryPerCustomerID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}


	@Override
	public long create(PreparedStatement stmt, WCPCSpecialCharge po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWCPCSpecialCharge.create");
	}

	@Override
	public void store(PreparedStatement stmt, WCPCSpecialCharge po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWCPCSpecialCharge.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WCPCSpecialCharge po) throws Exception {
		throw new UnsupportedOperationException("PDWCPCSpecialCharge.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWCPCSpecialCharge.getCollection");
	}

}
