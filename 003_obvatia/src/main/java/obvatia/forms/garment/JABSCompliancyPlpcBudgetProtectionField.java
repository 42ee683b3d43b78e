/*
 * A compliancy panel for the budget protection of product lines. Its construction passes only the
 * group name on to ABSGridBagPanelCompliancy.
 */
package obvatia.forms.garment;

import obvatia.swing.ABSGridBagPanelCompliancy;
import obvatia.swing.JAbsPresentationObjectForCompliency;

/**
 * The budget protection of the product lines of the customers on a contract (BUDGETPROTECTION
 * module), under its compliancy label in the part of the contract's screens that holds it: the label
 * marks it not compliant when a customer's product line protection differs from the contract's.
 */
public class JABSCompliancyPlpcBudgetProtectionField extends ABSGridBagPanelCompliancy {

	private static final long serialVersionUID = 1L;

	/** compliancyPart is the part of the contract's screens that holds the field and its label. */
	public JABSCompliancyPlpcBudgetProtectionField(JAbsPresentationObjectForCompliency<?> compliancyPart, String groupName) {
		// groupName is passed for both arguments of the superclass constructor.
		super(groupName, groupName);
	}
}
