/*
 * Holds one colour entry of a mat product line: the Color, an int type code, the owning
 * ProductListPerCustomer and a sequence number. All fields start at their defaults (null or 0) and
 * are filled through setters after construction. The id constructor hands the id to
 * PersistentObject, while the no-argument one leaves it at the superclass default.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Color;

public class MatColor extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Color color;
	private int matColorType;
	private ProductListPerCustomer productListPerCustomer;
	/**
	 * Position of this colour among the line's colours; nothing here checks it or orders by it.
	 */
	private int sequenceNumber;

	public MatColor(long id) {
		super(id);
	}

	public MatColor() {
	}

	public Color getColor() {
		return color;
	}

	public int getMatColorType() {
		return matColorType;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setMatColorType(int matColorType) {
		this.matColorType = matColorType;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

}
