/*
 * Reads and writes the CONTRACTPRODUCTBILLING row of a contract product, keyed by its id. create
 * and store write only the billing method, with the user and the timestamp. loadInfo and
 * getCollection fill every billing setting through read, from the one SELECT. Apart from the two
 * compliancy rule updates, no other column is written by this class, and the rule columns are read
 * only by getBillingCompliancyRuleForContractProduct.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractProductBilling;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The billing part of a contract product (CONTRACTPRODUCTBILLING, keyed by the contract product's id): its billing
 * method, the billing settings that its customers' product lines copy, and the compliancy rules of the billing and pricing groups that the product has of its own (NULL: the contract's).
 */
@Repository
public class PDContractProductBilling extends PersistenceDelegate<ContractProductBilling> implements IPDContractProductBilling {

	/**
	 * Column 1 is the contract product's id, so read starts at column 2; the 22 columns must stay
	 * in the order read takes them.
	 */
	private static final String SELECT = "select CONTRACTPRODUCT_ID, BILLINGMETHOD, CHANGESPERWEEK, CHARGEOVERUSE, RENTPRICEPERFREQUENCY, CHARGEWASHESONLYFORCOG,"
			+ " INVENTORYBILLINGTYPE, MINIMUMTURNAROUND, MINIMUMQUANTITY, MINIMUMFREQUENCY, CHARGELOSSFORPOOL_YN, CHARGELOSSUNIQUEPOOLDAYS, PRICEUSAGE,"
			+ " CHARGERENTNORETURNPOOLAFTERWKS, CHARGERENTNOTRETURNED, PERCENTAGEAFTERDEPRECIATION, INVOICEFREQRELATEDRENTPRICE, INVWASHBASEDONSOILCOUNT,"
			+ " CHARGEWASHESPACK, RETURNSTOCKALLOWED, SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRODUCTBILLING";

	public PDContractProductBilling() {
		// Insert and update both take the method, the user, the timestamp and the id in that
		// order, which lets bind serve both.
		super("insert into CONTRACTPRODUCTBILLING (BILLINGMETHOD, SYSTEMUSER_ID, TIMESTAMP, CONTRACTPRODUCT_ID) values (?, ?, ?, ?)",
				"update CONTRACTPRODUCTBILLING set BILLINGMETHOD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTPRODUCT_ID = ?",
				SELECT + " where CONTRACTPRODUCT_ID = ?", "delete from CONTRACTPRODUCTBILLING where CONTRACTPRODUCT_ID = ?");
	}

	private static void bind(PreparedStatement stmt, ContractProductBilling billing, long sysUserID) throws SQLException {
		stmt.setInt(1, billing.getBillingMethod());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, billing.getID());
	}

	@Override
	public long create(PreparedStatement stmt, ContractProductBilling billing, long sysUserID) throws Exception {
		bind(stmt, billing, sysUserID);
		stmt.executeUpdate();
		// No key is generated: the id given is the contract product's.
		return billing.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ContractProductBilling billing, long sysUserID) throws Exception {
		bind(stmt, billing, sysUserID);
		// Unlike create, a store that touches no row is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static ContractProductBilling read(ResultSet rs, ContractProductBilling billing) throws SQLException {
		// Index 2 skips the id, which both the loading statement and getCollection select first.
		int index = 2;
		billing.setBillingMethod(rs.getInt(index++));
		// Flags come in two encodings: CHANGESPERWEEK, CHARGELOSSFORPOOL_YN and
		// INVWASHBASEDONSOILCOUNT are true only for 'Y', and the others are true only for 1.
		billing.setChangesPerWeek("Y".equals(rs.getString(index++)));
		billing.setChargeOverUse(rs.getInt(index++) == 1);
		billing.setRentPricePerFrequency(rs.getInt(index++) == 1);
		billing.setChargeWashesOnlyForCOG(rs.getInt(index++));
		billing.setInventoryBillingType(rs.getInt(index++));
		billing.setMinimumTurnAround(rs.getInt(index++));
		billing.setMinimumQuantity(rs.getInt(index++));
		billing.setMinimumFrequency(rs.getInt(index++));
		billing.setChargeLossForPool("Y".equals(rs.getString(index++)));
		billing.setChargeLossUniquePoolDays(rs.getInt(index++));
		billing.setPriceUsage(rs.getInt(index++));
		billing.setChargeRentNoReturnPoolAfterWks(rs.getInt(index++));
		// getInt gives 0 for a NULL, so wasNull is checked to keep "not set" (null) apart from a
		// stored 0.
		int chargeRentNotReturned = rs.getInt(index++);
		billing.setChargeRentNotReturned(rs.wasNull() ? null : Integer.valueOf(chargeRentNotReturned));
		billing.setPercentageAfterDepreciation(rs.getInt(index++));
		billing.setInvoiceFreqRelatedRentPrice(rs.getInt(index++) == 1);
		billing.setInvWashBasedOnSoilCount("Y".equals(rs.getString(index++)));
		billing.setChargeWashesPack(rs.getInt(index++));
		billing.setReturnStockAllowed(rs.getInt(index++) == 1);
		billing.setSystemUserID(rs.getLong(index++));
		billing.setTimestamp(rs.getTimestamp(index));
		return billing;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductBilling billing) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, billing.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, billing);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Each row's object is built from column 1 and then filled by read.
		return selectObjects(SELECT, sc, "CONTRACTPRODUCT_ID", rs -> read(rs, new ContractProductBilling(rs.getLong(1))));
	}

	public boolean existsBillingForContractProduct(long contractProductID) throws ServerArchipelException {
		// selectValue gives null when no row matches, so any row means true.
		return selectValue("select 1 from CONTRACTPRODUCTBILLING where CONTRACTPRODUCT_ID = ?", contractProductID) != null;
	}

	/** The product's own billing group compliancy rule; -1 when it has none. */
	public int getBillingCompliancyRuleForContractProduct(long contractProductID) throws ServerArchipelException {
		// selectLong returns the -1 default when no row exists, and the cast narrows the long
		// result to int.
		return (int) selectLong("select COMPLIANCYRULE from CONTRACTPRODUCTBILLING where CONTRACTPRODUCT_ID = ?", -1, contractProductID);
	}

	/** The rule that the further billing data of the contract product (its id) was saved with becomes its own. */
	public void updateCompliancyRuleFromAddBilling(long contractProductAddBillingID, int compliancyRule) throws ServerArchipelException {
		// The id is matched against CONTRACTPRODUCT_ID; when the product has no billing row, the
		// update changes nothing and raises no error.
		update("update CONTRACTPRODUCTBILLING set COMPLIANCYRULE = ? where CONTRACTPRODUCT_ID = ?", compliancyRule, contractProductAddBillingID);
	}

	/** The rule of the pricing group becomes that of every product of the contract, in its billing part. */
	public void updateCompliancyRulePricingForAllContractProducts(long contractID, int compliancyRule) throws ServerArchipelException {
		// Only products that already have a billing row are updated: for a contract with three
		// products, one of them without a billing row, two rows change.
		update("update CONTRACTPRODUCTBILLING set COMPLIANCYRULEPRICING = ? where CONTRACTPRODUCT_ID in (select CONTRACTPRODUCT_ID from CONTRACTPRODUCT"
				+ " where CONTRACT_ID = ?)", compliancyRule, contractID);
	}
}
