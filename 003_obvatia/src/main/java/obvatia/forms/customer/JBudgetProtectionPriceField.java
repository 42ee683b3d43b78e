/*
 * Read-only, right-aligned text field that shows one GenericPrice. The price is formatted with the
 * platform default NumberFormat unless another is set. Setting the price or the format redraws the
 * text at once; the specific priority is only stored alongside. Empty text means no price.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GenericPrice;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;

import java.text.NumberFormat;

/**
 * Shows the budget protection price that applies to one price component (setup, maintenance, loss
 * or repair): the price found in the customer's or the contract's price lists. The prices
 * themselves are kept in those price lists. A specific priority of -1 means the price comes from a
 * general price list the customer has no own list for, and the field is locked.
 */
public class JBudgetProtectionPriceField extends JABSTextField {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BudgetProtection_Res");
	private GenericPrice genericPrice;
	private int specificPriority;
	/**
	 * The default locale format, so 1234.5 may show as 1,234.5 or 1.234,5.
	 */
	private NumberFormat numberFormat = NumberFormat.getInstance();

	public JBudgetProtectionPriceField() {
		setEditable(false);
		setHorizontalAlignment(RIGHT);
	}

	public void setNumberFormat(NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
		// The text is redrawn at once, so the price shown always uses the current format.
		showPrice();
	}

	public GenericPrice getGenericPrice() {
		return genericPrice;
	}

	public void setGenericPrice(GenericPrice genericPrice) {
		this.genericPrice = genericPrice;
		showPrice();
	}

	public int getSpecificPriority() {
		return specificPriority;
	}

	public void setSpecificPriority(int specificPriority) {
		// Only stored; the text and the field's state are not changed here.
		this.specificPriority = specificPriority;
	}

	/** No price applies: the field is cleared, marked and disabled. */
	public void setNotApplicable() {
		genericPrice = null;
		// Unlike clearField, this shows the not-applicable text and keeps the priority as it was.
		setText(res.getString("txtNotApplicable"));
		setEnabled(false);
	}

	public void clearField() {
		genericPrice = null;
		// The priority is reset to 0 too, but the enabled state is left unchanged.
		specificPriority = 0;
		setText("");
	}

	private void showPrice() {
		setText(genericPrice == null ? "" : numberFormat.format(genericPrice.getPrice()));
	}
}
