package obvatia.bl.product;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

public class SizeType extends PersistentObjectDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private int usageType;

	public SizeType(long id) {
		super(id);
	}

	public SizeType() {
	}

	public ArrayList getSizeDefinitions(boolean withoutStarSize) {
		throw new UnsupportedOperationException("SizeType.getSizeDefinitions");
	}

	public int getUsageType() {
		return usageType;
	}

	public void setUsageType(int usageType) {
		this.usageType = usageType;
	}

}
