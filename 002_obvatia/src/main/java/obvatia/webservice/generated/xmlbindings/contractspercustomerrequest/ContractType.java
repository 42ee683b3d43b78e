package obvatia.webservice.generated.xmlbindings.contractspercustomerrequest;

import java.io.Serializable;
import java.sql.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ContractType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "accountManagerNumber")
	private int accountManagerNumber;
	@XmlElement(name = "code")
	private String code;
	@XmlElement(name = "dateActive")
	private Date dateActive;
	@XmlElement(name = "dateInactive")
	private Date dateInactive;
	@XmlElement(name = "isContinueService")
	private boolean isContinueService;
	@XmlElement(name = "isSetAccountManagerNumber")
	private boolean isSetAccountManagerNumber;
	@XmlElement(name = "isSetContinueService")
	private boolean isSetContinueService;
	@XmlElement(name = "isSetDateActive")
	private boolean isSetDateActive;
	@XmlElement(name = "isSetDateInactive")
	private boolean isSetDateInactive;
	@XmlElement(name = "isSetNextAnniversaryDate")
	private boolean isSetNextAnniversaryDate;
	@XmlElement(name = "nextAnniversaryDate")
	private Date nextAnniversaryDate;

	public int getAccountManagerNumber() {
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

	public Date getNextAnniversaryDate() {
		return nextAnniversaryDate;
	}

	public boolean isContinueService() {
		return isContinueService;
	}

	public boolean isSetAccountManagerNumber() {
		return isSetAccountManagerNumber;
	}

	public boolean isSetContinueService() {
		return isSetContinueService;
	}

	public boolean isSetDateActive() {
		return isSetDateActive;
	}

	public boolean isSetDateInactive() {
		return isSetDateInactive;
	}

	public boolean isSetNextAnniversaryDate() {
		return isSetNextAnniversaryDate;
	}
}
