package obvatia.bl.product;

import java.io.Serializable;

public class SizeTypeSizeDefinition extends SizeDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public SizeTypeSizeDefinition(long p0) {
		super(p0);
	}

	public SizeTypeSizeDefinition() {
	}

}
