/*
 * Maps CONTRACTTYPE rows for the PDCodeTable base. It gives the base the table and description
 * column and a row factory. It reads and binds the code, then the description, each time returning
 * the next index.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractType;
import obvatia.dal.PDCodeTable;

/** The CONTRACTTYPE rows: the types of contract, by code, that the contract screen offers. */
@Repository
public class PDContractType extends PDCodeTable<ContractType> implements IPDContractType {

	public PDContractType() {
		super("CONTRACTTYPE", "DESCRIPTION");
	}

	@Override
	protected ContractType newRow(long id) {
		return new ContractType(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ContractType contractType) throws SQLException {
		// The code comes before the description here and in bindColumns; both methods must keep
		// the same order.
		contractType.setCode(rs.getString(index++));
		contractType.setDescription(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ContractType contractType) throws SQLException {
		stmt.setString(index++, contractType.getCode());
		stmt.setString(index++, contractType.getDescription());
		return index;
	}
}
