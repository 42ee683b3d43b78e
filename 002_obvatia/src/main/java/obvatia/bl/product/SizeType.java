package obvatia.bl.product;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

public class SizeType extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList allDescriptions;
	private String code;
	private int usageType;

	public SizeType(long p0) {
		super(p0);
	}

	public SizeType() {
	}

	public String getCode() {
		return code;
	}

	public DescriptionObject getDescription(Language p0) {
		throw new UnsupportedOperationException("SizeType.getDescription");
	}

	public ArrayList getSizeDefinitions(boolean p0) {
		throw new UnsupportedOperationException("SizeType.getSizeDefinitions");
	}

	public void setAllDescriptions(ArrayList p0) {
		this.allDescriptions = p0;
	}

	public void setCode(String p0) {
		this.code = p0;
	}

	public void setUsageType(int p0) {
		this.usageType = p0;
	}

}
