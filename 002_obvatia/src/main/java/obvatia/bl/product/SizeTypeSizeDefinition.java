package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class SizeTypeSizeDefinition extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;

	public SizeTypeSizeDefinition(long p0) {
		super(p0);
	}

	public SizeTypeSizeDefinition() {
	}

	public int getCode() {
		return code;
	}

}
