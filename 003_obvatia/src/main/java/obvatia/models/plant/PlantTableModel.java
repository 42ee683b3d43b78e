/*
 * Shows plants, each row a Plant, with headers from the Plant_Res bundle, and asks the application
 * server whether any listed plant has the scrutiny module.
 */
package obvatia.models.plant;

import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * A plant per row: its code, its name and whether it is active.
 */
public class PlantTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "colCode", "colName", "colActive" };

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Object getValueAt(int row, int col) {
		Plant p = (Plant) getObjectAt(row);
		switch (col) {
		case 0:
			return p.getCode();
		case 1:
			return p.getName();
		default:
			// Column 2 and any higher index show the active flag.
			return Boolean.valueOf(p.isActive());
		}
	}

	/** Whether one of the plants of the grid has the scrutiny module. */
	public boolean existsScrutinyModule() {
		for (int row = 0; row < getRowCount(); row++) {
			try {
				// One server call per row, stopping at the first plant that has the module.
				if (ProxyAppServer.getInstance().hasModule(((Plant) getObjectAt(row)).getCode(), "SCRUTINY")) {
					return true;
				}
			} catch (Exception e) {
				// A failing call is logged and counts as no module, so the loop goes on to the
				// next plant.
				ExceptionHandler.handleWithLogOnly(e, "");
			}
		}
		return false;
	}
}
