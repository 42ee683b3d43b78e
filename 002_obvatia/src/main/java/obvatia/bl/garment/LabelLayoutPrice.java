package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class LabelLayoutPrice extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public LabelLayoutPrice() {
	}

	public LabelLayoutPrice(long id) {
		super(id);
	}
}
