package obvatia.bl.ors;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ProductORPack extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ProductORPack() {
	}

	public ProductORPack(long id) {
		setID(id);
	}
}
