package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Color;

public class MatColor extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Color color;
	private int matColorType;
	private ProductListPerCustomer productListPerCustomer;
	private int sequenceNumber;

	public MatColor(long p0) {
		super(p0);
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

	public void setColor(Color p0) {
		this.color = p0;
	}

	public void setMatColorType(int p0) {
		this.matColorType = p0;
	}

	public void setProductListPerCustomer(ProductListPerCustomer p0) {
		this.productListPerCustomer = p0;
	}

	public void setSequenceNumber(int p0) {
		this.sequenceNumber = p0;
	}

}
