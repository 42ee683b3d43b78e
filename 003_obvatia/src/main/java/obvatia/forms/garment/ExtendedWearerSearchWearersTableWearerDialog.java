/*
 * Opens WearerDialog from a row of the extended search. The row holds only an
 * ExtendedWearerSearch, so the full wearer is fetched from the garment manager by the row's wearer
 * ID and set as the screen's current object.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ExtendedWearerSearch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.IABSTableModel;

/** The wearer's dialog of the extended search: a row of the search opens the wearer it names. */
class ExtendedWearerSearchWearersTableWearerDialog extends WearerDialog {

	private static final long serialVersionUID = 1L;

	ExtendedWearerSearchWearersTableWearerDialog(ExtendedWearerSearchWearersTable table, int accessLevel, IABSTableModel tableModel) throws Exception {
		super(accessLevel, tableModel);
	}

	protected void updatePresentationObject(int modelIndex) throws Exception {
		ExtendedWearerSearch row = (ExtendedWearerSearch) tableModel.getObjectAt(modelIndex);
		// The wearer is read from the server each time the dialog is opened for a row, not taken
		// from the search row.
		absPresentationObject.setCurrentObject(ProxyAppServer.getInstance().getGarmentMgr().getAllWearerInfo(row.getWearerID().longValue()));
	}
}
