package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.product.SizeDefinition;

public class GeneralWashDiscount extends GenericDiscount implements Serializable {

	private static final long serialVersionUID = 1L;

	private SizeDefinition sizeDefinition;

	public GeneralWashDiscount(long id) {
		super(id);
	}

	public GeneralWashDiscount() {
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

}
