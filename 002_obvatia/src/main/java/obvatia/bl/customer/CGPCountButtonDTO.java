package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CGPCountButtonDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int delayedEvenExchange;
	private boolean unrelatedLoan;

	public CGPCountButtonDTO() {
	}

	public CGPCountButtonDTO(Product p0, SizeDefinition p1, FinishingMethod p2) {
		throw new UnsupportedOperationException("CGPCountButtonDTO(Product, SizeDefinition, FinishingMethod)");
	}

	public void setDelayedEvenExchange(int p0) {
		this.delayedEvenExchange = p0;
	}

	public void setUnrelatedLoan(boolean p0) {
		this.unrelatedLoan = p0;
	}

}
