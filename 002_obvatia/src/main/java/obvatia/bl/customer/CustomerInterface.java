/*
 * Carries one interface record as a plain bean with no link to Customer objects. The plant is
 * identified by a String and the customer by a long number.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * A customer record of the CRM interface (CUSTOMERINTERFACE), numbered by RECNUM: the deliver-to customer (its
 * number) at a plant (its code), the chain and national account codes it names, whether the customer is a chain and
 * national account, and the status of its processing.
 */
public class CustomerInterface extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from the id passed to the PersistentObject constructor, and nothing here ties the
	 * two together.
	 */
	private long recnum;
	/**
	 * A String rather than a number, so codes with leading zeros or letters keep their exact form.
	 */
	private String plantNumber;
	private long delToCustomer;
	private String chainCode;
	private String nationalAccountCode;
	/**
	 * A single flag for both properties, stored separately from the two codes and not derived from
	 * them.
	 */
	private boolean chainAndNationalAccount;
	/**
	 * A plain int code that this class never interprets or checks, so any value is accepted.
	 */
	private int status;

	public CustomerInterface(long id) {
		super(id);
	}

	public CustomerInterface() {
	}

	public long getRecnum() {
		return recnum;
	}

	public void setRecnum(long recnum) {
		this.recnum = recnum;
	}

	public String getPlantNumber() {
		return plantNumber;
	}

	public void setPlantNumber(String plantNumber) {
		this.plantNumber = plantNumber;
	}

	public long getDelToCustomer() {
		return delToCustomer;
	}

	public void setDelToCustomer(long delToCustomer) {
		this.delToCustomer = delToCustomer;
	}

	public String getChainCode() {
		return chainCode;
	}

	public void setChainCode(String chainCode) {
		this.chainCode = chainCode;
	}

	public String getNationalAccountCode() {
		return nationalAccountCode;
	}

	public void setNationalAccountCode(String nationalAccountCode) {
		this.nationalAccountCode = nationalAccountCode;
	}

	public boolean isChainAndNationalAccount() {
		return chainAndNationalAccount;
	}

	public void setChainAndNationalAccount(boolean chainAndNationalAccount) {
		this.chainAndNationalAccount = chainAndNationalAccount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
