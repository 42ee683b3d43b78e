/*
 * A product group as a serializable value object: flags, a legacy code, two plant departments, a
 * tax group and one turnover group for each kind of booking (sales, rent, wash, wash COG, loss,
 * replacement, advance, corrections). Every accessor reads or writes a single field and checks
 * nothing, so any value, null included, is stored as given and a getter may return null. The id
 * constructor hands the key to PersistentObjectDesc, and the no-argument one sets nothing here.
 */
package obvatia.bl.product;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.PlantDepartment;

public class ProductGroup extends PersistentObjectDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private Activity activity;
	/**
	 * Each TurnoverGroup field is independent of the others: nothing requires them to be set or to
	 * differ, so two kinds of booking may share one group.
	 */
	private TurnoverGroup advanceTurnoverGroup;
	private boolean correctionOverDeliveries;
	private boolean correctionShortages;
	private TurnoverGroup correctionsTurnoverGroup;
	/**
	 * No setter in this class writes defActive, defExcludeCorrOverDeliveries,
	 * defExcludeCorrShortages or defLegacyCode, so on a new object each of their getters reports
	 * false.
	 */
	private boolean defActive;
	private boolean defExcludeCorrOverDeliveries;
	private boolean defExcludeCorrShortages;
	private boolean defLegacyCode;
	private boolean insertAllPD;
	/**
	 * A primitive int, so it reads 0 until setLegacyProductGroupCode is called; the setter accepts
	 * any int.
	 */
	private int legacyProductGroupCode;
	private TurnoverGroup lossTurnoverGroup;
	private PlantDepartment plantDepartment;
	private TurnoverGroup rentTurnoverGroup;
	private TurnoverGroup replacementTurnoverGroup;
	private TurnoverGroup salesTurnoverGroup;
	/**
	 * Unlike plantDepartment, this field has only a getter in this class, so it stays null on a
	 * new object.
	 */
	private PlantDepartment soilReceivingPlantDepartment;
	/**
	 * A single tax group kept apart from the taxGroups list; the class does not check that the one
	 * is in the other.
	 */
	private TaxGroup taxGroup;
	/**
	 * A raw ArrayList with no setter here, so it is null on a new object and its elements carry no
	 * declared type.
	 */
	private ArrayList taxGroups;
	private TurnoverGroup washCOGTurnoverGroup;
	private TurnoverGroup washTurnoverGroup;

	public ProductGroup(long id) {
		super(id);
	}

	public ProductGroup() {
	}

	public Activity getActivity() {
		return activity;
	}

	public TurnoverGroup getAdvanceTurnoverGroup() {
		return advanceTurnoverGroup;
	}

	public TurnoverGroup getCorrectionsTurnoverGroup() {
		return correctionsTurnoverGroup;
	}

	public int getLegacyProductGroupCode() {
		return legacyProductGroupCode;
	}

	public TurnoverGroup getLossTurnoverGroup() {
		return lossTurnoverGroup;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public TurnoverGroup getRentTurnoverGroup() {
		return rentTurnoverGroup;
	}

	public TurnoverGroup getReplacementTurnoverGroup() {
		return replacementTurnoverGroup;
	}

	public TurnoverGroup getSalesTurnoverGroup() {
		return salesTurnoverGroup;
	}

	public PlantDepartment getSoilReceivingPlantDepartment() {
		return soilReceivingPlantDepartment;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	/**
	 * Hands out the stored list itself, not a copy, so adding to or removing from it changes this
	 * group.
	 */
	public ArrayList getTaxGroups() {
		return taxGroups;
	}

	public TurnoverGroup getWashCOGTurnoverGroup() {
		return washCOGTurnoverGroup;
	}

	public TurnoverGroup getWashTurnoverGroup() {
		return washTurnoverGroup;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isCorrectionOverDeliveries() {
		return correctionOverDeliveries;
	}

	public boolean isCorrectionShortages() {
		return correctionShortages;
	}

	public boolean isDefActive() {
		return defActive;
	}

	public boolean isDefExcludeCorrOverDeliveries() {
		return defExcludeCorrOverDeliveries;
	}

	public boolean isDefExcludeCorrShortages() {
		return defExcludeCorrShortages;
	}

	public boolean isDefLegacyCode() {
		return defLegacyCode;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setAdvanceTurnoverGroup(TurnoverGroup advanceTurnoverGroup) {
		this.advanceTurnoverGroup = advanceTurnoverGroup;
	}

	public void setCorrectionOverDeliveries(boolean correctionOverDeliveries) {
		this.correctionOverDeliveries = correctionOverDeliveries;
	}

	public void setCorrectionShortages(boolean correctionShortages) {
		this.correctionShortages = correctionShortages;
	}

	public void setCorrectionsTurnoverGroup(TurnoverGroup correctionsTurnoverGroup) {
		this.correctionsTurnoverGroup = correctionsTurnoverGroup;
	}

	public void setInsertAllPD(boolean insertAllPD) {
		this.insertAllPD = insertAllPD;
	}

	public void setLegacyProductGroupCode(int legacyProductGroupCode) {
		this.legacyProductGroupCode = legacyProductGroupCode;
	}

	public void setLossTurnoverGroup(TurnoverGroup lossTurnoverGroup) {
		this.lossTurnoverGroup = lossTurnoverGroup;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public void setRentTurnoverGroup(TurnoverGroup rentTurnoverGroup) {
		this.rentTurnoverGroup = rentTurnoverGroup;
	}

	public void setReplacementTurnoverGroup(TurnoverGroup replacementTurnoverGroup) {
		this.replacementTurnoverGroup = replacementTurnoverGroup;
	}

	public void setSalesTurnoverGroup(TurnoverGroup salesTurnoverGroup) {
		this.salesTurnoverGroup = salesTurnoverGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public void setWashCOGTurnoverGroup(TurnoverGroup washCOGTurnoverGroup) {
		this.washCOGTurnoverGroup = washCOGTurnoverGroup;
	}

	public void setWashTurnoverGroup(TurnoverGroup washTurnoverGroup) {
		this.washTurnoverGroup = washTurnoverGroup;
	}

}
