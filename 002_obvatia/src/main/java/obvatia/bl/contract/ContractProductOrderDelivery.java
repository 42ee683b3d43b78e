/*
 * Holds order and delivery settings for one contract product: even-exchange options, return to
 * stock, soil counting, ragged item handling, delivery frequency, and flags for counting, web
 * ordering, automatic sales, unique coding and replacement after lifetime. It extends
 * ContractProduct, which supplies the contract, finishing method and validity period. All members
 * store values as given, with no validation.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class ContractProductOrderDelivery extends ContractProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * allowReturnToStock is an int here, while ContractProductBilling keeps returnStockAllowed as
	 * a boolean; the two are separate fields in separate classes and are not kept in step.
	 */
	private int allowReturnToStock;
	private boolean autoReplAfterLifeTime;
	private boolean automaticSales;
	private boolean cleanCount;
	private boolean codeUniquely;
	/**
	 * Like the other ContractProduct subclasses, this class keeps its own compliancyRule field
	 * instead of sharing one in the base class.
	 */
	private int compliancyRule;
	private boolean customerRelated;
	/**
	 * deeDeliveryFrequency, delayedEvenExchange, raggedItemAction and soilCountMethod are int
	 * codes that this class stores without interpreting or range-checking them; when unset they
	 * read 0.
	 */
	private int deeDeliveryFrequency;
	private int delayedEvenExchange;
	/**
	 * onsiteInventoryCount and cleanCount are independent flags, and both are false on a new
	 * instance.
	 */
	private boolean onsiteInventoryCount;
	private boolean orderViaWeb;
	private Product product;
	private int raggedItemAction;
	private SizeDefinition sizeDefinition;
	private int soilCountMethod;
	/**
	 * straightEvenExchange is a boolean while delayedEvenExchange is an int, and nothing here
	 * stops both from being set at the same time.
	 */
	private boolean straightEvenExchange;

	public ContractProductOrderDelivery(long id) {
		super(id);
	}

	public ContractProductOrderDelivery() {
	}

	public int getAllowReturnToStock() {
		return allowReturnToStock;
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public int getDeeDeliveryFrequency() {
		return deeDeliveryFrequency;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public int getRaggedItemAction() {
		return raggedItemAction;
	}

	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public boolean isAutoReplAfterLifeTime() {
		return autoReplAfterLifeTime;
	}

	public boolean isAutomaticSales() {
		return automaticSales;
	}

	public boolean isCleanCount() {
		return cleanCount;
	}

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public boolean isCustomerRelated() {
		return customerRelated;
	}

	public boolean isOnsiteInventoryCount() {
		return onsiteInventoryCount;
	}

	public boolean isOrderViaWeb() {
		return orderViaWeb;
	}

	public boolean isStraightEvenExchange() {
		return straightEvenExchange;
	}

	public void setAllowReturnToStock(int allowReturnToStock) {
		this.allowReturnToStock = allowReturnToStock;
	}

	public void setAutoReplAfterLifeTime(boolean autoReplAfterLifeTime) {
		this.autoReplAfterLifeTime = autoReplAfterLifeTime;
	}

	public void setAutomaticSales(boolean automaticSales) {
		this.automaticSales = automaticSales;
	}

	public void setCleanCount(boolean cleanCount) {
		this.cleanCount = cleanCount;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

	public void setDeeDeliveryFrequency(int deeDeliveryFrequency) {
		this.deeDeliveryFrequency = deeDeliveryFrequency;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public void setOnsiteInventoryCount(boolean onsiteInventoryCount) {
		this.onsiteInventoryCount = onsiteInventoryCount;
	}

	public void setOrderViaWeb(boolean orderViaWeb) {
		this.orderViaWeb = orderViaWeb;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setRaggedItemAction(int raggedItemAction) {
		this.raggedItemAction = raggedItemAction;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public void setStraightEvenExchange(boolean straightEvenExchange) {
		this.straightEvenExchange = straightEvenExchange;
	}

}
