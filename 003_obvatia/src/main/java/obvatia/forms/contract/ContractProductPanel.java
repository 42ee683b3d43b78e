/*
 * Holds the labels and read-only fields of a contract product's header without being a component
 * itself, so the package's screens take its fields and place them. mapObjectToPanel fills them
 * from one contract product: the contract, the owner, the product, the size and finishing method
 * codes, and the two dates. All label texts come from Contract_Res.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProduct;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import javax.swing.JLabel;

/**
 * The read-only header of a contract product's screens: the contract and its owner, the product,
 * its size and finishing method, and its period. The screens lay the fields out themselves.
 */
public class ContractProductPanel {

	/**
	 * Declared before the labels so it is already set when their initializers read it, because
	 * field initializers run in textual order.
	 */
	private final ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

	JLabel lblContract = new JLabel(res.getString("lblContract"));
	JABSRedisplayField txtContract = new JABSRedisplayField();
	JLabel lblOwner = new JLabel(res.getString("lblOwner"));
	JABSRedisplayField txtOwner = new JABSRedisplayField();
	JLabel lblProduct = new JLabel(res.getString("lblProduct"));
	JABSRedisplayField txtProduct = new JABSRedisplayField();
	JLabel lblStartDate = new JLabel(res.getString("lblStartDate"));
	JABSDateField dfStartDate = new JABSDateField();
	JLabel lblSizeFinishingMethod = new JLabel(res.getString("lblSizeFinishingMethod"));
	JABSRedisplayField txtSize = new JABSRedisplayField();
	JABSRedisplayField txtFinishingMethod = new JABSRedisplayField();
	JLabel lblEndDate = new JLabel(res.getString("lblEndDate"));
	JABSDateField dfEndDate = new JABSDateField();

	ContractProductPanel() {
		// The date fields are made read-only here; the other fields are redisplay fields.
		dfStartDate.setEditable(false);
		dfEndDate.setEditable(false);
	}

	/** Shows the contract product (nothing for null). */
	void mapObjectToPanel(ContractProduct cp) {
		if (cp == null) {
			return;
		}
		Contract contract = cp.getContract();
		// The three texts are cleared first, so nothing from a previously shown product remains
		// when the new one lacks a contract, owner or product.
		txtContract.setText("");
		txtOwner.setText("");
		txtProduct.setText("");
		if (contract != null) {
			txtContract.setText(contract.getCode(), contract.getDescription());
			// Owner precedence: a master agreement wins over a named owner, which wins over a
			// customer; with none of them, the owner field stays empty.
			if (contract.getMasterAgreement() != null) {
				txtOwner.setText(contract.getMasterAgreement().getCode(), contract.getMasterAgreement().getDescription());
			} else if (contract.getOwner() != null) {
				txtOwner.setText(contract.getOwner());
			} else if (contract.getCustomer() != null) {
				// The customer number is turned into text by appending an empty string.
				txtOwner.setText(contract.getCustomer().getNumber() + "", contract.getCustomer().getName());
			}
		}
		if (cp.getProduct() != null) {
			txtProduct.setText(cp.getProduct().getCode(), cp.getProduct().getDescription());
		}
		// Size and finishing method are set every time, to an empty text when missing.
		txtSize.setText(cp.getSizeDefinition() == null ? "" : cp.getSizeDefinition().getCode());
		txtFinishingMethod.setText(cp.getFinishingMethod() == null ? "" : cp.getFinishingMethod().getCode());
		// The dates are passed as they are, null included.
		dfStartDate.setDate(cp.getStartDate());
		dfEndDate.setDate(cp.getEndDate());
	}
}
