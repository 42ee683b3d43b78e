/*
 * Holds, in one object handed to the compliancy panels and tables of a contract screen, the values
 * they all need. The screen fills it through the setters, and only the mode can be read back here.
 * The rules list and the customer data start as empty lists rather than null. reset returns them
 * to fresh empty lists, while the contract, buttons, parent, access level and mode stay as they
 * were.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.button.JABSButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the compliancy parts of a contract's screens share: the contract, its compliancy rules, the
 * compliancy of each of its customers, the access level and mode of the screen, and the buttons of
 * the contract's components (by component number).
 */
public class CompliancyDelegate {

	/**
	 * Not cleared by reset, so it keeps the previous contract until setContract is called again.
	 */
	private Contract contract;
	private List<ContractCompliancy> contractCompliancyList = new ArrayList<ContractCompliancy>();
	private List<DTOCustomerContractCompliancy> data = new ArrayList<DTOCustomerContractCompliancy>();
	/**
	 * Keyed by component number; it has no default, so it stays null until set.
	 */
	private Map<Integer, JABSButton> generalButtonsList;
	private JABSPresentationObjectGeneric parentPresentationObject;
	private int accessLevel;
	private int mode;

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public void setContractCompliancyList(List<ContractCompliancy> contractCompliancyList) {
		this.contractCompliancyList = contractCompliancyList;
	}

	/**
	 * The caller's list itself is kept, so later changes the caller makes to it show here too.
	 */
	public void setData(List<DTOCustomerContractCompliancy> data) {
		this.data = data;
	}

	public void setGeneralButtonsList(Map<Integer, JABSButton> generalButtonsList) {
		this.generalButtonsList = generalButtonsList;
	}

	public void setParentPresentationObject(JABSPresentationObjectGeneric parentPresentationObject) {
		this.parentPresentationObject = parentPresentationObject;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/** Forgets the contract's rules and its customers' compliancy (a new contract is shown). */
	public void reset() {
		// New lists are made rather than clearing the old ones, so lists given through the
		// setters, which a caller may still hold, are left untouched.
		contractCompliancyList = new ArrayList<ContractCompliancy>();
		data = new ArrayList<DTOCustomerContractCompliancy>();
	}
}
