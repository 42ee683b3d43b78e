package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

public class Fabric extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean usedForEmblem;

	public Fabric(long p0) {
		super(p0);
	}

	public Fabric() {
	}

	public void addDescription(DescriptionObject p0) {
		throw new UnsupportedOperationException("Fabric.addDescription");
	}

	public String getDescription(Language p0) {
		throw new UnsupportedOperationException("Fabric.getDescription");
	}

	public boolean isUsedForEmblem() {
		return usedForEmblem;
	}


	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
