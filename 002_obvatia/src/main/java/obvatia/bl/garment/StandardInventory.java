/*
 * Holds the standard inventory settings for a wearer function: product, finishing method, season,
 * emblem template, changes per week, dispense credit, a put-in-use value, two change-mode ints and
 * the prices. Every value is set from outside through setters; the class computes nothing and
 * checks no combination of values.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Season;

import java.io.Serializable;
import java.util.ArrayList;

public class StandardInventory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The current price, held separately from defaultPrices; nothing here keeps it in step with
	 * that list.
	 */
	private IPOPrice actualPrice;
	/**
	 * A short, so values must fit between -32768 and 32767; setChangesPerWeek takes a short, so
	 * callers holding an int need a cast.
	 */
	private short changesPerWeek;
	/**
	 * A raw ArrayList with no element type; the getter hands out the stored list itself, so
	 * changes made by callers alter this object.
	 */
	private ArrayList defaultPrices;
	private int dispenseCredit;
	private EmblemTemplate emblemTemplate;
	private PersistentObjectDesc finishingMethod;
	/**
	 * Mode numbers are stored as given; this class gives no meaning to their values.
	 */
	private int fmChangeMode;
	private PersistentObjectDesc product;
	private int putInUse;
	private Season season;
	private int seasonChangeMode;
	/**
	 * Neither wearer function nor season is required here; both stay null until set.
	 */
	private WearerFunction wearerFunction;

	public StandardInventory() {
	}

	public StandardInventory(long id) {
		super(id);
	}

	public IPOPrice getActualPrice() {
		return actualPrice;
	}

	public short getChangesPerWeek() {
		return changesPerWeek;
	}

	public ArrayList getDefaultPrices() {
		return defaultPrices;
	}

	public void setDefaultPrices(ArrayList defaultPrices) {
		this.defaultPrices = defaultPrices;
	}

	public int getDispenseCredit() {
		return dispenseCredit;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public PersistentObjectDesc getFinishingMethod() {
		return finishingMethod;
	}

	public int getFmChangeMode() {
		return fmChangeMode;
	}

	public PersistentObjectDesc getProduct() {
		return product;
	}

	public int getPutInUse() {
		return putInUse;
	}

	public Season getSeason() {
		return season;
	}

	public int getSeasonChangeMode() {
		return seasonChangeMode;
	}

	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	public void setActualPrice(IPOPrice actualPrice) {
		this.actualPrice = actualPrice;
	}

	public void setChangesPerWeek(short changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public void setDispenseCredit(int dispenseCredit) {
		this.dispenseCredit = dispenseCredit;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public void setFinishingMethod(PersistentObjectDesc finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setFmChangeMode(int fmChangeMode) {
		this.fmChangeMode = fmChangeMode;
	}

	public void setProduct(PersistentObjectDesc product) {
		this.product = product;
	}

	public void setPutInUse(int putInUse) {
		this.putInUse = putInUse;
	}

	public void setSeason(Season season) {
		this.season = season;
	}

	public void setSeasonChangeMode(int seasonChangeMode) {
		this.seasonChangeMode = seasonChangeMode;
	}

	public void setWearerFunction(WearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
	}
}
