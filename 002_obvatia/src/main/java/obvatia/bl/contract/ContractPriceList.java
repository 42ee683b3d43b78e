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
	private short priceType;
	private short priority;
	private Date startDate;

	public ContractPriceList(long p0) {
		super(p0);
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

	public void setAgreed(boolean p0) {
		this.agreed = p0;
	}

	public void setContract(Contract p0) {
		this.contract = p0;
	}

	public void setEndDate(Date p0) {
		this.endDate = p0;
	}

	public void setGeneralPriceList(GeneralPriceList p0) {
		this.generalPriceList = p0;
	}

	public void setPriceType(short p0) {
		this.priceType = p0;
	}

	public void setPriority(short p0) {
		this.priority = p0;
	}

	public void setStartDate(Date p0) {
		this.startDate = p0;
	}

}
