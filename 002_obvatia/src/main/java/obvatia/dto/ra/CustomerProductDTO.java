package obvatia.dto.ra;

import obvatia.bl.customer.GenericPrice;

import java.io.Serializable;
import java.util.List;

public class CustomerProductDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int billingMethod;
	private long billingScreenID;
	private String budgetProtection;
	private List<CustomerProdChngDTO> customerProdChngList;
	private List<CustomerProdDelFDTO> customerProdDelFList;
	private List<CustomerProdInsPDTO> customerProdInsPList;
	private String customer_id;
	private int delayedEvenExchange;
	private long deliveryScreenID;
	private String finMethod_id;
	private String garmentInsurance;
	private String imageCare;
	private int insurancePriceType;
	private boolean isChangesPerWeek;
	private boolean isMountedProduct;
	private boolean isRentPriceFrequency;
	private int materialMaintenanceProtection;
	private long plpc_id;
	private int priceUsage;
	private String product_id;
	private GenericPrice rentPrice;
	private GenericPrice replacementPrice;
	private GenericPrice salesPrice;
	private String size_id;
	private boolean straightEvenReturnYN;
	private int typeOfMerchandise;
	private GenericPrice washPrice;

	public int getBillingMethod() {
		return billingMethod;
	}

	public String getBudgetProtection() {
		return budgetProtection;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public String getFinMethod_id() {
		return finMethod_id;
	}

	public String getGarmentInsurance() {
		return garmentInsurance;
	}

	public String getImageCare() {
		return imageCare;
	}

	public int getInsurancePriceType() {
		return insurancePriceType;
	}

	public int getMaterialMaintenanceProtection() {
		return materialMaintenanceProtection;
	}

	public long getPlpc_id() {
		return plpc_id;
	}

	public int getPriceUsage() {
		return priceUsage;
	}

	public String getProduct_id() {
		return product_id;
	}

	public GenericPrice getRentPrice() {
		return rentPrice;
	}

	public String getSize_id() {
		return size_id;
	}

	public boolean getStraightEvenReturnYN() {
		return straightEvenReturnYN;
	}

	public int getTypeOfMerchandise() {
		return typeOfMerchandise;
	}

	public GenericPrice getWashPrice() {
		return washPrice;
	}

	public boolean isChangesPerWeek() {
		return isChangesPerWeek;
	}

	public boolean isMountedProduct() {
		return isMountedProduct;
	}

	public boolean isRentPriceFrequency() {
		return isRentPriceFrequency;
	}

	public void setBillingScreenID(long billingScreenID) {
		this.billingScreenID = billingScreenID;
	}

	public void setCustomerProdChngList(List<CustomerProdChngDTO> customerProdChngList) {
		this.customerProdChngList = customerProdChngList;
	}

	public void setCustomerProdDelFList(List<CustomerProdDelFDTO> customerProdDelFList) {
		this.customerProdDelFList = customerProdDelFList;
	}

	public void setCustomerProdInsPList(List<CustomerProdInsPDTO> customerProdInsPList) {
		this.customerProdInsPList = customerProdInsPList;
	}

	public void setDeliveryScreenID(long deliveryScreenID) {
		this.deliveryScreenID = deliveryScreenID;
	}

	public void setRentPrice(GenericPrice rentPrice) {
		this.rentPrice = rentPrice;
	}

	public void setReplacementPrice(GenericPrice replacementPrice) {
		this.replacementPrice = replacementPrice;
	}

	public void setSalesPrice(GenericPrice salesPrice) {
		this.salesPrice = salesPrice;
	}

	public void setWashPrice(GenericPrice washPrice) {
		this.washPrice = washPrice;
	}
}
