/*
 * A line of a soil count. It adds to the SoilLine quantities a finishing method, the customer's
 * product list entry (plpc), a delayed even exchange, three processed quantities and a link back
 * to the SoilCount it belongs to.
 */
package obvatia.bl.billing;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;

public class SoilCountLine extends SoilLine {

	private int delayedEvenExchange;
	private FinishingMethod finishingMethod;
	/**
	 * plpc is the ProductListPerCustomer entry the line was counted against. It is null until set.
	 */
	private ProductListPerCustomer plpc;
	/**
	 * The processed quantities start at 0 and are only stored here. No code in this class combines
	 * them with the counted quantities of SoilLine.
	 */
	private int processedCleanReturn;
	private int processedHeavySoil;
	private int processedSoilCount;
	/**
	 * This is the count the line belongs to. setSoilCount only assigns this field and does not add
	 * the line to the count's allSoilLines list, so both sides have to be set.
	 */
	private SoilCount soilCount;

	public SoilCountLine() {
		this(-1L);
	}

	public SoilCountLine(long id) {
		super(id);
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public void setProcessedCleanReturn(int processedCleanReturn) {
		this.processedCleanReturn = processedCleanReturn;
	}

	public void setProcessedHeavySoil(int processedHeavySoil) {
		this.processedHeavySoil = processedHeavySoil;
	}

	public void setProcessedSoilCount(int processedSoilCount) {
		this.processedSoilCount = processedSoilCount;
	}

	public SoilCount getSoilCount() {
		return soilCount;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setSoilCount(SoilCount soilCount) {
		this.soilCount = soilCount;
	}
}
