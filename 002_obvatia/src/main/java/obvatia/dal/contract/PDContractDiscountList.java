package obvatia.dal.contract;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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

	/**
	 * True when the customer has no rent discount of its own (CUSTOMERRENTDISCOUNT) on a product list line of the
	 * contract's products that the contract's rent discount list (price type 2) holds, so that it gets the
	 * contract's discounts.
	 */
	@Override
	public boolean hasCustomerDiscountForRent(long contractID, long customerID) throws ServerArchipelException {
		return !hasOwnDiscount("CUSTOMERRENTDISCOUNT", "GENERALRENTDISCOUNT", 2, contractID, customerID);
	}

	/** As hasCustomerDiscountForRent, for the wash discounts (price type 1). */
	@Override
	public boolean hasCustomerDiscountForWash(long contractID, long customerID) throws ServerArchipelException {
		return !hasOwnDiscount("CUSTOMERWASHDISCOUNT", "GENERALWASHDISCOUNT", 1, contractID, customerID);
	}

	/** Whether the customer has a discount of its own in the table on a product of the contract's discount list of the price type. */
	private boolean hasOwnDiscount(String customerTable, String generalTable, int priceType, long contractID, long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select 1 from " + customerTable + " CD, " + generalTable + " GD, CONTRACTDISCOUNTLIST CDL,"
					+ " PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC, CONTRACTPRODUCT CP"
					+ " where GD.GENERALDISCOUNTLIST_ID = CDL.GENERALDISCOUNTLIST_ID and CDL.CONTRACT_ID = ? and CDL.PRICETYPE = ?"
					+ " and CD.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = GD.PRODUCT_ID"
					+ " and PLPC.PRODUCTLISTPERCUSTOMER_ID = CPLPC.PRODUCTLISTPERCUSTOMER_ID and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID"
					+ " and CP.CONTRACT_ID = CDL.CONTRACT_ID");
			stmt.setLong(1, contractID);
			stmt.setInt(2, priceType);
			stmt.setLong(3, customerID);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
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
