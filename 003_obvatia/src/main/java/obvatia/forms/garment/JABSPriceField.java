/*
 * A number field for the price of a wearer's inventory line. refresh shows the price that applies,
 * or nothing. priceEdited is run by Enter and by focus loss, and it writes a typed price back into
 * that price. When no price applies yet, priceEdited creates a WearerInvPrice starting today, adds
 * it to the list of all prices and flags it for insert. Every real change is then announced as
 * "priceChanged".
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Date;
import java.util.ArrayList;

/**
 * The price of a wearer's inventory line (its price type, as WEARERINVPRICE): the price that applies,
 * among the prices by start date that the line holds. A changed price is put in the price that
 * applies, or in a new price from today for the line, and the change is told as "priceChanged".
 */
public class JABSPriceField extends JABSRealTextField {

	private static final long serialVersionUID = 1L;

	private final JABSPresentationObject parentForm;
	private String priceType;
	private PersistentObject parentPO;
	private IPOPrice actualPrice;
	private ArrayList allPrices;
	/**
	 * True while refresh writes the text, so priceEdited does not treat the displayed value as a
	 * user's edit.
	 */
	private boolean showing;

	public JABSPriceField(JABSPresentationObject parentForm) {
		this.parentForm = parentForm;
		// Focus loss and Enter both commit. When both fire, the second finds the value unchanged
		// and stops.
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				priceEdited();
			}
		});
		addActionListener(e -> priceEdited());
	}

	public String getPriceType() {
		return priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	/** The prices are shown with the decimals of the customer's currency. */
	public void setCustomer(Customer customer) {
		if (customer != null && customer.getCurrency() != null)
			setFractionDigits(customer.getCurrency().getDecimals());
	}

	/** The line that a new price belongs to. */
	public void setParentPO(PersistentObject parentPO) {
		this.parentPO = parentPO;
	}

	public IPOPrice getActualPrice() {
		return actualPrice;
	}

	public IPOPrice getPersistentObject() {
		return actualPrice;
	}

	public void setPersistentObject(IPOPrice price) {
		actualPrice = price;
		refresh();
	}

	public ArrayList getAllPrices() {
		return allPrices;
	}

	public void setAllPrices(ArrayList allPrices) {
		this.allPrices = allPrices;
	}

	/** Shows the price that applies. */
	public void refresh() {
		showing = true;
		if (actualPrice == null)
			setText("");
		else
			setValue(actualPrice.getPrice());
		showing = false;
	}

	public void refresh(IPOPrice actualPrice, ArrayList allPrices) {
		this.actualPrice = actualPrice;
		this.allPrices = allPrices;
		refresh();
	}

	private void priceEdited() {
		// Nothing is written for a read-only, disabled or invalid field, or while refresh is
		// running.
		if (showing || !isEditable() || !isEnabled() || !isValueValid())
			return;
		double value = getValue();
		// A blank field never clears a price, and an equal value changes nothing. For example,
		// with 12.5 applying, typing 12.5 does nothing, while typing 13 goes on.
		if (getText().trim().length() == 0 || (actualPrice != null && actualPrice.getPrice() == value))
			return;
		if (actualPrice == null) {
			actualPrice = new WearerInvPrice();
			actualPrice.setStartDate(new Date(System.currentTimeMillis()));
			// The new price's parent is the line set through setParentPO, or the form's current
			// object when none was set.
			actualPrice.setParentPriceObject(parentPO != null ? parentPO : parentForm.getCurrentObject());
			actualPrice.setDbFlag('I');
			// With no list yet, a new list holding only the new price takes its place.
			if (allPrices == null)
				allPrices = new ArrayList();
			allPrices.add(actualPrice);
		} else if (((PersistentObject) actualPrice).getDbFlag() != 'I') {
			actualPrice.setDbFlag('U');
		}
		actualPrice.setPrice(value);
		// The old value is null, so the event always fires. Listeners receive the price object
		// itself, which is also a member of getAllPrices.
		firePropertyChange("priceChanged", null, actualPrice);
	}
}
