/*
 * Describes one line of a pack: the pack Product, the Product inside it, how many, and in which
 * size and finishing method. It also holds a location, a remark, a sequence number and a web
 * service transaction.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.webservice.WebServiceTransaction;
import obvatia.bl.PersistentObject;

public class PackContents extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A double, so fractional amounts are allowed; nothing here rejects zero or negative values.
	 */
	private double amount;
	private FinishingMethod finishingMethod;
	/**
	 * Free text stored as given; null until set.
	 */
	private String location;
	/**
	 * The pack and the contained product are both Product objects, and nothing here checks that
	 * the pack has isPack set.
	 */
	private Product pack;
	private Product product;
	private String remark;
	/**
	 * A short, so an int above 32767 narrowed into setSequenceNumber wraps to a negative value.
	 */
	private short sequenceNumber;
	private SizeDefinition sizeDefinition;
	private WebServiceTransaction webServiceTransaction;

	public PackContents(long id) {
		super(id);
	}

	public PackContents() {
	}

	public double getAmount() {
		return amount;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public String getLocation() {
		return location;
	}

	public Product getPack() {
		return pack;
	}

	public Product getProduct() {
		return product;
	}

	public String getRemark() {
		return remark;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public WebServiceTransaction getWebServiceTransaction() {
		return webServiceTransaction;
	}

	public void setPack(Product pack) {
		this.pack = pack;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
