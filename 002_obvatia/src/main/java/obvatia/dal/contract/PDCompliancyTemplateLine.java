/*
 * Persists the lines of compliancy templates; each line ties a template to a contract attribute
 * with a compliancy rule. Single rows go through PDTable with the readColumns and bindColumns
 * hooks below. loadAll and storeAll work on all of one template's lines, loadAllWithDetails joins
 * in each attribute's code, group and sequence, and removeAll deletes all of a template's lines
 * with one statement.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.bl.contract.ContractAttribute;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The COMPLIANCYTEMPLATELINE rows: the compliancy rule that a template gives a contract attribute. */
@Repository
public class PDCompliancyTemplateLine extends PDTable<CompliancyTemplateLine> implements IPDCompliancyTemplateLine {

	public PDCompliancyTemplateLine() {
		// The last three column names are in the order that readColumns reads and bindColumns
		// binds them (template, attribute, rule), so a change to one must be made in all three.
		super("COMPLIANCYTEMPLATELINE", "CONTRACTATTRIBUTE_ID", "COMPLIANCYTEMPLATE_ID", "CONTRACTATTRIBUTE_ID", "COMPLIANCYRULE");
	}

	@Override
	protected CompliancyTemplateLine newRow(long id) {
		return new CompliancyTemplateLine(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CompliancyTemplateLine line) throws SQLException {
		// The template and attribute are bare objects holding only their ids; loadAllWithDetails
		// is the path that fills the attribute further.
		line.setCompliancyTemplate(new CompliancyTemplate(rs.getLong(index++)));
		line.setContractAttribute(new ContractAttribute(rs.getLong(index++)));
		line.setCompliancyRule(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CompliancyTemplateLine line) throws SQLException {
		stmt.setLong(index++, line.getCompliancyTemplate().getID());
		stmt.setLong(index++, line.getContractAttribute().getID());
		stmt.setInt(index++, line.getCompliancyRule());
		return index;
	}

	/** The lines of the template, by contract attribute. */
	@Override
	public ArrayList loadAll(long compliancyTemplateID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The template id is the only condition; everything else is left to PDTable's
		// getCollection.
		sc.addCondition("COMPLIANCYTEMPLATE_ID", SelectionCriteria.EQUAL, Long.valueOf(compliancyTemplateID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	/** Saves the template's lines by their db flag: 'I' inserted, 'U' updated, 'D' removed. */
	@Override
	public void storeAll(long compliancyTemplateID, ArrayList lines) throws ServerArchipelException {
		for (Object element : lines) {
			CompliancyTemplateLine line = (CompliancyTemplateLine) element;
			// Every line is pointed at the given template before it is stored, so the caller need
			// not set it on new lines.
			line.setCompliancyTemplate(new CompliancyTemplate(compliancyTemplateID));
			// storeByFlag, from PDTable, picks the insert, update or delete for the line's db
			// flag.
			storeByFlag(line);
		}
	}

	/** The lines of the template, each with its contract attribute's code, group and sequence number. */
	@Override
	public ArrayList<CompliancyTemplateLine> loadAllWithDetails(long compliancyTemplateID) throws ServerArchipelException {
		ArrayList<CompliancyTemplateLine> lines = new ArrayList<CompliancyTemplateLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Ordering by group and then sequence number keeps each attribute group's lines
			// together, in sequence order.
			stmt = Transaction.getConnection().prepareStatement("SELECT L.COMPLIANCYTEMPLATELINE_ID, L.COMPLIANCYRULE, CA.CONTRACTATTRIBUTE_ID, CA.CODE,"
					+ " CA.GROUPNUMBER, CA.SEQUENCENUMBER FROM COMPLIANCYTEMPLATELINE L JOIN CONTRACTATTRIBUTE CA ON CA.CONTRACTATTRIBUTE_ID = L.CONTRACTATTRIBUTE_ID"
					+ " WHERE L.COMPLIANCYTEMPLATE_ID = ? ORDER BY CA.GROUPNUMBER, CA.SEQUENCENUMBER");
			stmt.setLong(1, compliancyTemplateID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Column 1 gives the line's id, and columns 3 to 6 build a fuller
				// ContractAttribute than readColumns does.
				CompliancyTemplateLine line = new CompliancyTemplateLine(rs.getLong(1));
				line.setCompliancyTemplate(new CompliancyTemplate(compliancyTemplateID));
				line.setCompliancyRule(rs.getInt(2));
				ContractAttribute attribute = new ContractAttribute(rs.getLong(3));
				attribute.setCode(rs.getString(4));
				attribute.setGroupNumber(rs.getInt(5));
				attribute.setSequenceNumber(rs.getInt(6));
				line.setContractAttribute(attribute);
				lines.add(line);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	/** Whether a line of the template suggests its rule (a rule above 1, not enforced) rather than setting it on the contract. */
	@Override
	public boolean getNonContractSuggestedRulesForTemplate(long compliancyTemplateID) throws ServerArchipelException {
		// selectValue gives null when no row matches, so any line with a rule above 1 makes the
		// result true. Example: rules 1, 1 and 2 give true, while rules 1 and 1 give false.
		return selectValue("SELECT 1 FROM COMPLIANCYTEMPLATELINE WHERE COMPLIANCYTEMPLATE_ID = ? AND COMPLIANCYRULE > ?", compliancyTemplateID, 1) != null;
	}

	@Override
	public void removeAll(long compliancyTemplateID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Deletes every line of the template in one statement, bypassing the db flags; no
			// matching row is not an error.
			stmt = Transaction.getConnection().prepareStatement("DELETE FROM COMPLIANCYTEMPLATELINE WHERE COMPLIANCYTEMPLATE_ID = ?");
			stmt.setLong(1, compliancyTemplateID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
