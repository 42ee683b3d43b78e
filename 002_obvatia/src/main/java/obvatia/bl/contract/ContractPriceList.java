/*
 * Assigns a general price list to a contract for a period, with a price type, a priority and an
 * agreed flag. The class only stores these values: it neither checks that startDate comes before
 * endDate nor decides which list wins when several overlap, so ordering by priority has to happen
 * in the calling code.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;

public class ContractPriceList extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean agreed;
	private Contract contract;
	private Date endDate;
	private GeneralPriceList generalPriceList;
	/**
	 * These are shorts, so an int outside the short range must be cast and wraps; for example,
	 * 40000 becomes -25536.
	 */
	private short priceType;
	private short priority;
	private Date startDate;

	public ContractPriceList(long id) {
		super(id);
	}

	public ContractPriceList() {
	}

	public Contract getContract() {
		return contract;
	}

	public Date getEndDate() {
		return endDate;
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public short getPriceType() {
		return priceType;
	}

	public short getPriority() {
		return priority;
	}

	public Date getStartDate() {
		return startDate;
	}

	public boolean isAgreed() {
		return agreed;
	}

	public void setAgreed(boolean agreed) {
		this.agreed = agreed;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public void setPriceType(short priceType) {
		this.priceType = priceType;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}
