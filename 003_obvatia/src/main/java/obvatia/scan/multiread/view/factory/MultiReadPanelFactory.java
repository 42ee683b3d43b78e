/*
 * Constructing the factory installs the ConfigurationManager in the static ConfigurationFactory.
 * It therefore has to be created before any panel is requested, and a second factory replaces the
 * configuration for everyone. getMultiReadPanel picks the shipment panel for type 15;
 * getContinuousMultiReadPanel picks by STACK_CHECK_SCREEN.
 */
package obvatia.scan.multiread.view.factory;

import obvatia.scan.multiread.MultiReadTagContainerFactory;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.configuration.ConfigurationManager;
import obvatia.scan.multiread.view.AllowConfirmMultiReadPanel;
import obvatia.scan.multiread.view.AllowConfirmMultiReadShipmentMultiReadPanel;
import obvatia.scan.multiread.view.ContinuousInscanReadingMultiReadPanel;
import obvatia.scan.multiread.view.ContinuousStackCheckReadingMultiReadPanel;
import obvatia.scan.multiread.view.GeneralMultiReadPanel;

/**
 * The scanning panel of a screen type, its devices found through the given configuration: the
 * shipment screen (15) can also print or process the delivery notes, the others allow or confirm; the screens that
 * read all the time have panels of their own.
 */
public class MultiReadPanelFactory {

	public MultiReadPanelFactory(ConfigurationManager configurationManager) {
		ConfigurationFactory.setConfigurationManager(configurationManager);
	}

	public GeneralMultiReadPanel getMultiReadPanel(int screenType) {
		// Every other number, including ones no screen uses, gets AllowConfirmMultiReadPanel; no
		// error is raised for an unexpected type.
		if (screenType == 15)
			return new AllowConfirmMultiReadShipmentMultiReadPanel(screenType);
		return new AllowConfirmMultiReadPanel(screenType);
	}

	/** The panel of a screen that reads all the time: the stack check's, else the continuous inscan's. */
	public GeneralMultiReadPanel getContinuousMultiReadPanel(int screenType) {
		if (screenType == MultiReadTagContainerFactory.STACK_CHECK_SCREEN)
			return new ContinuousStackCheckReadingMultiReadPanel(screenType);
		// Every type that is not the stack check falls through to the continuous inscan panel.
		return new ContinuousInscanReadingMultiReadPanel(screenType);
	}
}
