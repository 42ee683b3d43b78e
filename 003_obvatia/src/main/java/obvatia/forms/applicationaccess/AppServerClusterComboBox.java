/*
 * Builds a combo box listing every application server cluster that the server returns, read once
 * when the box is made with an unfiltered SelectionCriteria.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * Combo box of the clusters of application servers that run scheduled processes.
 */
public class AppServerClusterComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private AppServerClusterComboBox() {
		super(new POCodeMLDescriptionTableModel(true));
	}

	public static AppServerClusterComboBox createComboBox() {
		AppServerClusterComboBox cmb = new AppServerClusterComboBox();
		try {
			cmb.setDataArray(ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(new SelectionCriteria(), AppServerCluster.class));
		} catch (Exception ex) {
			// When the read fails, the error goes to ExceptionHandler and the box is still
			// returned, only empty.
			ExceptionHandler.handle(ex);
		}
		return cmb;
	}
}
