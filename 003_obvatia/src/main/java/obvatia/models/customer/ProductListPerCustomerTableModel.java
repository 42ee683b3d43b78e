/*
 * Builds radio button group models: each factory picks a key prefix and an inclusive value range,
 * and options makes one option per value with its text from the ProductListPerCustomer_Res bundle.
 */
package obvatia.models.customer;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/**
 * The option lists of a product on a customer's product list, as the ordering form shows them:
 * return of merchandise (delayed even exchange 0 to 7), soil count method (0 to 3), allow return
 * to stock (0 to 3) and the action on ragged items.
 */
public class ProductListPerCustomerTableModel {

	/**
	 * Fills the inherited optionValues and optionText in an instance initializer, position v -
	 * from holding value v and the text under prefix plus v; for optSoilCountMethod with 0 to 3
	 * that gives four options, values 0 to 3, texts optSoilCountMethod0 to optSoilCountMethod3.
	 */
	private static ABSRBBtnGroupModel options(String prefix, int from, int to) {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		ABSRBBtnGroupModel model = new ABSRBBtnGroupModel() {
			{
				optionValues = new int[to - from + 1];
				optionText = new String[to - from + 1];
				for (int v = from; v <= to; v++) {
					optionValues[v - from] = v;
					optionText[v - from] = res.getString(prefix + v);
				}
			}
		};
		return model;
	}

	/** Return of merchandise; without includeNone the option 0 (no delayed exchange) is left out. */
	public static ABSRBBtnGroupModel createReturnMerchandiseRBGroupModel(boolean includeNone) {
		return options("optReturnMerchandise", includeNone ? 0 : 1, 7);
	}

	public static ABSRBBtnGroupModel createSoilCountedRBGroupModel() {
		return options("optSoilCountMethod", 0, 3);
	}

	public static ABSRBBtnGroupModel createAllowReturnToStockRBGroup() {
		return options("optAllowReturnToStock", 0, 3);
	}

	public static ABSRBBtnGroupModel createRaggedItemActionsRBGroup() {
		return options("optRaggedItemAction", 0, 2);
	}
}
