/*
 * A serializable holder of a product, a size definition and a finishing method, plus two extra
 * settings; it has no getters here and is filled by its constructor and two setters.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CGPCountButtonDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	private int delayedEvenExchange;
	private boolean unrelatedLoan;

	public CGPCountButtonDTO() {
	}

	/**
	 * Leaves delayedEvenExchange at 0 and unrelatedLoan false until their setters run.
	 */
	public CGPCountButtonDTO(Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod) {
		this.product = product;
		this.sizeDefinition = sizeDefinition;
		this.finishingMethod = finishingMethod;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public void setUnrelatedLoan(boolean unrelatedLoan) {
		this.unrelatedLoan = unrelatedLoan;
	}

}
