package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class TransportArticle extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public TransportArticle(long id) {
		super(id);
	}

	public TransportArticle() {
	}

}
