package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ProductConversionSize extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object destinationSizeDefinition;

	public ProductConversionSize(long p0) {
		super(p0);
	}

	public ProductConversionSize() {
	}

	public Object getDestinationSizeDefinition() {
		return destinationSizeDefinition;
	}

}
