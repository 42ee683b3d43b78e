/*
 * Child persistence for a customer's special charges. It offers loading, storing and removing by
 * customer, lookups by charge code, and a check for special invoice line types. The store call
 * returns a list instead of nothing. Most methods take the customer ID first.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerSpecialCharge extends IPDPOChild<CustomerSpecialCharge> {

	/**
	 * Each loadAll overload appends one more flag to the previous one's parameters: taxes,
	 * per-weight only, invoice description, then prices.
	 */
	ArrayList loadAll(long customerID, boolean loadTaxes) throws ServerArchipelException;

	ArrayList loadAll(long customerID, boolean loadTaxes, boolean onlyPerWeight) throws ServerArchipelException;

	ArrayList loadAll(long customerID, boolean loadTaxes, boolean onlyPerWeight, boolean loadDescriptionForInvoice) throws ServerArchipelException;

	ArrayList loadAll(long customerID, boolean loadTaxes, boolean onlyPerWeight, boolean loadDescriptionForInvoice, boolean loadPrices) throws ServerArchipelException;

	void loadCustomerSpecialCharge(CustomerSpecialCharge customerSpecialCharge, boolean loadTaxes) throws ServerArchipelException;

	void removeRecordsAndConnectedCharges(long customerID, long specialChargeID) throws ServerArchipelException;

	boolean isCustomerSpecialCharge(long customerID, String code) throws ServerArchipelException;

	ArrayList storeCustomerSpecialCharge(long customerID, ArrayList specialCharges) throws ServerArchipelException;

	CustomerSpecialCharge getCustomerSpecialChargeMinMaxSpecificOrDefault(long customerID, String code) throws ServerArchipelException;

	boolean hasSpecialInvoiceLineType(long customerID, long specialChargeID) throws ServerArchipelException;

	void removeCustomerSpecialChargeForProcessing(long customerID, long generalPriceListID) throws ServerArchipelException;
}
