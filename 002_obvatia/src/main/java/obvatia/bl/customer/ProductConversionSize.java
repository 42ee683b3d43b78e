package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ProductConversionSize extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object destinationSizeDefinition;

	public ProductConversionSize(long id) {
		super(id);
	}

	public ProductConversionSize() {
	}

	public Object getDestinationSizeDefinition() {
		return destinationSizeDefinition;
	}

}
