package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class Fabric extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean usedForEmblem;

	public Fabric(long p0) {
		super(p0);
	}

	public Fabric() {
	}

	public boolean isUsedForEmblem() {
		return usedForEmblem;
	}

}
