package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class ContractProductOrderDelivery extends ContractProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	private int allowReturnToStock;
	private boolean autoReplAfterLifeTime;
	private boolean automaticSales;
	private boolean cleanCount;
	private boolean codeUniquely;
	private int compliancyRule;
	private boolean customerRelated;
	private int deeDeliveryFrequency;
	private int delayedEvenExchange;
	private boolean onsiteInventoryCount;
	private boolean orderViaWeb;
	private Product product;
	private int raggedItemAction;
	private SizeDefinition sizeDefinition;
	private int soilCountMethod;
	private boolean straightEvenExchange;

	public ContractProductOrderDelivery(long p0) {
		super(p0);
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

	public void setAllowReturnToStock(int p0) {
		this.allowReturnToStock = p0;
	}

	public void setAutoReplAfterLifeTime(boolean p0) {
		this.autoReplAfterLifeTime = p0;
	}

	public void setAutomaticSales(boolean p0) {
		this.automaticSales = p0;
	}

	public void setCleanCount(boolean p0) {
		this.cleanCount = p0;
	}

	public void setCodeUniquely(boolean p0) {
		this.codeUniquely = p0;
	}

	public void setCompliancyRule(int p0) {
		this.compliancyRule = p0;
	}

	public void setCustomerRelated(boolean p0) {
		this.customerRelated = p0;
	}

	public void setDeeDeliveryFrequency(int p0) {
		this.deeDeliveryFrequency = p0;
	}

	public void setDelayedEvenExchange(int p0) {
		this.delayedEvenExchange = p0;
	}

	public void setOnsiteInventoryCount(boolean p0) {
		this.onsiteInventoryCount = p0;
	}

	public void setOrderViaWeb(boolean p0) {
		this.orderViaWeb = p0;
	}

	public void setProduct(Product p0) {
		this.product = p0;
	}

	public void setRaggedItemAction(int p0) {
		this.raggedItemAction = p0;
	}

	public void setSizeDefinition(SizeDefinition p0) {
		this.sizeDefinition = p0;
	}

	public void setSoilCountMethod(int p0) {
		this.soilCountMethod = p0;
	}

	public void setStraightEvenExchange(boolean p0) {
		this.straightEvenExchange = p0;
	}

}
