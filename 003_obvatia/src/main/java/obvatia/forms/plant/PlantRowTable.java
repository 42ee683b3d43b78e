/*
 * Base grid for the lists that belong to one plant, parameterised by the PlantRow subclass it
 * shows. populate sets the parent plant and reads only that plant's rows. The data entry dialog
 * wraps a new instance of the row class in a fresh JPlantRow. Deletes go straight to the plant
 * manager by id and class.
 */
package obvatia.forms.plant;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantRow;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

/**
 * One of the lists of the plant shown in JPlant (code and description per row): its rows are
 * added, changed and deleted in JPlantRow, at once on the server.
 */
public abstract class PlantRowTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixes both the type read and deleted on the server and the class instantiated for new rows.
	 * That class needs a no-argument constructor reachable here, or adding a row throws
	 * IllegalStateException.
	 */
	private final Class<? extends PlantRow> rowClass;

	protected PlantRowTable(JPlant plantForm, String title, Class<? extends PlantRow> rowClass) {
		super(false, CFG_ADD | CFG_MODIFY | CFG_DELETE | CFG_REFRESH);
		this.rowClass = rowClass;
		setParentPresentationObject(plantForm);
		// Null titles skip setTitle, so the panel keeps its default title.
		if (title != null) {
			setTitle(title);
		}
	}

	/** Shows the rows of this plant. */
	public void populate(Plant plant) {
		setParentObject(plant);
		populate();
	}

	/** Shows the rows of the plant of the form; a plant not yet created has none. */
	public void populate() {
		// With no plant, or a plant whose id is 0 or below, the list is emptied without asking the
		// server.
		if (getParentObject() == null || getParentObject().getID() <= 0) {
			tableModel.populate(new ArrayList());
		} else {
			actionRefresh();
		}
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// The plant condition is ANDed onto the result of makeCopy, or onto new empty criteria.
		// For example, plant 7 adds PLANT_ID = 7. A parent plant must be set before this runs.
		SelectionCriteria sc = conditions != null ? (SelectionCriteria) conditions.makeCopy() : new SelectionCriteria();
		sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(getParentObject().getID()), SelectionCriteria.AND);
		return ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, rowClass);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, rowClass);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new JDataEntryDialog(getAccessLevel(), tableModel) {
			private static final long serialVersionUID = 1L;

			protected JABSPresentationObject createPresentationObject() {
				try {
					// Every new entry form gets a fresh row object, so no field values carry over
					// between additions.
					return new JPlantRow(rowClass.getDeclaredConstructor().newInstance());
				} catch (ReflectiveOperationException e) {
					// Reflection failures surface as IllegalStateException carrying the class
					// name.
					throw new IllegalStateException(rowClass.getName(), e);
				}
			}
		};
	}

	protected IABSTableModel initTableModel() {
		return new POCodeMLDescriptionTableModel(true);
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 300));
		return tcm;
	}
}
