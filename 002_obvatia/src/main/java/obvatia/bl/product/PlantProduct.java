package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class PlantProduct extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PlantProduct(long id) {
		super(id);
	}

	public PlantProduct() {
	}

}
