/*
 * Holds a single instance that answers, on every call, whether departments may be added by hand.
 * It asks the server each time for the ERPINTEGRATION module of the current business unit's plant
 * and for the integer ERPCUSTOMERINTEGRATION setting; nothing is cached.
 */
package obvatia.forms.customer;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ExceptionHandler;

/**
 * The ERP integration as the customer screens see it: whether the plant has the ERPINTEGRATION
 * module, and the ERPCUSTOMERINTEGRATION setting (1: customer master data may still be entered
 * here). Without the module, or with the setting at 1, departments may be added by hand.
 */
public final class ErpSettings {

	private static final ErpSettings INSTANCE = new ErpSettings();

	private ErpSettings() {
	}

	public static ErpSettings getInstance() {
		return INSTANCE;
	}

	public boolean hasErpIntegrationModule() {
		try {
			return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ERPINTEGRATION");
		} catch (Exception ex) {
			// A failed module check is only logged and counts as "no module", which makes
			// isAllowingAdd return true.
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module ERPINTEGRATION");
			return false;
		}
	}

	public int getErpCustomerIntegrationSysSetting() {
		return ProxyAppServer.getInstance().getIntegerSettingValue("ERPCUSTOMERINTEGRATION");
	}

	public boolean isAllowingAdd() {
		// The setting is read only when the module is present; with the module present and the
		// setting at 0, adding is not allowed.
		return !hasErpIntegrationModule() || getErpCustomerIntegrationSysSetting() == 1;
	}
}
