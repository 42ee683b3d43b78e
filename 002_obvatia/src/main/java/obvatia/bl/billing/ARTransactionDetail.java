/*
 * Persistent line of an ARTransaction holding an amount, the same amount in plant currency, a
 * business unit and a TurnoverGroup. Fields are only stored, never converted or checked.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class ARTransactionDetail extends PersistentObject {

	private double amount;
	/**
	 * Set independently of amount; no conversion takes place here.
	 */
	private double amountInPlantCurrency;
	/**
	 * Back-reference to the owning transaction. ARTransaction.addARTransactionDetail does not set
	 * it, so callers must link both sides.
	 */
	private ARTransaction artransaction;
	private BusinessUnit businessUnit;
	private TurnoverGroup turnoverGroup;

	public ARTransactionDetail() {
		this(-1L);
	}

	public ARTransactionDetail(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setAmountInPlantCurrency(double amountInPlantCurrency) {
		this.amountInPlantCurrency = amountInPlantCurrency;
	}

	public void setArtransaction(ARTransaction artransaction) {
		this.artransaction = artransaction;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}


}
