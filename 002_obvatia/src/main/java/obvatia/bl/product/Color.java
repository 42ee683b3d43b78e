package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

public class Color extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private boolean usedForEmblem;

	public Color(long p0) {
		super(p0);
	}

	public Color() {
	}

	public void addDescription(DescriptionObject p0) {
		throw new UnsupportedOperationException("Color.addDescription");
	}

	public int getCode() {
		return code;
	}

	public DescriptionObject getDescription(Language p0) {
		throw new UnsupportedOperationException("Color.getDescription");
	}

	public boolean isUsedForEmblem() {
		return usedForEmblem;
	}

}
