/*
 * Wraps a code and description combo box around a list of contract types handed in by the caller;
 * it reads nothing from the server itself.
 */
package obvatia.forms.contract;

import java.util.ArrayList;

import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.swing.JABSComboBox;

/**
 * Combo box of the contract types (code and description), filled with the types that the screen read.
 */
public class ContractTypeComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private ContractTypeComboBox() {
		super(new POCodeMLDescriptionTableModel(true));
	}

	/** A combo box with these contract types. */
	public static ContractTypeComboBox createComboBox(ArrayList contractTypes) {
		ContractTypeComboBox cmb = new ContractTypeComboBox();
		// The caller's list goes straight to the box, without being copied here.
		cmb.setDataArray(contractTypes);
		return cmb;
	}
}
