/*
 * Lists price indexes handed in by the caller, reading nothing from the server. The private
 * constructor makes createComboBox the only way in, so the data is set when the box is made.
 */
package obvatia.forms.customer;

import java.util.ArrayList;

import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.swing.JABSComboBox;

/**
 * Combo box of the price indexes (code and description), filled with the indexes that the screen read.
 */
public class PriceIndexComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private PriceIndexComboBox() {
		super(new POCodeMLDescriptionTableModel(true));
	}

	/** A combo box with these price indexes. */
	public static PriceIndexComboBox createComboBox(ArrayList priceIndexes) {
		PriceIndexComboBox cmb = new PriceIndexComboBox();
		cmb.setDataArray(priceIndexes);
		return cmb;
	}
}
