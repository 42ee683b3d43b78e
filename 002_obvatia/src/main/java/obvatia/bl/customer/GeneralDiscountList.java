package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class GeneralDiscountList extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public GeneralDiscountList(long id) {
		super(id);
	}

	public GeneralDiscountList() {
	}

}
