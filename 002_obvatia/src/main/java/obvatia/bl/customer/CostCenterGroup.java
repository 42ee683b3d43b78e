package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;

public class CostCenterGroup extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private int contactPerson;
	private DescriptionObject description;
	private Address invoiceAddress;

	public CostCenterGroup(long id) {
		super(id);
	}

	public CostCenterGroup() {
	}

	public String getCode() {
		return code;
	}

	public int getContactPerson() {
		return contactPerson;
	}

	public DescriptionObject getDescription() {
		return description;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

}
