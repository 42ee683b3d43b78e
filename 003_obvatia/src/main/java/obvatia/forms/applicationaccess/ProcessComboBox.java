/*
 * Builds a combo box of every process the server returns, read when the box is made and again on
 * each refresh or setPlant.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Process;
import obvatia.bl.plant.Plant;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * Combo box of the processes that a plant can schedule (every process of the server).
 */
public class ProcessComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private ProcessComboBox() {
		super(new POCodeMLDescriptionTableModel(false));
	}

	public static ProcessComboBox createComboBox() {
		ProcessComboBox cmb = new ProcessComboBox();
		cmb.refresh();
		return cmb;
	}

	/**
	 * The plant whose process is chosen: the list is read again for it (every process of the
	 * server can run for any plant), the chosen process stays.
	 */
	public void setPlant(Plant plant) {
		// The selection is taken before the reload and put back after it, since refresh refills
		// the list.
		Object selected = getSelectedItem();
		refresh();
		setSelectedItem(selected);
	}

	/** Reads the processes from the server. */
	public void refresh() {
		try {
			setDataArray(ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(new SelectionCriteria(), Process.class));
		} catch (Exception ex) {
			// A failed read is only reported; the caller goes on.
			ExceptionHandler.handle(ex);
		}
	}
}
