/*
 * Returns a new ProcessScanInfoStackCheckPanel for the stack check type and a new
 * GenericProcessScanInfoPanel for every other type; each call builds a fresh panel.
 */
package obvatia.scan.multiread.view.factory;

import obvatia.scan.multiread.MultiReadTagContainerFactory;
import obvatia.scan.multiread.view.processinfopanel.ProcessScanInfoStackCheckPanel;
import obvatia.scan.multiread.view.processinfopanel.GenericProcessScanInfoPanel;

/** The validation panel of a scanning screen type. */
public final class ProcessScanInfoPanelFactory {
	private ProcessScanInfoPanelFactory() {
	}

	public static GenericProcessScanInfoPanel getProcessScanInfoPanel(int screenType) {
		if (screenType == MultiReadTagContainerFactory.STACK_CHECK_SCREEN)
			return new ProcessScanInfoStackCheckPanel();
		return new GenericProcessScanInfoPanel();
	}
}
