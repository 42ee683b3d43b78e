package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractAttribute;
import obvatia.dal.PDCodeTable;
import obvatia.exceptions.ServerArchipelException;

/** The attributes of the compliancy groups (CONTRACTATTRIBUTE), found by their group and sequence number. */
@Repository
public class PDContractAttribute extends PDCodeTable<ContractAttribute> implements IPDContractAttribute {

	public PDContractAttribute() {
		super("CONTRACTATTRIBUTE", "GROUPNUMBER", "SEQUENCENUMBER");
	}

	@Override
	protected ContractAttribute newRow(long id) {
		return new ContractAttribute(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ContractAttribute attribute) throws SQLException {
		attribute.setCode(rs.getString(index++));
		attribute.setGroupNumber(rs.getInt(index++));
		attribute.setSequenceNumber(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ContractAttribute attribute) throws SQLException {
		stmt.setString(index++, attribute.getCode());
		stmt.setInt(index++, attribute.getGroupNumber());
		stmt.setInt(index++, attribute.getSequenceNumber());
		return index;
	}

	@Override
	public ArrayList getContractAttrCollection(long compliancyTemplateID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractAttribute.getContractAttrCollection");
	}

	@Override
	public List<String> getContractAttributesForPricing(long contractID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDContractAttribute.getContractAttributesForPricing");
	}
}
