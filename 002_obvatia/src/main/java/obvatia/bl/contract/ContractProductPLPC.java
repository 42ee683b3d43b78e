package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;

public class ContractProductPLPC extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ProductListPerCustomer plpc;

	public ContractProductPLPC(long p0) {
		super(p0);
	}

	public ContractProductPLPC() {
	}

	public void setPlpc(ProductListPerCustomer p0) {
		this.plpc = p0;
	}

}
