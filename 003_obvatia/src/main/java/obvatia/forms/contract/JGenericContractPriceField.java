/*
 * Adapts JGenericPriceField to contract sales prices. Its dialog uses a
 * GenericContractSalesPriceTable, new rows are GeneralSalesPrice objects, and the overlap check is
 * narrowed to prices of the same volume.
 */
package obvatia.forms.contract;

import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.forms.customer.JGenericPriceField;

import java.sql.Date;

import javax.swing.JDialog;

/**
 * The sales prices of a contract's price list, by volume: the dialog shows them in a
 * GenericContractSalesPriceTable, where a price for volume 1 must stay.
 */
public class JGenericContractPriceField extends JGenericPriceField {

	private static final long serialVersionUID = 1L;

	public JGenericContractPriceField() {
		super(4);
	}

	protected GenericPriceTable createPriceTable(JDialog dialog) {
		return new GenericContractSalesPriceTable(dialog, this);
	}

	/** A new sales price from today on. */
	public GenericPrice createPriceObject() {
		GeneralSalesPrice price = new GeneralSalesPrice();
		// The start date is the current system time, and the priority comes from
		// getSpecificPriority. The 'I' flag marks the price for insert.
		price.setStartDate(new Date(System.currentTimeMillis()));
		price.setPriority(getSpecificPriority());
		price.setDbFlag('I');
		return price;
	}

	/** Two sales prices of the same volume may not start on the same day. */
	public boolean checkOverlap(GenericPrice price, GenericPrice other) {
		// Two GeneralSalesPrice objects of different volumes are answered true at once.
		// Same-volume pairs, and pairs that are not both GeneralSalesPrice, go to the superclass
		// check.
		if (price instanceof GeneralSalesPrice && other instanceof GeneralSalesPrice
				&& ((GeneralSalesPrice) price).getVolume() != ((GeneralSalesPrice) other).getVolume()) {
			return true;
		}
		return super.checkOverlap(price, other);
	}
}
