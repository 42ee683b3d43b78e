package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CostCenter extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private int contactPerson;
	private Customer customer;
	private String description;
	private Address invoiceAddress;
	private long transferId;

	public CostCenter(long p0) {
		super(p0);
	}

	public CostCenter() {
	}

	public String getCode() {
		return code;
	}

	public int getContactPerson() {
		return contactPerson;
	}

	public String getDescription() {
		return description;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public long getTransferId() {
		return transferId;
	}

	public void setCode(String p0) {
		this.code = p0;
	}

	public void setCustomer(Customer p0) {
		this.customer = p0;
	}

	public void setDescription(String p0) {
		this.description = p0;
	}

	public void setInvoiceAddress(Address p0) {
		this.invoiceAddress = p0;
	}

}
