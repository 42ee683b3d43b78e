package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/** The CONTRACTCOMPLIANCY rows: the compliancy rule of a contract attribute on a contract. */
@Repository
public class PDContractCompliancy extends PDTable<ContractCompliancy> implements IPDContractCompliancy {

	public PDContractCompliancy() {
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
	public HashMap<String, Integer> getComplianceRulesForContractAttribute(long compareAttributeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractCompliancy.getComplianceRulesForContractAttribute");
	}

	@Override
	public void updateCompliancyRuleForAllContractProducts(long contractID, int newValue, String columnName) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractCompliancy.updateCompliancyRuleForAllContractProducts");
	}

	@Override
	public int getContractCompliancyForContractAttributeName(long contractID, String attributeCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractCompliancy.getContractCompliancyForContractAttributeName");
	}

	@Override
	public boolean existsEnforcedCommonCompliancyForPLPC(long plpcID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractCompliancy.existsEnforcedCommonCompliancyForPLPC");
	}

	@Override
	public HashMap<Integer, Integer> getCompliancyRulesForContractProductGroups(long contractID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractCompliancy.getCompliancyRulesForContractProductGroups");
	}
}
