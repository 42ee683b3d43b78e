package obvatia.scan.multiread.view.factory;

import obvatia.scan.multiread.view.processinfopanel.GenericProcessScanInfoPanel;

/** The validation panel of a scanning screen type. */
public final class ProcessScanInfoPanelFactory {
	private ProcessScanInfoPanelFactory() {
	}

	public static GenericProcessScanInfoPanel getProcessScanInfoPanel(int screenType) {
		return new GenericProcessScanInfoPanel();
	}
}
