/*
 * Filled by setters and addDescription, then read back. getDescription finds a text per language
 * by scanning the description list in insertion order and returning the first entry whose language
 * ID equals the one asked for.
 */
package obvatia.dto.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

/**
 * A customer's product conversion as the wearer inventory shows it for a product: type 1 when the product is phased
 * out by it, 2 when the product is phased in by it; its code, descriptions, product and emblem template are those of
 * the conversion's other product (the one phased in for a product phased out, and the other way round), its start
 * date the day from which the conversion applies.
 */
public class DTOProductConversion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String emblemTemplateCode;
	private String emblemTemplateDescription;
	private long emblemTemplateID;
	private long iD;
	private long productID;
	private Date startDate;
	/**
	 * Only 1 and 2 carry a meaning; the setter stores any int.
	 */
	private int type;
	/**
	 * Starts empty and only grows. Duplicates for one language are kept, but getDescription only
	 * ever returns the first one added.
	 */
	private ArrayList<DescriptionObject> descriptions = new ArrayList<DescriptionObject>();

	public String getCode() {
		return code;
	}

	public DescriptionObject getDescription(Language language) {
		for (DescriptionObject description : descriptions) {
			// A null language fails every check, so the method returns null; a description whose
			// getLanguage() is null would throw here. With descriptions for languages 1 and 2
			// added in that order, asking for 2 skips the first and returns the second. Asking for
			// 3 returns null.
			if (language != null && description.getLanguage().getID() == language.getID())
				return description;
		}
		return null;
	}

	public String getEmblemTemplateCode() {
		return emblemTemplateCode;
	}

	public String getEmblemTemplateDescription() {
		return emblemTemplateDescription;
	}

	public long getEmblemTemplateID() {
		return emblemTemplateID;
	}

	public long getID() {
		return iD;
	}

	public long getProductID() {
		return productID;
	}

	public Date getStartDate() {
		return startDate;
	}

	public int getType() {
		return type;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void addDescription(DescriptionObject description) {
		// Appends without checking for an existing entry in the same language.
		descriptions.add(description);
	}

	public void setEmblemTemplateCode(String emblemTemplateCode) {
		this.emblemTemplateCode = emblemTemplateCode;
	}

	public void setEmblemTemplateDescription(String emblemTemplateDescription) {
		this.emblemTemplateDescription = emblemTemplateDescription;
	}

	public void setEmblemTemplateID(long emblemTemplateID) {
		this.emblemTemplateID = emblemTemplateID;
	}

	public void setID(long iD) {
		this.iD = iD;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setType(int type) {
		this.type = type;
	}
}
