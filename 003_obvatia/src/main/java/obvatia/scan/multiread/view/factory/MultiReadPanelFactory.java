package obvatia.scan.multiread.view.factory;

import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.configuration.ConfigurationManager;
import obvatia.scan.multiread.view.AllowConfirmMultiReadPanel;
import obvatia.scan.multiread.view.AllowConfirmMultiReadShipmentMultiReadPanel;
import obvatia.scan.multiread.view.GeneralMultiReadPanel;

/**
 * The scanning panel of a screen type, its devices found through the given configuration: the
 * shipment screen (15) can also print or process the delivery notes, the others allow or confirm.
 */
public class MultiReadPanelFactory {

	public MultiReadPanelFactory(ConfigurationManager configurationManager) {
		ConfigurationFactory.setConfigurationManager(configurationManager);
	}

	public GeneralMultiReadPanel getMultiReadPanel(int screenType) {
		if (screenType == 15)
			return new AllowConfirmMultiReadShipmentMultiReadPanel(screenType);
		return new AllowConfirmMultiReadPanel(screenType);
	}
}
