/*
 * Maps CONTRACTCOMPLIANCY rows to ContractCompliancy objects through PDTable, and adds queries
 * that read a contract's rules joined with CONTRACTATTRIBUTE by attribute code. The queries run on
 * the current Transaction's connection, closing their result set and statement in a finally block,
 * and hand SQL errors to ExceptionHandlerServer, after which a default comes back. One update
 * writes a rule for all products of the contract into a table the caller names.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/** The CONTRACTCOMPLIANCY rows: the compliancy rule of a contract attribute on a contract. */
@Repository
public class PDContractCompliancy extends PDTable<ContractCompliancy> implements IPDContractCompliancy {

	public PDContractCompliancy() {
		// The columns after the second argument follow the order readColumns and bindColumns use:
		// contract, attribute, rule.
		super("CONTRACTCOMPLIANCY", "CONTRACTATTRIBUTE_ID", "CONTRACT_ID", "CONTRACTATTRIBUTE_ID", "COMPLIANCYRULE");
	}

	@Override
	protected ContractCompliancy newRow(long id) {
		return new ContractCompliancy(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ContractCompliancy compliancy) throws SQLException {
		compliancy.setContract(new Contract(rs.getLong(index++)));
		compliancy.setContractAttribute(new ContractAttribute(rs.getLong(index++)));
		compliancy.setCompliancyRule(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ContractCompliancy compliancy) throws SQLException {
		stmt.setLong(index++, compliancy.getContract().getID());
		stmt.setLong(index++, compliancy.getContractAttribute().getID());
		stmt.setInt(index++, compliancy.getCompliancyRule());
		return index;
	}

	@Override
	public void deleteContractCompliancyForContractIDAndContractAttributeID(long contractID, long contractAttributeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractCompliancy.deleteContractCompliancyForContractIDAndContractAttributeID");
	}

	@Override
	public ContractCompliancy getContractCompliancyForContractIDAndContractAttributeID(long contractID, long contractAttributeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractCompliancy.getContractCompliancyForContractIDAndContractAttributeID");
	}

	@Override
	public void updateContractCompliancyForContractIDAndCombinedWithID(long contractCompliancyID, long combinedWithID, int enforcedFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractCompliancy.updateContractCompliancyForContractIDAndCombinedWithID");
	}

	@Override
	/** The contract's compliancy rule of each contract attribute, by the attribute's code. */
	public HashMap<String, Integer> getComplianceRulesForContractAttribute(long contractID) throws ServerArchipelException {
		// When two attributes share a code, the row read last overwrites the earlier one; a
		// contract with no compliancy rows gives an empty map.
		HashMap<String, Integer> rules = new HashMap<String, Integer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT CA.CODE, CC.COMPLIANCYRULE FROM CONTRACTCOMPLIANCY CC JOIN CONTRACTATTRIBUTE CA"
					+ " ON CA.CONTRACTATTRIBUTE_ID = CC.CONTRACTATTRIBUTE_ID WHERE CC.CONTRACT_ID = ?");
			stmt.setLong(1, contractID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				rules.put(rs.getString(1), Integer.valueOf(rs.getInt(2)));
			}
		} catch (SQLException e) {
			// If the handler returns instead of throwing, the rules read so far are returned, so
			// the map can be partial.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rules;
	}

	/** The rule of every product of the contract in the table of the group's attributes (ContractMgr passes the table). */
	@Override
	public void updateCompliancyRuleForAllContractProducts(long contractID, int newValue, String tableName) throws ServerArchipelException {
		// The table name goes into the SQL as given and must have COMPLIANCYRULE and
		// CONTRACTPRODUCT_ID columns; the new value and the contract id fill the two placeholders
		// in that order. Every row of every product of the contract changes, whatever its old
		// rule.
		update("UPDATE " + tableName + " SET COMPLIANCYRULE = ? WHERE CONTRACTPRODUCT_ID IN (SELECT CONTRACTPRODUCT_ID FROM CONTRACTPRODUCT WHERE CONTRACT_ID = ?)",
				newValue, contractID);
	}

	@Override
	/** The compliancy rule of the contract for the contract attribute with the code, 0 when it has none. */
	public int getContractCompliancyForContractAttributeName(long contractID, String attributeCode) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT CC.COMPLIANCYRULE FROM CONTRACTCOMPLIANCY CC JOIN CONTRACTATTRIBUTE CA"
					+ " ON CA.CONTRACTATTRIBUTE_ID = CC.CONTRACTATTRIBUTE_ID WHERE CC.CONTRACT_ID = ? AND CA.CODE = ?");
			stmt.setLong(1, contractID);
			stmt.setString(2, attributeCode);
			rs = stmt.executeQuery();
			// A missing row, a NULL rule (getInt gives 0) and a stored 0 all come back as 0, so
			// callers cannot tell them apart.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// Also 0 when the handler returns after an SQL error.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** Whether the contract that brought the product-list line enforces (rule 1) one of its compliancy attributes. */
	@Override
	public boolean existsEnforcedCommonCompliancyForPLPC(long plpcID) throws ServerArchipelException {
		// The rule 1 is a bound parameter; one matching row is enough, and a null from selectValue
		// means none matched.
		return selectValue("SELECT 1 FROM CONTRACTPRODUCTPLPC CPP JOIN CONTRACTPRODUCT CP ON CP.CONTRACTPRODUCT_ID = CPP.CONTRACTPRODUCT_ID"
				+ " JOIN CONTRACTCOMPLIANCY CC ON CC.CONTRACT_ID = CP.CONTRACT_ID WHERE CPP.PRODUCTLISTPERCUSTOMER_ID = ? AND CC.COMPLIANCYRULE = ?", plpcID, 1) != null;
	}

	@Override
	public HashMap<Integer, Integer> getCompliancyRulesForContractProductGroups(long contractID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractCompliancy.getCompliancyRulesForContractProductGroups");
	}
}
