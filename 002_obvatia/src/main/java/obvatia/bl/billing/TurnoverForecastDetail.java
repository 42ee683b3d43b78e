/*
 * Holds one amount of a turnover forecast for a customer, a debtor and a turnover group. The
 * amount is kept both in its own currency and in the plant's currency. The detail is tied to its
 * header by the header's id, not by a reference.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;

public class TurnoverForecastDetail extends PersistentObject {

	/**
	 * The two amounts are set independently; nothing here converts one into the other, so callers
	 * must set both.
	 */
	private double amount;
	private double amountInPlantCurrency;
	private Customer customer;
	private Debtor debtor;
	/**
	 * Only the header's id is kept, so getting the header object means looking it up by this id.
	 */
	private long turnoverForecastHeaderID;
	private TurnoverGroup turnoverGroup;

	/**
	 * Passes -1 as the id to PersistentObject.
	 */
	public TurnoverForecastDetail() {
		this(-1L);
	}

	public TurnoverForecastDetail(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getAmountInPlantCurrency() {
		return amountInPlantCurrency;
	}

	public void setAmountInPlantCurrency(double amountInPlantCurrency) {
		this.amountInPlantCurrency = amountInPlantCurrency;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDebtor(Debtor debtor) {
		this.debtor = debtor;
	}

	public void setTurnoverForecastHeaderID(long turnoverForecastHeaderID) {
		this.turnoverForecastHeaderID = turnoverForecastHeaderID;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Debtor getDebtor() {
		return debtor;
	}

	public long getTurnoverForecastHeaderID() {
		return turnoverForecastHeaderID;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}
}
