package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ProductTransportArticle extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ProductTransportArticle(long id) {
		super(id);
	}

	public ProductTransportArticle() {
	}

}
