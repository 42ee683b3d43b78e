/*
 * Describes one contract inside a contracts per customer request, and it maps its dates through
 * SqlDateAdapter from the response package. Every field is an object type, and each isSet method
 * only tests for null. Setting a value to null therefore clears it, and a date cannot be marked as
 * explicitly cleared apart from being absent.
 */
package obvatia.webservice.generated.xmlbindings.contractspercustomerrequest;

import java.io.Serializable;
import java.sql.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import obvatia.webservice.generated.xmlbindings.contractspercustomerresponse.SqlDateAdapter;

/** A contract of a customer as a request adds, changes or asks for it; a value left out of the request is not set. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContractType")
public class ContractType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "code")
	private String code;
	/**
	 * Each date passes through SqlDateAdapter, so its XML text is in yyyy-MM-dd form, and text in
	 * any other form makes the adapter throw.
	 */
	@XmlElement(name = "dateActive")
	@XmlJavaTypeAdapter(SqlDateAdapter.class)
	private Date dateActive;
	@XmlElement(name = "dateInactive")
	@XmlJavaTypeAdapter(SqlDateAdapter.class)
	private Date dateInactive;
	@XmlElement(name = "nextAnniversaryDate")
	@XmlJavaTypeAdapter(SqlDateAdapter.class)
	private Date nextAnniversaryDate;
	/**
	 * The type is Integer rather than int so that an absent element stays distinct from 0.
	 */
	@XmlElement(name = "accountManagerNumber")
	private Integer accountManagerNumber;
	@XmlElement(name = "continueService")
	private Boolean continueService;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public boolean isSetDateActive() {
		return dateActive != null;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public boolean isSetDateInactive() {
		return dateInactive != null;
	}

	public Date getNextAnniversaryDate() {
		return nextAnniversaryDate;
	}

	public void setNextAnniversaryDate(Date nextAnniversaryDate) {
		this.nextAnniversaryDate = nextAnniversaryDate;
	}

	public boolean isSetNextAnniversaryDate() {
		return nextAnniversaryDate != null;
	}

	/**
	 * Returns an int by unboxing the stored Integer, so callers must check
	 * isSetAccountManagerNumber first, or an unset value throws NullPointerException.
	 */
	public int getAccountManagerNumber() {
		return accountManagerNumber;
	}

	public void setAccountManagerNumber(Integer accountManagerNumber) {
		this.accountManagerNumber = accountManagerNumber;
	}

	public boolean isSetAccountManagerNumber() {
		return accountManagerNumber != null;
	}

	/**
	 * Unboxes the stored Boolean to a boolean in the same way, so isSetContinueService must be
	 * true before this is called.
	 */
	public boolean isContinueService() {
		return continueService;
	}

	public void setContinueService(Boolean continueService) {
		this.continueService = continueService;
	}

	public boolean isSetContinueService() {
		return continueService != null;
	}
}
