package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class DeliveryPoint extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private Customer customer;
	private Address deliveryAddress;
	private String description;
	private long transferId;

	public DeliveryPoint(long p0) {
		super(p0);
	}

	public DeliveryPoint() {
	}

	public String getCode() {
		return code;
	}

	public long getTransferId() {
		return transferId;
	}

	public boolean isActive() {
		return active;
	}

	public void setCode(String p0) {
		this.code = p0;
	}

	public void setCustomer(Customer p0) {
		this.customer = p0;
	}

	public void setDeliveryAddress(Address p0) {
		this.deliveryAddress = p0;
	}

	public void setDescription(String p0) {
		this.description = p0;
	}

	public String getDescription() {
		return description;
	}

}
