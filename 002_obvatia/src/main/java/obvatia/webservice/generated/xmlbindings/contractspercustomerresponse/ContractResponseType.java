/*
 * Describes one stored contract in a contracts per customer response: its id, its code and three
 * dates, and each date is written through SqlDateAdapter as yyyy-MM-dd text.
 */
package obvatia.webservice.generated.xmlbindings.contractspercustomerresponse;

import java.io.Serializable;
import java.sql.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/** One contract of a customer as it is stored. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContractResponseType")
public class ContractResponseType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a primitive long, so it is always written, and it is written as 0 if it was never
	 * set.
	 */
	private long contractID;
	/**
	 * A null code leaves its element out of the XML rather than writing an empty one.
	 */
	private String code;
	/**
	 * A null date makes the adapter return null, so JAXB leaves that date element out of the
	 * output.
	 */
	@XmlJavaTypeAdapter(SqlDateAdapter.class)
	private Date dateActive;
	@XmlJavaTypeAdapter(SqlDateAdapter.class)
	private Date dateInactive;
	@XmlJavaTypeAdapter(SqlDateAdapter.class)
	private Date nextAnniversaryDate;

	public long getContractID() {
		return contractID;
	}

	public void setContractID(long contractID) {
		this.contractID = contractID;
	}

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

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public Date getNextAnniversaryDate() {
		return nextAnniversaryDate;
	}

	public void setNextAnniversaryDate(Date nextAnniversaryDate) {
		this.nextAnniversaryDate = nextAnniversaryDate;
	}
}
