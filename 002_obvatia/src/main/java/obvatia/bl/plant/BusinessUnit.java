/*
 * Holds a business unit of a plant as a persistent object. It keeps its code and description, the
 * plant it belongs to, how work order numbers are formed, its contact settings and a merchant id.
 * Wherever it is turned to text it shows its code, and null when no code is set.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.SysUserProfile;

import java.io.Serializable;

/**
 * A business unit of a plant; the unit a user works in.
 */
public class BusinessUnit extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private Plant plant;
	/**
	 * Sets the length of work order numbers. Together with workOrderNumberPrefix it describes
	 * those numbers, but this class does no formatting itself.
	 */
	private int workOrderNumberLength;
	private String workOrderNumberPrefix;
	/**
	 * An int value kept as stored; this class gives its values no meaning.
	 */
	private int createContactCOG;
	private ContactCategory contactCategory;
	/**
	 * A user profile held as a reference, not as an id.
	 */
	private SysUserProfile followUpUser;
	/**
	 * Plain text kept exactly as given.
	 */
	private String merchantId;

	public BusinessUnit() {
	}

	public BusinessUnit(long id) {
		setID(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getWorkOrderNumberLength() {
		return workOrderNumberLength;
	}

	public void setWorkOrderNumberLength(int workOrderNumberLength) {
		this.workOrderNumberLength = workOrderNumberLength;
	}

	public String getWorkOrderNumberPrefix() {
		return workOrderNumberPrefix;
	}

	public void setWorkOrderNumberPrefix(String workOrderNumberPrefix) {
		this.workOrderNumberPrefix = workOrderNumberPrefix;
	}

	public int getCreateContactCOG() {
		return createContactCOG;
	}

	public void setCreateContactCOG(int createContactCOG) {
		this.createContactCOG = createContactCOG;
	}

	public ContactCategory getContactCategory() {
		return contactCategory;
	}

	public void setContactCategory(ContactCategory contactCategory) {
		this.contactCategory = contactCategory;
	}

	public SysUserProfile getFollowUpUser() {
		return followUpUser;
	}

	public void setFollowUpUser(SysUserProfile followUpUser) {
		this.followUpUser = followUpUser;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	/**
	 * Returns null when code is unset, so string concatenation with the unit then shows the text
	 * "null".
	 */
	public String toString() {
		return code;
	}
}
