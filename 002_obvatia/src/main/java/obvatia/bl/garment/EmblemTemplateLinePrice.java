/*
 * A persistent dated price of an emblem template line. It holds an amount, the date it starts, and
 * a back reference to its line set through setEmblemTemplateLine. Unlike the line's own price
 * fields, it keeps a plain double rather than a GenericPrice.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Date;

public class EmblemTemplateLinePrice extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private EmblemTemplateLine emblemTemplateLine;
	private double price;
	private Date startDate;

	public EmblemTemplateLinePrice() {
	}

	public EmblemTemplateLinePrice(long id) {
		super(id);
	}

	public double getPrice() {
		return price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}
}
