/*
 * Declares persistence operations for CompliancyTemplateLine objects, each keyed by a compliancy
 * template id, and every one can fail with ServerArchipelException.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Generic per-object operations come from IPDPOChild; only template-wide queries and removal are
 * added here.
 */
public interface IPDCompliancyTemplateLine extends IPDPOChild<CompliancyTemplateLine> {
	/* --------------------------------------------------------------------------------------------- 
	 * load
	 * --------------------------------------------------------------------------------------------- 
	 */
	public ArrayList<CompliancyTemplateLine> loadAllWithDetails(long compliancyTemplateId) throws ServerArchipelException;
	/**
	 * Returns a boolean rather than the rules themselves.
	 */
	public boolean getNonContractSuggestedRulesForTemplate(long compliancyTemplateId) throws ServerArchipelException;
	
	/** Removes every line of the template. */
	public void removeAll(long compliancyTemplateId) throws ServerArchipelException;
}
