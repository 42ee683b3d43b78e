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
	private TurnoverGroup advanceTurnoverGroup;
	private boolean correctionOverDeliveries;
	private boolean correctionShortages;
	private TurnoverGroup correctionsTurnoverGroup;
	private boolean defActive;
	private boolean defExcludeCorrOverDeliveries;
	private boolean defExcludeCorrShortages;
	private boolean defLegacyCode;
	private boolean insertAllPD;
	private int legacyProductGroupCode;
	private TurnoverGroup lossTurnoverGroup;
	private PlantDepartment plantDepartment;
	private TurnoverGroup rentTurnoverGroup;
	private TurnoverGroup replacementTurnoverGroup;
	private TurnoverGroup salesTurnoverGroup;
	private Object soilReceivingPlantDepartment;
	private TaxGroup taxGroup;
	private ArrayList taxGroups;
	private TurnoverGroup washCOGTurnoverGroup;
	private TurnoverGroup washTurnoverGroup;

	public ProductGroup(long p0) {
		super(p0);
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

	public Object getSoilReceivingPlantDepartment() {
		return soilReceivingPlantDepartment;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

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

	public void setActive(boolean p0) {
		this.active = p0;
	}

	public void setActivity(Activity p0) {
		this.activity = p0;
	}

	public void setAdvanceTurnoverGroup(TurnoverGroup p0) {
		this.advanceTurnoverGroup = p0;
	}

	public void setCorrectionOverDeliveries(boolean p0) {
		this.correctionOverDeliveries = p0;
	}

	public void setCorrectionShortages(boolean p0) {
		this.correctionShortages = p0;
	}

	public void setCorrectionsTurnoverGroup(TurnoverGroup p0) {
		this.correctionsTurnoverGroup = p0;
	}

	public void setInsertAllPD(boolean p0) {
		this.insertAllPD = p0;
	}

	public void setLegacyProductGroupCode(int p0) {
		this.legacyProductGroupCode = p0;
	}

	public void setLossTurnoverGroup(TurnoverGroup p0) {
		this.lossTurnoverGroup = p0;
	}

	public void setPlantDepartment(PlantDepartment p0) {
		this.plantDepartment = p0;
	}

	public void setRentTurnoverGroup(TurnoverGroup p0) {
		this.rentTurnoverGroup = p0;
	}

	public void setReplacementTurnoverGroup(TurnoverGroup p0) {
		this.replacementTurnoverGroup = p0;
	}

	public void setSalesTurnoverGroup(TurnoverGroup p0) {
		this.salesTurnoverGroup = p0;
	}

	public void setTaxGroup(TaxGroup p0) {
		this.taxGroup = p0;
	}

	public void setWashCOGTurnoverGroup(TurnoverGroup p0) {
		this.washCOGTurnoverGroup = p0;
	}

	public void setWashTurnoverGroup(TurnoverGroup p0) {
		this.washTurnoverGroup = p0;
	}

}
