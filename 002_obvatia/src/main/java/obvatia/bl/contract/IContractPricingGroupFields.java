/*
 * Reads a field's label from the ContractFields_Res bundle under the key "Pricing." plus the field
 * name; field "F" gives "Pricing.F".
 */
package obvatia.bl.contract;

import obvatia.util.ABSResourceBundle;

/**
 * The fields of the pricing group of a contract product, with their labels.
 */
public interface IContractPricingGroupFields {

	static String getFieldLabel(String field) {
		return ABSResourceBundle.getBundle("ContractFields_Res").getString("Pricing." + field);
	}
}
