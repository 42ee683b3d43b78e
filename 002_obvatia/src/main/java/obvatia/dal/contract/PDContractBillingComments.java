/*
 * Maps CONTRACTBILLINGCOMMENTS rows to ContractBillingComments objects through PDTable, which runs
 * the statements and calls newRow, readColumns and bindColumns for each row. The constructor's
 * column list and the order of the two column methods must agree, and the lookup method builds a
 * criteria and takes the first row that comes back.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractBillingComments;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The CONTRACTBILLINGCOMMENTS rows: the comment of a type (1 on invoices) that a contract prints, from a start to an end date. */
@Repository
public class PDContractBillingComments extends PDTable<ContractBillingComments> implements IPDContractBillingComments {

	public PDContractBillingComments() {
		// The columns from CONTRACT_ID on are in the order readColumns and bindColumns step
		// through, so adding or moving one means changing both methods at the same place.
		super("CONTRACTBILLINGCOMMENTS", "STARTDATE", "CONTRACT_ID", "TYPE", "DESCRIPTION", "STARTDATE", "ENDDATE");
	}

	@Override
	protected ContractBillingComments newRow(long id) {
		return new ContractBillingComments(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ContractBillingComments comments) throws SQLException {
		// Only the contract id comes from the row, wrapped in a new Contract.
		comments.setContract(new Contract(rs.getLong(index++)));
		comments.setType(rs.getInt(index++));
		comments.setDescription(rs.getString(index++));
		comments.setStartDate(rs.getDate(index++));
		comments.setEndDate(rs.getDate(index++));
		// The next free column position is returned so the caller can go on after these five.
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ContractBillingComments comments) throws SQLException {
		stmt.setLong(index++, comments.getContract().getID());
		stmt.setInt(index++, comments.getType());
		stmt.setString(index++, comments.getDescription());
		stmt.setDate(index++, comments.getStartDate());
		stmt.setDate(index++, comments.getEndDate());
		return index;
	}

	/** The contract's comments of the type, null when it has none. */
	@Override
	public ContractBillingComments getContractBillingCommentsForIDAndType(long contractID, int type) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CONTRACT_ID", SelectionCriteria.EQUAL, Long.valueOf(contractID), SelectionCriteria.AND);
		sc.addCondition("TYPE", SelectionCriteria.EQUAL, Integer.valueOf(type), SelectionCriteria.AND);
		ArrayList<ContractBillingComments> comments = getCollection(sc);
		// When several rows match, only the first in the list getCollection returns is given, and
		// no match yields null.
		return comments.isEmpty() ? null : comments.get(0);
	}
}
