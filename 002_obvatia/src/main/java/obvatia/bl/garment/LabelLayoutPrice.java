/*
 * A dated price of one label layout, usable wherever an IPOPrice is expected.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Date;

/** A price of a label layout from its start date on. */
public class LabelLayoutPrice extends PersistentObject implements IPOPrice, Serializable {

	private static final long serialVersionUID = 1L;

	private LabelLayout labelLayout;
	private double price;
	private Date startDate;

	public LabelLayoutPrice() {
	}

	public LabelLayoutPrice(long id) {
		super(id);
	}

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	public double getPrice() {
		return price;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * The parent is cast to LabelLayout, so any other PersistentObject throws ClassCastException,
	 * and null clears the link.
	 */
	public void setParentPriceObject(PersistentObject parent) {
		this.labelLayout = (LabelLayout) parent;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
