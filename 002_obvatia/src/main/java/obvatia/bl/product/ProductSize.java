/*
 * A product's own size: a SizeDefinition that adds the product, an active flag, a sequence number,
 * packing amount, square meters, theoretical weight and special-size flags. It implements
 * PDPOSequence.ISequence so that sequencing code in the data layer can handle it. The accessors
 * store and return values without any check.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.webservice.WebServiceTransaction;

import obvatia.dal.PDPOSequence;

public class ProductSize extends SizeDefinition implements Serializable, PDPOSequence.ISequence {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private int executedBy;
	private SizeBillingGroup mySizeBillingGroup;
	private long packingAmount;
	private Product product;
	private Object provisionGroup;
	private short sequenceNumber;
	private boolean specialSize;
	/**
	 * No setter in this class writes specialSizeDefined, so isSpecialSizeDefined reports false on
	 * a new object.
	 */
	private boolean specialSizeDefined;
	private int squareMeters;
	private double theoreticalWeight;
	private WebServiceTransaction webServiceTransaction;

	public ProductSize(long id) {
		super(id);
	}

	public ProductSize() {
	}

	public long getPackingAmount() {
		return packingAmount;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public int getSquareMeters() {
		return squareMeters;
	}

	public double getTheoreticalWeight() {
		return theoreticalWeight;
	}

	public WebServiceTransaction getWebServiceTransaction() {
		return webServiceTransaction;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isSpecialSize() {
		return specialSize;
	}

	public boolean isSpecialSizeDefined() {
		return specialSizeDefined;
	}

	/**
	 * This overload always throws UnsupportedOperationException, and only setActive(boolean)
	 * stores the flag. Java picks overloads without unboxing first, so a call that passes a
	 * Boolean object, not a primitive, resolves here and throws.
	 */
	public void setActive(Object active) {
		throw new UnsupportedOperationException("ProductSize.setActive");
	}

	/**
	 * The primitive overload, reached with a literal or a boolean variable, is the one that
	 * changes active.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	public void setExecutedBy(int executedBy) {
		this.executedBy = executedBy;
	}

	public void setMySizeBillingGroup(SizeBillingGroup mySizeBillingGroup) {
		this.mySizeBillingGroup = mySizeBillingGroup;
	}

	public void setPackingAmount(long packingAmount) {
		this.packingAmount = packingAmount;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setProvisionGroup(Object provisionGroup) {
		this.provisionGroup = provisionGroup;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setSpecialSize(boolean specialSize) {
		this.specialSize = specialSize;
	}

	public void setSquareMeters(int squareMeters) {
		this.squareMeters = squareMeters;
	}

	public void setTheoreticalWeight(double theoreticalWeight) {
		this.theoreticalWeight = theoreticalWeight;
	}

	public Product getProduct() {
		return product;
	}

}
