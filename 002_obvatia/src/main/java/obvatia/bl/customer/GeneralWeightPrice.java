/*
 * A price per weighing category: it extends GenericPrice directly with that single selector,
 * unlike the wash and rent prices, which are selected by product and size.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.product.WeighingCategory;

public class GeneralWeightPrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private WeighingCategory weighingCategory;

	public GeneralWeightPrice(long id) {
		super(id);
	}

	public GeneralWeightPrice() {
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}
}
