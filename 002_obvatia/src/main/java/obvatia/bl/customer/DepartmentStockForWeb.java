package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class DepartmentStockForWeb extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public DepartmentStockForWeb(long id) {
		super(id);
	}

	public DepartmentStockForWeb() {
	}

}
