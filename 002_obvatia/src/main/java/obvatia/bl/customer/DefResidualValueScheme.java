/*
 * Links a market segment, held only as a generic PersistentObject, and a product group to the
 * residual value scheme its customers get, with a flag marking the record as the default. All four
 * are plain fields with no validation, so choosing among several such records is left to the code
 * that reads them.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.ProductGroup;

/**
 * The residual-value scheme that a market segment's customers get on their product list lines of a product group;
 * use as default: only when no other scheme is asked for.
 */
public class DefResidualValueScheme extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private PersistentObject marketSegment;
	private ProductGroup productGroup;
	private ResidualValueScheme residualValueScheme;
	/**
	 * A Java boolean field, so it is false on a new instance until setUseAsDefault(true) is
	 * called.
	 */
	private boolean useAsDefault;

	public DefResidualValueScheme(long id) {
		super(id);
	}

	public DefResidualValueScheme() {
	}

	public PersistentObject getMarketSegment() {
		return marketSegment;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public boolean isUseAsDefault() {
		return useAsDefault;
	}

	public void setMarketSegment(PersistentObject marketSegment) {
		this.marketSegment = marketSegment;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}

	public void setUseAsDefault(boolean useAsDefault) {
		this.useAsDefault = useAsDefault;
	}

}
