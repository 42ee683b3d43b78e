/*
 * Top-level grid of all plants with add, modify, delete and refresh. Rows are read through the
 * application access manager and deleted through the plant manager. Editing happens in
 * PlantDialog, which wraps a JPlant form and loads the full plant by id before showing it.
 */
package obvatia.forms.plant;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.bl.plant.Plant;
import obvatia.models.plant.PlantTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The plants: add, change and delete them in their form, JPlant.
 */
public class PlantTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/** The form of one plant. */
	public static class PlantDialog extends JDataEntryDialog {

		private static final long serialVersionUID = 1L;

		public PlantDialog(int accessLevel, IABSTableModel tableModel) throws Exception {
			super(accessLevel, tableModel);
		}

		protected JABSPresentationObject createPresentationObject() {
			// The form gets this dialog as its constructor argument.
			return new JPlant(this);
		}

		/** The grid's row lacks the plant's details and logo: the plant is loaded (JPlant.load). */
		protected void updatePresentationObject(int modelIndex) throws Exception {
			// The model index is turned into the row's id, so the form works on the loaded object
			// instead of the grid's row object.
			absPresentationObject.actionLoad(tableModel.getRowID(modelIndex));
		}
	}

	public PlantTable() {
		super(true, CFG_ADD | CFG_MODIFY | CFG_DELETE | CFG_REFRESH);
		setTitle(ABSResourceBundle.getBundle("Plant_Res").getString("titlePlants"));
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Null criteria fetch every plant.
		return ProxyAppServer.getInstance().getApplicationAccessMgr()
				.genericGetAll(conditions != null ? conditions : new SelectionCriteria(), Plant.class);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, Plant.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new PlantDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new PlantTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Three model columns with preferred widths of 80, 250 and 50; PlantTableModel supplies
		// their contents.
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 250));
		tcm.addColumn(new TableColumn(2, 50));
		return tcm;
	}
}
