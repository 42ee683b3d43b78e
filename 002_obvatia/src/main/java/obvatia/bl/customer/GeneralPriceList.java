/*
 * A persisted general price list that groups prices: each GenericPrice points back to its list
 * through its generalPriceList field, so a list and its prices refer to each other. Besides its
 * code, description, currency and user group, it holds int codes for price type and usage, flags
 * for active, default and automatic price update, a lock date for price updates and an optional
 * contract price list. GeneralPriceListTableRowHelper reads the code, description, price type and
 * active flag to fill one grid row.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.contract.ContractPriceList;

public class GeneralPriceList extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Read through isActive, the only one of the three booleans with a getter, and shown in the
	 * grid row.
	 */
	private boolean active;
	private boolean autoPriceUpdate;
	private String code;
	private ContractPriceList contractPriceList;
	private Currency currency;
	private boolean defaultPriceList;
	private String description;
	private String priceIndexCode;
	/**
	 * A raw ArrayList whose element type is not fixed here; it is null until setPriceLines runs.
	 */
	private ArrayList priceLines;
	/**
	 * An int code with no range check here; the row helper boxes it to an Integer for the grid.
	 */
	private int priceType;
	private Date priceUpdateLockDate;
	private int usage;
	private UserGroup userGroup;

	public GeneralPriceList(long id) {
		super(id);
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

	/**
	 * Returns the stored list itself, so changes made through the returned list change this price
	 * list's lines.
	 */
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

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAutoPriceUpdate(boolean autoPriceUpdate) {
		this.autoPriceUpdate = autoPriceUpdate;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public void setDefaultPriceList(boolean defaultPriceList) {
		this.defaultPriceList = defaultPriceList;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPriceIndexCode(String priceIndexCode) {
		this.priceIndexCode = priceIndexCode;
	}

	/**
	 * Keeps the caller's list by reference rather than copying it, so later changes to that list
	 * show here.
	 */
	public void setPriceLines(ArrayList priceLines) {
		this.priceLines = priceLines;
	}

	public void setPriceUpdateLockDate(Date priceUpdateLockDate) {
		this.priceUpdateLockDate = priceUpdateLockDate;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}


	public boolean isActive() {
		return active;
	}

	public void setContractPriceList(ContractPriceList contractPriceList) {
		this.contractPriceList = contractPriceList;
	}
}
