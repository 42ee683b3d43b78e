package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class QualityTestType extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public QualityTestType(long id) {
		super(id);
	}

	public QualityTestType() {
	}

}
