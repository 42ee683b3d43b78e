package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.contract.ContractPriceList;

public class GeneralPriceList extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private boolean autoPriceUpdate;
	private String code;
	private ContractPriceList contractPriceList;
	private Currency currency;
	private boolean defaultPriceList;
	private String description;
	private String priceIndexCode;
	private ArrayList priceLines;
	private int priceType;
	private Date priceUpdateLockDate;
	private int usage;
	private UserGroup userGroup;

	public GeneralPriceList(long p0) {
		super(p0);
	}

	public GeneralPriceList() {
	}

	public String getCode() {
		return code;
	}

	public ContractPriceList getContractPriceList() {
		return contractPriceList;
	}

	public Currency getCurrency() {
		return currency;
	}

	public String getDescription() {
		return description;
	}

	public String getPriceIndexCode() {
		return priceIndexCode;
	}

	public ArrayList getPriceLines() {
		return priceLines;
	}

	public int getPriceType() {
		return priceType;
	}

	public Date getPriceUpdateLockDate() {
		return priceUpdateLockDate;
	}

	public int getUsage() {
		return usage;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setActive(boolean p0) {
		this.active = p0;
	}

	public void setAutoPriceUpdate(boolean p0) {
		this.autoPriceUpdate = p0;
	}

	public void setCode(String p0) {
		this.code = p0;
	}

	public void setCurrency(Currency p0) {
		this.currency = p0;
	}

	public void setDefaultPriceList(boolean p0) {
		this.defaultPriceList = p0;
	}

	public void setDescription(String p0) {
		this.description = p0;
	}

	public void setPriceIndexCode(String p0) {
		this.priceIndexCode = p0;
	}

	public void setPriceLines(ArrayList p0) {
		this.priceLines = p0;
	}

	public void setPriceType(int p0) {
		this.priceType = p0;
	}

	public void setUsage(int p0) {
		this.usage = p0;
	}

	public void setUserGroup(UserGroup p0) {
		this.userGroup = p0;
	}

}
