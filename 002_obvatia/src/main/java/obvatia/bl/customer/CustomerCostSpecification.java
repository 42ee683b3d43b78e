package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerCostSpecification extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public CustomerCostSpecification(long p0) {
		super(p0);
	}

	public CustomerCostSpecification() {
	}

	public void setCode(String p0) {
		this.code = p0;
	}

	public void setDescription(String p0) {
		this.description = p0;
	}

}
