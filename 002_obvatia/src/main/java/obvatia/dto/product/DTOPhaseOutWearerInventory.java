/*
 * Groups the wearer inventory being phased out, the one phased in for it and the
 * ProductConversionSize linking them. Each is filled by its own setter.
 */
package obvatia.dto.product;

import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.garment.WearerInventory;

import java.io.Serializable;

public class DTOPhaseOutWearerInventory implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All three references are kept as given, not copied, so changes to those objects show through
	 * here.
	 */
	private WearerInventory phaseInWearerInventory;
	private WearerInventory phaseOutWearerInventory;
	private ProductConversionSize productConversionSize;

	public void setPhaseInWearerInventory(WearerInventory phaseInWearerInventory) {
		this.phaseInWearerInventory = phaseInWearerInventory;
	}

	public void setPhaseOutWearerInventory(WearerInventory phaseOutWearerInventory) {
		this.phaseOutWearerInventory = phaseOutWearerInventory;
	}

	public void setProductConversionSize(ProductConversionSize productConversionSize) {
		this.productConversionSize = productConversionSize;
	}

	public WearerInventory getPhaseInWearerInventory() {
		return phaseInWearerInventory;
	}
}
