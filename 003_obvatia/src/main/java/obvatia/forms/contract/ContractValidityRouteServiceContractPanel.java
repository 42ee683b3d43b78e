/*
 * Validity panel that differs from ContractValidityPanel only in where its combo data comes from.
 * initialize asks the contract manager for the contract screen's fixed combo information and
 * passes it to the inherited initialize.
 */
package obvatia.forms.contract;

import java.awt.LayoutManager;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ExceptionHandler;

/**
 * The validity tab of a route-service contract (category 4): the same dates, duration and renewal as
 * any contract's validity tab, shown in its own card of the contract screen.
 */
public class ContractValidityRouteServiceContractPanel extends ContractValidityPanel {

	private static final long serialVersionUID = 1L;

	public ContractValidityRouteServiceContractPanel(LayoutManager layout, JABSPresentationObject parentPresentationObject) {
		super(layout, parentPresentationObject);
	}

	/** Builds the tab's fields with the fixed lists of the contract screen, read from the server. */
	protected void initialize() {
		try {
			initialize(ProxyAppServer.getInstance().getContractMgr().getFixedInfoForCombosInContractScreen());
		} catch (Exception ex) {
			// A failed read goes to ExceptionHandler, and the inherited initialize is not called,
			// so the fields are not built from that data.
			ExceptionHandler.handle(ex);
		}
	}
}
