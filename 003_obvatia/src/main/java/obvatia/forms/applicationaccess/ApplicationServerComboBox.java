/*
 * Builds a combo box of every application server the server returns, read once at creation, with a
 * one-column table model that turns each server into its display text.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * Combo box of the application servers that run scheduled processes, shown as name:port.
 */
public class ApplicationServerComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	/** One column: the server's name and port. */
	private static class ApplicationServerTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 1;
		}

		public Object getValueAt(int row, int col) {
			ApplicationServer server = (ApplicationServer) getObjectAt(row);
			// An empty row gives no text; otherwise a server named A on port 5 shows as A:5.
			return server == null ? null : server.getServerName() + ":" + server.getServerPort();
		}
	}

	private ApplicationServerComboBox() {
		super(new ApplicationServerTableModel());
	}

	public static ApplicationServerComboBox createComboBox() {
		ApplicationServerComboBox cmb = new ApplicationServerComboBox();
		try {
			cmb.setDataArray(ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(new SelectionCriteria(), ApplicationServer.class));
		} catch (Exception ex) {
			// A failed read is reported and leaves the box empty instead of stopping the caller.
			ExceptionHandler.handle(ex);
		}
		return cmb;
	}
}
