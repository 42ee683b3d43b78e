/*
 * Builds the resource key "BgProtection." plus the field name and reads it from the
 * ContractFields_Res bundle; field "F" gives key "BgProtection.F".
 */
package obvatia.bl.contract;

import obvatia.util.ABSResourceBundle;

/**
 * The fields of the budget-protection group of a contract product, with their labels.
 */
public interface IContractBgProtectionGroupFields {

	static String getFieldLabel(String field) {
		return ABSResourceBundle.getBundle("ContractFields_Res").getString("BgProtection." + field);
	}
}
