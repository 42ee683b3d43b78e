package obvatia.bl.webservice.process;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class ProductSizeType extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private long packingAmount;
	private String sizeCode;
	private boolean specialSize;
	private float squareMeters;
	private float theoreticalWeight;

	public ProductSizeType() {
	}

	public ProductSizeType(long id) {
		super(id);
	}

	public void setPackingAmount(long packingAmount) {
		this.packingAmount = packingAmount;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public void setSpecialSize(boolean specialSize) {
		this.specialSize = specialSize;
	}

	public void setSquareMeters(float squareMeters) {
		this.squareMeters = squareMeters;
	}

	public void setTheoreticalWeight(float theoreticalWeight) {
		this.theoreticalWeight = theoreticalWeight;
	}
}
