/*
 * A persistent record that ties one ProductListPerCustomer line to its own id; the reference is
 * stored and returned exactly as given, with no check and no copy.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;

public class ContractProductPLPC extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ProductListPerCustomer plpc;

	public ContractProductPLPC(long id) {
		super(id);
	}

	public ContractProductPLPC() {
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}

}
