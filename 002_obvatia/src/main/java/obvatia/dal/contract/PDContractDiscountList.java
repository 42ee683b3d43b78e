/*
 * Keeps a contract's general discount lists in CONTRACTDISCOUNTLIST and GENERALDISCOUNTLIST, with
 * their wash or rent discount rows, working directly on the current Transaction's connection. The
 * save method finds or creates the list, then applies each discount by its db flag through the
 * private nextID and execute helpers, which throw SQLException up to it so one handler covers the
 * whole save. Other methods check whether a customer has discounts of its own on the contract's
 * products, and move the end dates of the contract's lists when the contract is extended or
 * terminated.
 */
package obvatia.dal.contract;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractDiscountList;
import obvatia.bl.customer.GeneralRentDiscount;
import obvatia.bl.customer.GeneralWashDiscount;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

/** The CONTRACTDISCOUNTLIST rows: the general discount lists of a contract, per price type, with their validity. */
@Repository
public class PDContractDiscountList implements IPDContractDiscountList {

	/**
	 * Saves the contract's general discounts of the price type (wash 1, rent 2) by their db flag into its own general
	 * discount list (the one of the contract's code that its discount lists of the type hold), which is made first when
	 * it has none: a list of the contract's code and description that the contract holds over its validity.
	 */
	@Override
	public ContractDiscountList createOrUpdateGeneralDiscountListForContract(int priceType, Contract contract, ArrayList discounts) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			long contractDiscountListID;
			long generalDiscountListID;
			// The list is matched on contract, price type and a general list code equal to the
			// contract's code; the contract's lists with other codes are not touched here.
			stmt = Transaction.getConnection().prepareStatement("SELECT CDL.CONTRACTDISCOUNTLIST_ID, CDL.GENERALDISCOUNTLIST_ID FROM CONTRACTDISCOUNTLIST CDL"
					+ " JOIN GENERALDISCOUNTLIST GDL ON GDL.GENERALDISCOUNTLIST_ID = CDL.GENERALDISCOUNTLIST_ID WHERE CDL.CONTRACT_ID = ? AND CDL.PRICETYPE = ? AND GDL.CODE = ?");
			stmt.setLong(1, contract.getID());
			stmt.setInt(2, priceType);
			stmt.setString(3, contract.getCode());
			rs = stmt.executeQuery();
			if (rs.next()) {
				contractDiscountListID = rs.getLong(1);
				generalDiscountListID = rs.getLong(2);
			} else {
				// The general list takes the price type as its DISCOUNTTYPE, and the contract list
				// gets priority 1 and the contract's start and end dates.
				generalDiscountListID = nextID("GENERALDISCOUNTLIST");
				execute("INSERT INTO GENERALDISCOUNTLIST (GENERALDISCOUNTLIST_ID, CODE, DESCRIPTION, DISCOUNTTYPE, SYSTEMUSER_ID, TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?)",
						generalDiscountListID, contract.getCode(), contract.getDescription(), priceType, AppServer.getCurrentSysUserID(), new Timestamp(System.currentTimeMillis()));
				contractDiscountListID = nextID("CONTRACTDISCOUNTLIST");
				execute("INSERT INTO CONTRACTDISCOUNTLIST (CONTRACTDISCOUNTLIST_ID, CONTRACT_ID, GENERALDISCOUNTLIST_ID, PRICETYPE, STARTDATE, ENDDATE, PRIORITY,"
						+ " SYSTEMUSER_ID, TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", contractDiscountListID, contract.getID(), generalDiscountListID, priceType,
						contract.getStartDate(), contract.getEndDate(), 1, AppServer.getCurrentSysUserID(), new Timestamp(System.currentTimeMillis()));
			}
			// Any price type other than 1, such as 2 or 3, goes to the rent table.
			String table = priceType == 1 ? "GENERALWASHDISCOUNT" : "GENERALRENTDISCOUNT";
			// A null list counts as empty, so only the find-or-create step runs.
			for (Object each : discounts == null ? new ArrayList() : discounts) {
				GenericDiscount discount = (GenericDiscount) each;
				// Discounts whose flag is none of 'D', 'U' or 'I' are skipped.
				if (discount.getDbFlag() == 'D') {
					execute("DELETE FROM " + table + " WHERE " + table + "_ID = ?", discount.getID());
				} else if (discount.getDbFlag() == 'U') {
					// Only the start date and the amount change; product, size and finishing
					// method stay as stored.
					execute("UPDATE " + table + " SET STARTDATE = ?, DISCOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE " + table + "_ID = ?", discount.getStartDate(),
							discount.getDiscount(), AppServer.getCurrentSysUserID(), new Timestamp(System.currentTimeMillis()), discount.getID());
				} else if (discount.getDbFlag() == 'I') {
					// These come from the object's class, wash or rent, while the table came from
					// the price type, so the discounts passed must match it. The product must be
					// set, since its id is read unchecked; size and finishing method may be null
					// and are stored as NULL.
					Product product = discount instanceof GeneralWashDiscount ? ((GeneralWashDiscount) discount).getProduct() : ((GeneralRentDiscount) discount).getProduct();
					SizeDefinition size = discount instanceof GeneralWashDiscount ? ((GeneralWashDiscount) discount).getSizeDefinition()
							: ((GeneralRentDiscount) discount).getSizeDefinition();
					FinishingMethod finishingMethod = discount instanceof GeneralWashDiscount ? ((GeneralWashDiscount) discount).getFinishingMethod()
							: ((GeneralRentDiscount) discount).getFinishingMethod();
					// The new id is set on the caller's discount before the insert, so afterwards
					// it carries the id of its row.
					discount.setID(nextID(table));
					execute("INSERT INTO " + table + " (" + table + "_ID, GENERALDISCOUNTLIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STARTDATE, DISCOUNT,"
							+ " SYSTEMUSER_ID, TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", discount.getID(), generalDiscountListID, product.getID(),
							size == null ? null : size.getID(), finishingMethod == null ? null : finishingMethod.getID(), discount.getStartDate(), discount.getDiscount(),
							AppServer.getCurrentSysUserID(), new Timestamp(System.currentTimeMillis()));
				}
			}
			// Only the id of the contract discount list is filled in the returned object.
			return new ContractDiscountList(contractDiscountListID);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// Null comes back when the handler returns after an SQL error; writes already made in
			// this call are not undone here.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The next id of the table, from its sequence. */
	private static long nextID(String table) throws SQLException {
		// Uses Oracle's sequence syntax, so each table needs a sequence named after it with _SEQ
		// appended.
		PreparedStatement stmt = Transaction.getConnection().prepareStatement("SELECT " + table + "_SEQ.NEXTVAL FROM DUAL");
		try {
			ResultSet rs = stmt.executeQuery();
			rs.next();
			return rs.getLong(1);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Runs the statement, its parameters taking the values in order (a null one as NULL). */
	private static void execute(String sql, Object... values) throws SQLException {
		// Values bind by position through setObject, so each Java type decides the SQL type; a
		// null gets NUMERIC, which suits the id columns the insert may leave empty.
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++) {
				if (values[i] == null) {
					stmt.setNull(i + 1, Types.NUMERIC);
				} else {
					stmt.setObject(i + 1, values[i]);
				}
			}
			stmt.executeUpdate();
		} finally {
			DbUtils.close(stmt);
		}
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
			// The joins tie a general discount of the contract's list of the price type to the
			// customer's product list line of the same product, which must also be linked to a
			// product of the same contract, and to a customer discount on that line; one such row
			// is enough.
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
			// False on a handled SQL error, so the public callers then return true.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The contract's discount lists that ran to its old end date run to the new one. */
	@Override
	public void updateContractDiscountListsForExtendedContract(Contract contract, long contractEndDate, long newEndDateLong) throws ServerArchipelException {
		// Only lists whose end date equals the old end date exactly move; those ending earlier or
		// with no end date keep theirs.
		update("UPDATE CONTRACTDISCOUNTLIST SET ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACT_ID = ? AND ENDDATE = ?", contract,
				ABSUtil.fromLongToDate(newEndDateLong), ABSUtil.fromLongToDate(contractEndDate));
	}

	/** The contract's discount lists that run past its termination date end on it. */
	@Override
	public void updateContractDiscountListsForTerminatedContract(Contract contract, long newTerminationDateLong) throws ServerArchipelException {
		Date terminationDate = ABSUtil.fromLongToDate(newTerminationDateLong);
		// A list with no end date, or ending after the termination, ends on it: for a termination
		// on day 10, open lists and one ending day 12 change, one ending day 8 stays.
		update("UPDATE CONTRACTDISCOUNTLIST SET ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACT_ID = ? AND (ENDDATE IS NULL OR ENDDATE > ?)",
				contract, terminationDate, terminationDate);
	}

	/** Runs the update of the end date of the contract's discount lists that the date selects. */
	private void update(String sql, Contract contract, Date endDate, Date selectDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			// Both SQL texts passed in must keep this placeholder order: new end date, user,
			// timestamp, contract id, select date.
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
