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

	public GeneralRentPrice(long p0) {
		super(p0);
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

	public void setGeneralPriceList(GeneralPriceList p0) {
		this.generalPriceList = p0;
	}

	public void setSizeBillingGroup(SizeBillingGroup p0) {
		this.sizeBillingGroup = p0;
	}

	public void setTypeOfRent(int p0) {
		this.typeOfRent = p0;
	}

}
