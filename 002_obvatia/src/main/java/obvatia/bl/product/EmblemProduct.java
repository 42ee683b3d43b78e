/*
 * Product reaches this object through its emblemProduct field. It only stores the references and
 * an int type, and it checks neither.
 */
package obvatia.bl.product;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

/** The emblem part of a product that is an emblem: its emblem type, the text and border colours and the font. */
public class EmblemProduct extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int code stored as given; 0 until set.
	 */
	private int emblemType;
	/**
	 * Color has its own usedForEmblem flag, but nothing here requires that flag for the text or
	 * border colour.
	 */
	private Color textColor;
	private Color borderColor;
	private EmblemFont font;

	public EmblemProduct() {
	}

	public EmblemProduct(long id) {
		super(id);
	}

	public int getEmblemType() {
		return emblemType;
	}

	public void setEmblemType(int emblemType) {
		this.emblemType = emblemType;
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public EmblemFont getFont() {
		return font;
	}

	public void setFont(EmblemFont font) {
		this.font = font;
	}
}
