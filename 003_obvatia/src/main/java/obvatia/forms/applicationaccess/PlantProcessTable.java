/*
 * Lists the scheduled processes of the plant that belongs to the current business unit, which
 * becomes the grid's parent object when the panel is made. Each refresh reads that plant's
 * PlantProcess rows, then every Process, and puts the full Process object on each row so its
 * description can be shown. New and changed rows are edited in PlantProcessDialog, whose
 * JPlantProcess form gets the same plant; deletes go to the server by id.
 */
package obvatia.forms.applicationaccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.Process;
import obvatia.bl.plant.Plant;
import obvatia.models.applicationaccess.PlantProcessTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The scheduled processes of the current business unit's plant: add, change, delete and start
 * them in their form, JPlantProcess.
 */
public class PlantProcessTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Resource keys of the headers, in model column order; getValueAt's switch uses the same
	 * indexes.
	 */
	private static final String[] COLUMNS = { "colProcess", "colFrequency", "colStartTime", "colScheduled", "colLastRun",
			"colStatus", "colActive" };

	/** A plant process per row. */
	private static class ProcessesTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;

		private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("PlantProcess_Res");
		/**
		 * Turn frequency and status codes into their display text for columns 1 and 5.
		 */
		private final ABSRBBtnGroupModel frequencies = PlantProcessTableModel.createFrequencyComboModel();
		private final ABSRBBtnGroupModel states = PlantProcessTableModel.createStatusRBGroup();

		public int getColumnCount() {
			return COLUMNS.length;
		}

		public String getColumnName(int col) {
			return res.getString(COLUMNS[col]);
		}

		public Object getValueAt(int row, int col) {
			PlantProcess p = (PlantProcess) getObjectAt(row);
			switch (col) {
			case 0:
				// A row with no process shows an empty cell instead of failing.
				return p.getProcess() == null ? null : p.getProcess().getDescription();
			case 1:
				return frequencies.getOptionText(p.getFrequency());
			case 2:
				return p.getStartTime();
			case 3:
				return p.getScheduledDateTime();
			case 4:
				return p.getLastRun();
			case 5:
				return states.getOptionText(p.getStatus());
			default:
				// Column 6: whether the process is active.
				return Boolean.valueOf(p.isActive());
			}
		}
	}

	/** The form of one plant process, for the plant of the grid. */
	public class PlantProcessDialog extends JDataEntryDialog {

		private static final long serialVersionUID = 1L;

		public PlantProcessDialog(int accessLevel, IABSTableModel tableModel) throws Exception {
			super(accessLevel, tableModel);
		}

		/**
		 * Each form made here gets the grid's plant as its parent; the dialog is an inner class so
		 * it can reach PlantProcessTable.this.
		 */
		protected JABSPresentationObject createPresentationObject() {
			JPlantProcess form = new JPlantProcess();
			form.setParentObject(PlantProcessTable.this.getParentObject());
			return form;
		}
	}

	public PlantProcessTable() {
		super(true, CFG_ADD | CFG_MODIFY | CFG_DELETE | CFG_REFRESH);
		// The parent is set before the title because the title reads the plant's code from it.
		setParentObject(ABSSettings.getCurrentBusinessUnit().getPlant());
		setTitle(ABSResourceBundle.getBundle("PlantProcess_Res").getString("titleProcesses") + " "
				+ ((Plant) getParentObject()).getCode());
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// The PLANT_ID condition is added to makeCopy's result, or to a new criteria when none is
		// given, so only this plant's rows come back.
		SelectionCriteria sc = conditions != null ? (SelectionCriteria) conditions.makeCopy() : new SelectionCriteria();
		sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(getParentObject().getID()), SelectionCriteria.AND);
		ArrayList plantProcesses = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, PlantProcess.class);
		// the rows name their process by its id: the processes are read once for their names
		Map<Long, Process> processes = new HashMap<Long, Process>();
		// Unfiltered: every process the server has, keyed by id.
		for (Object o : ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(new SelectionCriteria(), Process.class)) {
			processes.put(Long.valueOf(((Process) o).getID()), (Process) o);
		}
		for (Object o : plantProcesses) {
			PlantProcess p = (PlantProcess) o;
			// Rows with no process, or whose process id is not among those read, keep the object
			// they came with.
			if (p.getProcess() != null && processes.containsKey(Long.valueOf(p.getProcess().getID()))) {
				p.setProcess(processes.get(Long.valueOf(p.getProcess().getID())));
			}
		}
		return plantProcesses;
	}

	public void deleteRecord(long id) throws Exception {
		// Deletes through the dedicated deletePlantProcess call rather than a generic one.
		ProxyAppServer.getInstance().getApplicationAccessMgr().deletePlantProcess(id);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new PlantProcessDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new ProcessesTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// Widths for the seven model columns, shown in model order: process 220, frequency 160,
		// start time 70, scheduled and last run 130 each, status 150, active 50.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 220));
		tcm.addColumn(new TableColumn(1, 160));
		tcm.addColumn(new TableColumn(2, 70));
		tcm.addColumn(new TableColumn(3, 130));
		tcm.addColumn(new TableColumn(4, 130));
		tcm.addColumn(new TableColumn(5, 150));
		tcm.addColumn(new TableColumn(6, 50));
		return tcm;
	}
}
