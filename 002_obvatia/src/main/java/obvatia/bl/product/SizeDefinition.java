package obvatia.bl.product;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

public class SizeDefinition extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList allDescriptions;
	private String code;
	private Object legacySizeCode;
	private Object length;
	private boolean productSizeDefined;
	private SizeBillingGroup sizeBillingGroup;
	private int sizeGroupingCode;
	private SizeType sizeType;
	private boolean standardLength;
	private Object strDescription;
	private boolean unfinishedLength;
	private Object unfinishedSizeDefinition;
	private boolean usedForEmblem;
	private Object width;

	public SizeDefinition(long p0) {
		super(p0);
	}

	public SizeDefinition() {
	}

	public ArrayList getAllDescriptions() {
		return allDescriptions;
	}

	public String getCode() {
		return code;
	}

	public DescriptionObject getDescription(Language p0) {
		throw new UnsupportedOperationException("SizeDefinition.getDescription");
	}

	public Object getLegacySizeCode() {
		return legacySizeCode;
	}

	public Object getLength() {
		return length;
	}

	public SizeBillingGroup getSizeBillingGroup() {
		return sizeBillingGroup;
	}

	public int getSizeGroupingCode() {
		return sizeGroupingCode;
	}

	public SizeType getSizeType() {
		return sizeType;
	}

	public Object getStrDescription() {
		return strDescription;
	}

	public Object getUnfinishedSizeDefinition() {
		return unfinishedSizeDefinition;
	}

	public Object getWidth() {
		return width;
	}

	public boolean isProductSizeDefined() {
		return productSizeDefined;
	}

	public boolean isStandardLength() {
		return standardLength;
	}

	public boolean isUnfinishedLength() {
		return unfinishedLength;
	}

	public boolean isUsedForEmblem() {
		return usedForEmblem;
	}

	public void setAllDescriptions(ArrayList p0) {
		this.allDescriptions = p0;
	}

	public void setCode(String p0) {
		this.code = p0;
	}

}
