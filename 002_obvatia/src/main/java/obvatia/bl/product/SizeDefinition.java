package obvatia.bl.product;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;

public class SizeDefinition extends PersistentObjectDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private String legacySizeCode;
	private Object length;
	private boolean productSizeDefined;
	private SizeBillingGroup sizeBillingGroup;
	private PersistentObject sizeGroupingCode;
	private SizeType sizeType;
	private boolean standardLength;
	private boolean unfinishedLength;
	private SizeDefinition unfinishedSizeDefinition;
	private boolean usedForEmblem;
	private Object width;

	public SizeDefinition(long p0) {
		super(p0);
	}

	public SizeDefinition() {
	}

	public String getLegacySizeCode() {
		return legacySizeCode;
	}

	public Object getLength() {
		return length;
	}

	public SizeBillingGroup getSizeBillingGroup() {
		return sizeBillingGroup;
	}

	public PersistentObject getSizeGroupingCode() {
		return sizeGroupingCode;
	}

	public void setSizeGroupingCode(PersistentObject p0) {
		this.sizeGroupingCode = p0;
	}

	public SizeType getSizeType() {
		return sizeType;
	}

	public void setSizeType(SizeType p0) {
		this.sizeType = p0;
	}

	public void setSizeBillingGroup(SizeBillingGroup p0) {
		this.sizeBillingGroup = p0;
	}

	public void setUsedForEmblem(boolean p0) {
		this.usedForEmblem = p0;
	}

	public void setUnfinishedLength(boolean p0) {
		this.unfinishedLength = p0;
	}

	public SizeDefinition getUnfinishedSizeDefinition() {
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

}
