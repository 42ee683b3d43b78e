/*
 * Persistent credit card transaction that ties a receivable transaction and an invoice header to a
 * business unit. It also holds a merchant ID, a profile number, status, origin, a creation date
 * and the last export timestamp. Each setter and getter stores or returns its value unchanged. The
 * no-arg constructor passes id -1 to PersistentObject.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class CreditCardTransaction extends PersistentObject {

	private ARTransaction artransaction;
	private BusinessUnit businessUnit;
	private Date creationDate;
	private InvoiceHeader invoiceHeader;
	/**
	 * Typed as Object, unlike creationDate, so readers must cast it and should expect null until
	 * it is set.
	 */
	private Object lastExportTimestamp;
	private int origin;
	/**
	 * Kept as strings, so merchant and profile values are kept character for character, including
	 * leading zeros.
	 */
	private String merchantID;
	private String profileNumber;
	/**
	 * status and origin are unchecked ints whose meanings are set by the callers.
	 */
	private int status;

	public CreditCardTransaction() {
		this(-1L);
	}

	public CreditCardTransaction(long id) {
		super(id);
	}

	public void setArtransaction(ARTransaction artransaction) {
		this.artransaction = artransaction;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public void setLastExportTimestamp(Object lastExportTimestamp) {
		this.lastExportTimestamp = lastExportTimestamp;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
	}

	public void setProfileNumber(String profileNumber) {
		this.profileNumber = profileNumber;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ARTransaction getArtransaction() {
		return artransaction;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public Object getLastExportTimestamp() {
		return lastExportTimestamp;
	}

	public int getOrigin() {
		return origin;
	}

	public String getMerchantID() {
		return merchantID;
	}

	public String getProfileNumber() {
		return profileNumber;
	}

	public int getStatus() {
		return status;
	}
}
