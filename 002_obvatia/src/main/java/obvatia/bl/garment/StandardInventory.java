package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Season;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;

import java.io.Serializable;
import java.util.ArrayList;

public class StandardInventory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private double actualPrice;
	private int changesPerWeek;
	private ArrayList defaultPrices;
	private String dispenseCredit;
	private String emblemTemplate;
	private FinishingMethod finishingMethod;
	private int fmChangeMode;
	private Product product;
	private int putInUse;
	private Season season;
	private int seasonChangeMode;
	private String wearerFunction;

	public StandardInventory() {
	}

	public StandardInventory(long id) {
		super(id);
	}

	public double getActualPrice() {
		return actualPrice;
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public ArrayList getDefaultPrices() {
		return defaultPrices;
	}

	public String getDispenseCredit() {
		return dispenseCredit;
	}

	public String getEmblemTemplate() {
		return emblemTemplate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public int getFmChangeMode() {
		return fmChangeMode;
	}

	public Product getProduct() {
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

	public String getWearerFunction() {
		return wearerFunction;
	}
}
