package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;

public class GeneralRentPrice extends GenericRentPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private FinishingMethod finishingMethod;
	private GeneralPriceList generalPriceList;
	private Product product;
	private SizeBillingGroup sizeBillingGroup;
	private SizeDefinition sizeDefinition;
	private int typeOfRent;

	public GeneralRentPrice(long id) {
		super(id);
	}

	public GeneralRentPrice() {
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public void setSizeBillingGroup(SizeBillingGroup sizeBillingGroup) {
		this.sizeBillingGroup = sizeBillingGroup;
	}

	public void setTypeOfRent(int typeOfRent) {
		this.typeOfRent = typeOfRent;
	}

}
