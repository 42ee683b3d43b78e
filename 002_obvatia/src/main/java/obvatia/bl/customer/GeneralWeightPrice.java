package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.WeighingCategory;

public class GeneralWeightPrice extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private GeneralPriceList generalPriceList;
	private double price;
	private Date startDate;
	private WeighingCategory weighingCategory;

	public GeneralWeightPrice(long id) {
		super(id);
	}

	public GeneralWeightPrice() {
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public double getPrice() {
		return price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}
}
