/*
 * A persistent contract type with a code, description, dates and account-manager data; only code
 * and description have setters here, so the other fields can be read but not changed through this
 * class's methods.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class ContractType extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String accountManagerNumber;
	private String code;
	private boolean continueService;
	private Date dateActive;
	private Date dateInactive;
	private String description;
	private Date nextAnniversaryDate;
	/**
	 * Each set... flag is a separate boolean read by its isSet... getter; isSetDateActive, for
	 * example, returns this flag, not whether dateActive is non-null.
	 */
	private boolean setAccountManagerNumber;
	private boolean setContinueService;
	private boolean setDateActive;
	private boolean setDateInactive;
	private boolean setNextAnniversaryDate;

	public ContractType(long id) {
		super(id);
	}

	public ContractType() {
	}

	public String getAccountManagerNumber() {
		return accountManagerNumber;
	}

	public String getCode() {
		return code;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public String getDescription() {
		return description;
	}

	public Date getNextAnniversaryDate() {
		return nextAnniversaryDate;
	}

	/**
	 * isContinueService reads continueService, while isSetContinueService reads the separate
	 * setContinueService flag.
	 */
	public boolean isContinueService() {
		return continueService;
	}

	public boolean isSetAccountManagerNumber() {
		return setAccountManagerNumber;
	}

	public boolean isSetContinueService() {
		return setContinueService;
	}

	public boolean isSetDateActive() {
		return setDateActive;
	}

	public boolean isSetDateInactive() {
		return setDateInactive;
	}

	public boolean isSetNextAnniversaryDate() {
		return setNextAnniversaryDate;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
