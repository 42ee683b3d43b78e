/*
 * A size definition as a serializable value object: a legacy code, length and width typed only as
 * Object, a size type, a size billing group, a grouping code held as a plain PersistentObject, and
 * flags for product-defined, standard-length, unfinished-length and emblem use. A definition may
 * point to another definition as its unfinished size. ProductSize extends this class, and
 * ProductService reads getSizeBillingGroup from loaded definitions to find a product's size
 * billing group.
 */
package obvatia.bl.product;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;

public class SizeDefinition extends PersistentObjectDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private String legacySizeCode;
	/**
	 * length and width have getters but no setters here and are typed Object, so they are null on
	 * a new object and callers must cast them.
	 */
	private Object length;
	private boolean productSizeDefined;
	/**
	 * Returned as stored: ProductService passes a null here on to its caller as "no billing
	 * group".
	 */
	private SizeBillingGroup sizeBillingGroup;
	private PersistentObject sizeGroupingCode;
	private SizeType sizeType;
	/**
	 * No setter in this class writes standardLength, so isStandardLength reports false on a new
	 * object.
	 */
	private boolean standardLength;
	private boolean unfinishedLength;
	/**
	 * Any SizeDefinition may be set here, this one included; nothing checks for a chain that loops
	 * back.
	 */
	private SizeDefinition unfinishedSizeDefinition;
	private boolean usedForEmblem;
	private Object width;

	public SizeDefinition(long id) {
		super(id);
	}

	public SizeDefinition() {
	}

	public String getLegacySizeCode() {
		return legacySizeCode;
	}

	public void setLegacySizeCode(String legacySizeCode) {
		this.legacySizeCode = legacySizeCode;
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

	public void setSizeGroupingCode(PersistentObject sizeGroupingCode) {
		this.sizeGroupingCode = sizeGroupingCode;
	}

	public SizeType getSizeType() {
		return sizeType;
	}

	public void setSizeType(SizeType sizeType) {
		this.sizeType = sizeType;
	}

	public void setProductSizeDefined(boolean productSizeDefined) {
		this.productSizeDefined = productSizeDefined;
	}

	public void setSizeBillingGroup(SizeBillingGroup sizeBillingGroup) {
		this.sizeBillingGroup = sizeBillingGroup;
	}

	public void setUsedForEmblem(boolean usedForEmblem) {
		this.usedForEmblem = usedForEmblem;
	}

	public void setUnfinishedLength(boolean unfinishedLength) {
		this.unfinishedLength = unfinishedLength;
	}

	public SizeDefinition getUnfinishedSizeDefinition() {
		return unfinishedSizeDefinition;
	}

	public void setUnfinishedSizeDefinition(SizeDefinition unfinishedSizeDefinition) {
		this.unfinishedSizeDefinition = unfinishedSizeDefinition;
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
