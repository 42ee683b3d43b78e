/*
 * Describes one product on a contract in a given size, with billing settings, prices and three
 * lists of per-line DTOs. The constructor sets the core values; the screen ids and the lists are
 * added afterwards through setters.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.List;

public class RSContractProdDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int billingMethod;
	private int billingScreen_id;
	private long contractProduct_id;
	private int delayedEvenExchange;
	private int deliveryScreen_id;
	/**
	 * The field is a Boolean, but the constructor takes a primitive boolean. An instance built by
	 * that constructor therefore never holds null here, even though the getter returns the boxed
	 * type.
	 */
	private Boolean isChangesPerWeek;
	/**
	 * isMountedProduct, isStraightEvenReturnYN, priceUsage and delayedEvenExchange are not
	 * constructor arguments. On a new instance they keep their defaults, false or 0.
	 */
	private boolean isMountedProduct;
	private boolean isRentPriceFrequency;
	private boolean isStraightEvenReturnYN;
	private int priceUsage;
	private long product_id;
	/**
	 * rentPrice and washPrice are stored exactly as passed, so they may be null. Callers must
	 * check them before unboxing.
	 */
	private Double rentPrice;
	private List<RSContractProdChngDTO> rsContractProdChngList;
	private List<RSContractProdDelFDTO> rsContractProdDelList;
	private List<RSContractProdInsPDTO> rsContractProdInsList;
	private long sizeDefinition_id;
	private int typeOfMerchandise;
	private Double washPrice;

	public int getBillingMethod() {
		return billingMethod;
	}

	public long getContractProduct_id() {
		return contractProduct_id;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public long getProduct_id() {
		return product_id;
	}

	public long getSizeDefinition_id() {
		return sizeDefinition_id;
	}

	public int getPriceUsage() {
		return priceUsage;
	}

	public Double getRentPrice() {
		return rentPrice;
	}

	public int getTypeOfMerchandise() {
		return typeOfMerchandise;
	}

	public Double getWashPrice() {
		return washPrice;
	}

	public Boolean isChangesPerWeek() {
		return isChangesPerWeek;
	}

	public boolean isMountedProduct() {
		return isMountedProduct;
	}

	public boolean isRentPriceFrequency() {
		return isRentPriceFrequency;
	}

	public boolean isStraightEvenReturnYN() {
		return isStraightEvenReturnYN;
	}

	public void setBillingScreen_id(int billingScreen_id) {
		this.billingScreen_id = billingScreen_id;
	}

	public void setDeliveryScreen_id(int deliveryScreen_id) {
		this.deliveryScreen_id = deliveryScreen_id;
	}

	/**
	 * Keeps the caller's list reference, and the other two list setters do the same.
	 */
	public void setRsContractProdChngList(List<RSContractProdChngDTO> rsContractProdChngList) {
		this.rsContractProdChngList = rsContractProdChngList;
	}

	public void setRsContractProdDelList(List<RSContractProdDelFDTO> rsContractProdDelList) {
		this.rsContractProdDelList = rsContractProdDelList;
	}

	public void setRsContractProdInsList(List<RSContractProdInsPDTO> rsContractProdInsList) {
		this.rsContractProdInsList = rsContractProdInsList;
	}

	/**
	 * The argument order differs from the field declarations: product_id comes second and
	 * sizeDefinition_id third. Mixing up the three long ids therefore compiles without error.
	 */
	public RSContractProdDTO(long contractProduct_id, long product_id, long sizeDefinition_id, int billingMethod, int typeOfMerchandise,
			boolean isChangesPerWeek, boolean isRentPriceFrequency, Double rentPrice, Double washPrice) {
		this.contractProduct_id = contractProduct_id;
		this.product_id = product_id;
		this.sizeDefinition_id = sizeDefinition_id;
		this.billingMethod = billingMethod;
		this.typeOfMerchandise = typeOfMerchandise;
		this.isChangesPerWeek = isChangesPerWeek;
		this.isRentPriceFrequency = isRentPriceFrequency;
		this.rentPrice = rentPrice;
		this.washPrice = washPrice;
	}
}
