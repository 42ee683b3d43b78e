package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;

public class GeneralReplacementPrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private GeneralPriceList generalPriceList;
	private Product product;
	private SizeBillingGroup sizeBillingGroup;
	private SizeDefinition sizeDefinition;
	private Date startDate;

	public GeneralReplacementPrice(long id) {
		super(id);
	}

	public GeneralReplacementPrice() {
	}

	public Product getProduct() {
		return product;
	}

	public SizeBillingGroup getSizeBillingGroup() {
		return sizeBillingGroup;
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

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}
