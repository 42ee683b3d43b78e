/*
 * Maps COMPLIANCYTEMPLATE rows onto CompliancyTemplate objects through PDTable, which is given the
 * table and its key column. readColumns and bindColumns return the index unchanged, so this class
 * reads and binds no column of its own.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.CompliancyTemplate;
import obvatia.dal.PDTable;

/** The COMPLIANCYTEMPLATE rows: a template of compliancy rules, whose rules are its lines (PDCompliancyTemplateLine). */
@Repository
public class PDCompliancyTemplate extends PDTable<CompliancyTemplate> implements IPDCompliancyTemplate {

	public PDCompliancyTemplate() {
		super("COMPLIANCYTEMPLATE", "COMPLIANCYTEMPLATE_ID");
	}

	@Override
	protected CompliancyTemplate newRow(long id) {
		return new CompliancyTemplate(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CompliancyTemplate template) {
		// Nothing is read, so the index goes back as it came in.
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CompliancyTemplate template) {
		return index;
	}
}
