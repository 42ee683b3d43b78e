package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.SizeDefinition;

public class ProductConversionSize extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private SizeDefinition destinationSizeDefinition;

	public ProductConversionSize(long id) {
		super(id);
	}

	public ProductConversionSize() {
	}

	public SizeDefinition getDestinationSizeDefinition() {
		return destinationSizeDefinition;
	}

}
