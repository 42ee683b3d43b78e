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
	private boolean specialSizeDefined;
	private int squareMeters;
	private double theoreticalWeight;
	private WebServiceTransaction webServiceTransaction;

	public ProductSize(long p0) {
		super(p0);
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

	public void setActive(Object p0) {
		throw new UnsupportedOperationException("ProductSize.setActive");
	}

	public void setActive(boolean p0) {
		this.active = p0;
	}

	public void setExecutedBy(int p0) {
		this.executedBy = p0;
	}

	public void setMySizeBillingGroup(SizeBillingGroup p0) {
		this.mySizeBillingGroup = p0;
	}

	public void setPackingAmount(long p0) {
		this.packingAmount = p0;
	}

	public void setProduct(Product p0) {
		this.product = p0;
	}

	public void setProvisionGroup(Object p0) {
		this.provisionGroup = p0;
	}

	public void setSequenceNumber(short p0) {
		this.sequenceNumber = p0;
	}

	public void setSpecialSize(boolean p0) {
		this.specialSize = p0;
	}

	public void setSquareMeters(int p0) {
		this.squareMeters = p0;
	}

	public void setTheoreticalWeight(double p0) {
		this.theoreticalWeight = p0;
	}

	public Product getProduct() {
		return product;
	}

}
