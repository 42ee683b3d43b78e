/*
 * A static-only factory; every call builds a new GenericMultiReadInfoPanel, so each screen has its
 * own counters.
 */
package obvatia.scan.multiread.view.factory;

import obvatia.scan.multiread.view.infopanel.GenericMultiReadInfoPanel;

/** The info panel of a scanning screen type. */
public final class MultiReadInfoPanelFactory {
	private MultiReadInfoPanelFactory() {
	}

	public static GenericMultiReadInfoPanel getMultiReadInfoPanel(int screenType) {
		return new GenericMultiReadInfoPanel();
	}
}
