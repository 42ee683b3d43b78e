/*
 * Compliancy panel for image care that passes its group name as both superclass constructor
 * arguments and adds nothing else.
 */
package obvatia.forms.contract;

import obvatia.swing.ABSGridBagPanelCompliancy;

/**
 * The image care of the products of a contract under its compliancy label (IMAGECARE module): the
 * label marks it not compliant when a customer on the contract has image care prices that the
 * contract does not give.
 */
public class JABSCompliancyImageCare extends ABSGridBagPanelCompliancy {

	private static final long serialVersionUID = 1L;

	public JABSCompliancyImageCare(String groupName) {
		super(groupName, groupName);
	}
}
