package obvatia.bl.product;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class ProductService extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ProductService(long p0) {
		super(p0);
	}

	public ProductService() {
	}

	public ArrayList getAllSizeDefinitionsForProductWithoutStar(long p0) {
		throw new UnsupportedOperationException("ProductService.getAllSizeDefinitionsForProductWithoutStar");
	}

	public SizeBillingGroup getDefaultSizeBillingGroupForProductSize(long p0, long p1) {
		throw new UnsupportedOperationException("ProductService.getDefaultSizeBillingGroupForProductSize");
	}

}
