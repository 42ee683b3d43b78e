package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ProductConversionLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ProductListPerCustomer destinationPLPC;
	private ProductListPerCustomer sourcePLPC;

	public ProductConversionLine(long p0) {
		super(p0);
	}

	public ProductConversionLine() {
	}

	public void setDestinationPLPC(ProductListPerCustomer p0) {
		this.destinationPLPC = p0;
	}

	public void setSourcePLPC(ProductListPerCustomer p0) {
		this.sourcePLPC = p0;
	}

}
