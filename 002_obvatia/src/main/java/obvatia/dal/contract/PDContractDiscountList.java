package obvatia.dal.contract;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractDiscountList;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

/** The CONTRACTDISCOUNTLIST rows: the general discount lists of a contract, per price type, with their validity. */
@Repository
public class PDContractDiscountList implements IPDContractDiscountList {

	@Override
	public ContractDiscountList createOrUpdateGeneralDiscountListForContract(int priceType, Contract contract, ArrayList discounts) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractDiscountList.createOrUpdateGeneralDiscountListForContract");
	}

	@Override
	public boolean hasCustomerDiscountForRent(long contractID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractDiscountList.hasCustomerDiscountForRent");
	}

	@Override
	public boolean hasCustomerDiscountForWash(long contractID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractDiscountList.hasCustomerDiscountForWash");
	}

	/** The contract's discount lists that ran to its old end date run to the new one. */
	@Override
	public void updateContractDiscountListsForExtendedContract(Contract contract, long contractEndDate, long newEndDateLong) throws ServerArchipelException {
		update("UPDATE CONTRACTDISCOUNTLIST SET ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACT_ID = ? AND ENDDATE = ?", contract,
				ABSUtil.fromLongToDate(newEndDateLong), ABSUtil.fromLongToDate(contractEndDate));
	}

	/** The contract's discount lists that run past its termination date end on it. */
	@Override
	public void updateContractDiscountListsForTerminatedContract(Contract contract, long newTerminationDateLong) throws ServerArchipelException {
		Date terminationDate = ABSUtil.fromLongToDate(newTerminationDateLong);
		update("UPDATE CONTRACTDISCOUNTLIST SET ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACT_ID = ? AND (ENDDATE IS NULL OR ENDDATE > ?)",
				contract, terminationDate, terminationDate);
	}

	/** Runs the update of the end date of the contract's discount lists that the date selects. */
	private void update(String sql, Contract contract, Date endDate, Date selectDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setDate(1, endDate);
			stmt.setLong(2, AppServer.getCurrentSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, contract.getID());
			stmt.setDate(5, selectDate);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
