/*
 * Holds billing settings for one contract product, grouped as billing and inventory billing codes,
 * minimums, pool loss and rent charging, wash charging and rent price flags. It extends
 * ContractProduct, so the contract, product and validity period are inherited. Every accessor only
 * reads or writes a field: the class computes and validates nothing, so codes, minimums and
 * percentages arrive exactly as callers set them, and unset ints read 0 while unset flags read
 * false.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import java.util.ArrayList;

public class ContractProductBilling extends ContractProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * billingMethod, inventoryBillingType, priceUsage, chargeWashesOnlyForCOG and chargeWashesPack
	 * are int codes that this class neither interprets nor range-checks.
	 */
	private int billingMethod;
	private boolean changesPerWeek;
	private boolean chargeLossForPool;
	/**
	 * A day count as an int; 0 is also the value of an unset field, so callers cannot tell an
	 * explicit 0 from a value that was never set.
	 */
	private int chargeLossUniquePoolDays;
	private boolean chargeOverUse;
	/**
	 * Both pool settings are independent of chargeLossForPool, and setting the days or weeks does
	 * not switch that flag on.
	 */
	private int chargeRentNoReturnPoolAfterWks;
	/**
	 * Typed as Object, so any value is accepted and readers must cast to whatever type the writer
	 * used; it is null until set.
	 */
	private Object chargeRentNotReturned;
	private int chargeWashesOnlyForCOG;
	private int chargeWashesPack;
	private boolean invWashBasedOnSoilCount;
	private int inventoryBillingType;
	private boolean invoiceFreqRelatedRentPrice;
	/**
	 * The three minimums are separate ints, and no relation is enforced between them or with the
	 * other settings.
	 */
	private int minimumFrequency;
	private int minimumQuantity;
	private int minimumTurnAround;
	/**
	 * An int, so it holds whole percentages only; a value such as 12.5 cannot be stored.
	 */
	private int percentageAfterDepreciation;
	private int priceUsage;
	/**
	 * rentPricePerFrequency and invoiceFreqRelatedRentPrice are separate flags, and setting one
	 * leaves the other unchanged.
	 */
	private boolean rentPricePerFrequency;
	/**
	 * Defaults to false, so stock returns are off on a new instance until the setter is called.
	 */
	private boolean returnStockAllowed;

	public ContractProductBilling(long id) {
		super(id);
	}

	public ContractProductBilling() {
	}

	public int getBillingMethod() {
		return billingMethod;
	}

	public int getChargeLossUniquePoolDays() {
		return chargeLossUniquePoolDays;
	}

	public int getChargeRentNoReturnPoolAfterWks() {
		return chargeRentNoReturnPoolAfterWks;
	}

	public Object getChargeRentNotReturned() {
		return chargeRentNotReturned;
	}

	public int getChargeWashesOnlyForCOG() {
		return chargeWashesOnlyForCOG;
	}

	public int getChargeWashesPack() {
		return chargeWashesPack;
	}

	public int getInventoryBillingType() {
		return inventoryBillingType;
	}

	public int getMinimumFrequency() {
		return minimumFrequency;
	}

	public int getMinimumQuantity() {
		return minimumQuantity;
	}

	public int getMinimumTurnAround() {
		return minimumTurnAround;
	}

	public int getPercentageAfterDepreciation() {
		return percentageAfterDepreciation;
	}

	public int getPriceUsage() {
		return priceUsage;
	}

	public boolean isChangesPerWeek() {
		return changesPerWeek;
	}

	public boolean isChargeLossForPool() {
		return chargeLossForPool;
	}

	public boolean isChargeOverUse() {
		return chargeOverUse;
	}

	public boolean isInvWashBasedOnSoilCount() {
		return invWashBasedOnSoilCount;
	}

	public boolean isInvoiceFreqRelatedRentPrice() {
		return invoiceFreqRelatedRentPrice;
	}

	public boolean isRentPricePerFrequency() {
		return rentPricePerFrequency;
	}

	public boolean isReturnStockAllowed() {
		return returnStockAllowed;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public void setChangesPerWeek(boolean changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public void setChargeOverUse(boolean chargeOverUse) {
		this.chargeOverUse = chargeOverUse;
	}

	public void setRentPricePerFrequency(boolean rentPricePerFrequency) {
		this.rentPricePerFrequency = rentPricePerFrequency;
	}

	public void setChargeWashesOnlyForCOG(int chargeWashesOnlyForCOG) {
		this.chargeWashesOnlyForCOG = chargeWashesOnlyForCOG;
	}

	public void setInventoryBillingType(int inventoryBillingType) {
		this.inventoryBillingType = inventoryBillingType;
	}

	public void setMinimumTurnAround(int minimumTurnAround) {
		this.minimumTurnAround = minimumTurnAround;
	}

	public void setMinimumQuantity(int minimumQuantity) {
		this.minimumQuantity = minimumQuantity;
	}

	public void setMinimumFrequency(int minimumFrequency) {
		this.minimumFrequency = minimumFrequency;
	}

	public void setChargeLossForPool(boolean chargeLossForPool) {
		this.chargeLossForPool = chargeLossForPool;
	}

	public void setChargeLossUniquePoolDays(int chargeLossUniquePoolDays) {
		this.chargeLossUniquePoolDays = chargeLossUniquePoolDays;
	}

	public void setPriceUsage(int priceUsage) {
		this.priceUsage = priceUsage;
	}

	public void setChargeRentNoReturnPoolAfterWks(int chargeRentNoReturnPoolAfterWks) {
		this.chargeRentNoReturnPoolAfterWks = chargeRentNoReturnPoolAfterWks;
	}

	public void setChargeRentNotReturned(Object chargeRentNotReturned) {
		this.chargeRentNotReturned = chargeRentNotReturned;
	}

	public void setPercentageAfterDepreciation(int percentageAfterDepreciation) {
		this.percentageAfterDepreciation = percentageAfterDepreciation;
	}

	public void setInvoiceFreqRelatedRentPrice(boolean invoiceFreqRelatedRentPrice) {
		this.invoiceFreqRelatedRentPrice = invoiceFreqRelatedRentPrice;
	}

	public void setInvWashBasedOnSoilCount(boolean invWashBasedOnSoilCount) {
		this.invWashBasedOnSoilCount = invWashBasedOnSoilCount;
	}

	public void setChargeWashesPack(int chargeWashesPack) {
		this.chargeWashesPack = chargeWashesPack;
	}

	public void setReturnStockAllowed(boolean returnStockAllowed) {
		this.returnStockAllowed = returnStockAllowed;
	}

}
