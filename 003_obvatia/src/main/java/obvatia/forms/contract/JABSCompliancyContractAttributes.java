/*
 * Compliancy panel for one group of contract attributes. The group name serves as both constructor
 * arguments of the superclass, and the group number is kept for the screen to read back.
 */
package obvatia.forms.contract;

import obvatia.swing.ABSGridBagPanelCompliancy;

/**
 * The contract attributes of one attribute group (10 billing, 11 pricing, 12 logistics,
 * 13 miscellaneous) that the products of a contract share, under the compliancy label of the group:
 * the label marks the group not compliant when a customer on the contract breaks one of them.
 */
public class JABSCompliancyContractAttributes extends ABSGridBagPanelCompliancy {

	private static final long serialVersionUID = 1L;

	/**
	 * Zero until set; nothing here checks that it is one of the group numbers.
	 */
	private int contractAttributeGroupNumber;

	public JABSCompliancyContractAttributes(String groupName) {
		super(groupName, groupName);
	}

	public int getContractAttributeGroupNumber() {
		return contractAttributeGroupNumber;
	}

	public void setContractAttributeGroupNumber(int contractAttributeGroupNumber) {
		this.contractAttributeGroupNumber = contractAttributeGroupNumber;
	}
}
