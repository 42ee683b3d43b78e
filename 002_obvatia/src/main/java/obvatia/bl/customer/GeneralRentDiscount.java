package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.product.SizeDefinition;

public class GeneralRentDiscount extends GenericDiscount implements Serializable {

	private static final long serialVersionUID = 1L;

	private SizeDefinition sizeDefinition;

	public GeneralRentDiscount(long id) {
		super(id);
	}

	public GeneralRentDiscount() {
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

}
