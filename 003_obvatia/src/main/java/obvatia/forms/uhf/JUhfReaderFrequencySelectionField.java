/*
 * Shows a reader's frequency choice as one line of text and edits it through an inner dialog that
 * moves frequencies between an available table and a selected table. One shared list,
 * selectedFrequencies, holds every frequency, and each one's active flag marks it as selected. The
 * dialog reads that list to fill both tables and writes the table contents back through
 * syncSelections after each move. The radio group built in createHeaderPanel holds the mode: value
 * 1 shows the automatic text, and value 2 enables manual selection. refreshText and the mode
 * accessors read that group, so the header panel must exist before they run.
 */
package obvatia.forms.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.uhf.UhfReaderFrequency;
import obvatia.models.uhf.UhfReaderConfigurationTableModel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("serial")
public class JUhfReaderFrequencySelectionField extends JABSExternalField {

	 private  transient ABSResourceBundle configRes = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");
	 private  transient ABSResourceBundle buttonsRes = ABSResourceBundle.getBundle("Buttons_Res");
	
		
	/**
	 * Holds active and inactive frequencies together. The setter stores the caller's list as is,
	 * so clearSelection and syncSelections change that same list in place.
	 */
	private ArrayList<UhfReaderFrequency> selectedFrequencies;
	/**
	 * Last mode saved by saveSelectedItems. actionCancel puts the radio group back to this value,
	 * while getFrquencyAutoSet reads the live radio group instead.
	 */
	private int frquencyAutoSet;
	private JABSPresentationObject parentPres;
	private ABSRBBtnGroup rbFrquencyAutoSet;
	/**
	 * In add mode, initialSettings uses this as the dialog's starting collection instead of
	 * selectedFrequencies.
	 */
	private ArrayList dataInitialAvailable; 
 
	
	public JUhfReaderFrequencySelectionField(JABSPresentationObject parentPres) {
		super();
		this.parentPres = parentPres;
		setDialog(new AvailableReaderFrequenciesDialog(parentPres));
		this.selectedFrequencies = new ArrayList<UhfReaderFrequency>();
	}

	public ArrayList<UhfReaderFrequency> getSelectedFrequencies() {
		return selectedFrequencies;
	}

	public void setSelectedFrequencies(ArrayList<UhfReaderFrequency> selectedFrequencies) {
		this.selectedFrequencies = selectedFrequencies;
		refreshText();
	}
	
	public void clearSelection(){
		setText(null);
		if(selectedFrequencies!=null)
			selectedFrequencies.clear();
		
	}

	/**
	 * The cast means the dialog must still be the AvailableReaderFrequenciesDialog set in the
	 * constructor.
	 */
	public void openDialog(){
		if (dialog == null){
			JOptionPane.showMessageDialog(this,  "No dialog defined","Error",JOptionPane.ERROR_MESSAGE);
            return;
		}
		dialog.setLocationRelativeTo(this);
		actionBeforeSettingVisible();
		((AvailableReaderFrequenciesDialog)dialog).actionOpen(0, null, (JABSPresentationObjectGeneric)parentPres);
	}

	public synchronized void closeDialog(){
		super.closeDialog();
		refreshText();
	}
	

	
	
	
	/**
	 * Only active entries count. With two active it shows the multiple text, and with one (channel
	 * 3, frequency 900) it shows "3 | 900". With none active the text is cleared, but the tooltip
	 * is still built from the whole list.
	 */
	public void refreshText(){
	
		if(getFrquencyAutoSet() == 1){
			this.setText(configRes.getString("txtAutomatic_Text"));
			setToolTipText(null);
			return;
		}
		
		if(this.selectedFrequencies==null){
			this.setText(null);
			setToolTipText(null);
			return;
		}
		int sizeActive = 0;
		int sizeInactive = 0;
		
		UhfReaderFrequency currentUhfReaderFrequency = null;
		for (Iterator<UhfReaderFrequency> iterator = this.selectedFrequencies.iterator(); iterator
				.hasNext();) {
			UhfReaderFrequency obj = iterator.next();
			if(obj.isActive()){
				sizeActive++;
				currentUhfReaderFrequency = obj;
			}
			else
				sizeInactive++;
		}
		int size = sizeActive;
		
		
		if(size>1)
			setText(configRes.getString("txtMultiple_Text"));
		else if(size == 1){
			UhfReaderFrequency freq = currentUhfReaderFrequency;
			setText(freq.getChannelIndex()+" | "+freq.getFrequency());
		
		}
		else if(size == 0)
			this.setText(null);
		
		String tooltip = UhfReaderConfigurationTable.buildToolTipForFrequencies(selectedFrequencies, false);
		setToolTipText(tooltip);
		
		
		
	}
	
	/**
	 * Updates the radio group before refreshText, because refreshText reads the mode from the
	 * group and not from the field.
	 */
	public void setFrquencyAutoSet(int frquencyAutoSet) {
		this.frquencyAutoSet = frquencyAutoSet;
		this.rbFrquencyAutoSet.setSelectedValue(frquencyAutoSet);
		
		refreshText();
	
	}

	public int getFrquencyAutoSet() {
		
		
		return rbFrquencyAutoSet.getSelectedValue();
	}

	public void setInitialCollectionAvailable(ArrayList data){
		this.dataInitialAvailable = data;
	}
	
	public class AvailableReaderFrequenciesDialog extends JABSAvailableOptions {
		private  JABSPresentationObject parentPres;
		
		private boolean temporaryAllowSelection = false;
		private ArrayList<UhfReaderFrequency> savedFrequencies;
		private ArrayList<Boolean> savedActive;

		/**
		 * Saves the list order and each active flag separately. syncSelections later changes the
		 * flags on these same objects, so copying the list alone could not undo a move.
		 */
		private void keepSelections() {
			savedFrequencies = null;
			savedActive = null;
			if (selectedFrequencies == null)
				return;
			savedFrequencies = new ArrayList<UhfReaderFrequency>(selectedFrequencies);
			savedActive = new ArrayList<Boolean>();
			for (UhfReaderFrequency freq : savedFrequencies)
				savedActive.add(freq.isActive());
		}

		/**
		 * Sets the saved active flags back on the same objects, which undoes every move made since
		 * initialSettings.
		 */
		private void restoreSelections() {
			if (savedFrequencies == null || selectedFrequencies == null)
				return;
			selectedFrequencies.clear();
			selectedFrequencies.addAll(savedFrequencies);
			for (int i = 0; i < savedFrequencies.size(); i++)
				savedFrequencies.get(i).setActive(savedActive.get(i));
		}

		AvailableReaderFrequenciesDialog(JABSPresentationObject parentPres ) {
			
			super(0, null);
			this.parentPres = parentPres;
			setTitleForm(configRes.getString("titleSelectFrequency_Text"));
			setTitleAvailable(configRes.getString("titleAvailableFrequencies_Text"));
			setTitleSelected(configRes.getString("titleSelectedFrequencies_Text"));
			
			
		}

		
		
		/**
		 * Returns the whole list, inactive entries included, not only the available ones.
		 */
		public ArrayList getInitialCollectionAvailable() {
			
			return selectedFrequencies;
		}
		
		/**
		 * The available table's rows are the inactive entries, and getCollectionSelected returns
		 * the active ones.
		 */
		public ArrayList getCollectionAvailable() {
			ArrayList<UhfReaderFrequency> data = new ArrayList<UhfReaderFrequency> (); 
			if(selectedFrequencies == null)
				return data;
			for (	 Iterator<UhfReaderFrequency> iterator = selectedFrequencies.iterator(); iterator
						.hasNext();) {
							UhfReaderFrequency obj = iterator.next();
							if(!obj.isActive())
								data.add(obj);	
					
			}  
				
			return data;
		}
		private boolean containsUhfReaderFrequency(ArrayList collectionSelected, UhfReaderFrequency po){
			
			if(collectionSelected == null || collectionSelected.size() ==0 )
				return false;
			
			for (Iterator iterator = collectionSelected.iterator(); iterator
					.hasNext();) {
				UhfReaderFrequency poSel = (UhfReaderFrequency) iterator
						.next();
				if(po.getID()<=0){
					if ( (po.getChannelIndex() == poSel.getChannelIndex()) && 
							(po.getFrequency() == poSel.getFrequency()) &&
							 (po.getHopTableId() == poSel.getHopTableId())) {
						return true;
					}
				}
				else {
					if(poSel.getID() == po.getID())
						return true;
				}
			}
			return false;
		}
		
		
		public ArrayList<UhfReaderFrequency> getCollectionSelected() {
			ArrayList<UhfReaderFrequency> data = new ArrayList<UhfReaderFrequency> (); 
			if(selectedFrequencies == null)
				return data;
			for (	 Iterator<UhfReaderFrequency> iterator = selectedFrequencies.iterator(); iterator
						.hasNext();) {
							UhfReaderFrequency obj = iterator.next();
							if(obj.isActive())
								data.add(obj);						
							
		}  
			return data;
		}

		protected TableColumnModel initTableColumnModel() {

			TableColumnModel tcm = new DefaultTableColumnModel();
			tcm.addColumn(new TableColumn(0, 60));
			tcm.addColumn(new TableColumn(1, 110));
			return tcm;
		}
		protected IABSTableModel initTableModel() {
			
			return new JABSAvailableOptions.DefaultAvailableTableModel(this) {
				
			
				public Object getValueAt(int row, int col) {
					UhfReaderFrequency freq = (UhfReaderFrequency) getObjectAt(row);
					
					switch (col) {
					case 0: return freq.getChannelIndex();
					case 1: return freq.getFrequency();
					}
					return null;
				}
				
				public String getColumnName(int col) {
					switch (col) {
					case 0: return configRes.getString("colIndex");
					case 1: return configRes.getString("colFrequency");
					
					}
					return null;
				}
				public Class getColumnClass( int col ) {
					return Integer.class;
				}
			 };
		}
		
		public void initialSettings() {
			getContentPane().validate();
			// Add mode, or mode 6, starts from the collection set by
			// setInitialCollectionAvailable; any other mode starts from selectedFrequencies.
			if(parentPres!=null && (parentPres.getMode() == JABSPresentationObjectGeneric.MODE_ADD || parentPres.getMode() == 6)){
				ArrayList data = dataInitialAvailable;
			
				initialCollectionAvailable = new ArrayList();
				if( data!= null && data.size()>0)
					for (Iterator iterator = data.iterator(); iterator
						.hasNext();) {
						Object object = iterator.next();
						initialCollectionAvailable.add(object);
				}
				initialCollectionAvailable = dataInitialAvailable;
			}
			else	
				initialCollectionAvailable = getInitialCollectionAvailable();
			// Takes the snapshot before the tables are filled, so a later cancel can return to the
			// state the dialog opened with.
			keepSelections();
			populateSelected();
			populateAvailable();
			// Selects the first row of the available table when it has one.
			if (table.getRowCount() > 0)
				table.setRowSelectionInterval(0, 0);
			table.requestFocus();
			refreshArrowToolbar();
		}

		/**
		 * Keeps the changes only if the user answers yes and validation passes. Read-only access,
		 * no changes or a "no" answer all return true without saving.
		 */
		protected synchronized boolean canChangeRecord() {
			if (getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_READ_ONLY)
				return true;
			if (isSomethingChanged()) {
				if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, buttonsRes.getString("msgYou_made_some_changes"),
						buttonsRes.getString("msgConfirmation"),
						JOptionPane.YES_NO_OPTION))
					return true;
				else {
					return saveSelectedItems();
				}
			} else
				return true;
		}



		/**
		 * When the user declines, the radio group goes back to the saved mode. prevFreqAutoSet is
		 * set to -1 so that frquencyAutoSetChanged does not return early and runs its select-all
		 * or deselect-all. restoreSelections then overwrites that result with the snapshot, and
		 * the second setFrquencyAutoSet refreshes the field text.
		 */
		public void actionCancel() {
			try {
				if (!isVisible())
					return;
				if (getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_READ_ONLY)
					return;

				if (!isSomethingChanged())
					super.actionCancel();
				else {

					int answer = JOptionPane.showConfirmDialog(this, buttonsRes.getString("msgYou_made_some_changes"),
							buttonsRes.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION);
					if (answer != JOptionPane.YES_OPTION) {
						setFrquencyAutoSet(frquencyAutoSet);
						prevFreqAutoSet = -1;
						frquencyAutoSetChanged();
						restoreSelections();
						setFrquencyAutoSet(frquencyAutoSet);
						setVisible(false);
					}
					else{
						saveSelectedItems();
					
					}

				}
			} catch (Exception e) {
				
				ExceptionHandler.handle(e);
			}
		}
	

		/**
		 * Order matters here: validate first, then write the tables back to the list and record
		 * the mode. closeDialog comes last, so refreshText sees the saved state.
		 */
		protected boolean saveSelectedItems(){
			
			if (!validateSelectedValues())
				return false;

			setSomethingChanged(false);
			
			syncSelections();
			 frquencyAutoSet =	rbFrquencyAutoSet.getSelectedValue();
			
			parentPres.setSomethingChanged(true);
			
			JUhfReaderFrequencySelectionField.this.closeDialog();
			
			return true;
		}
		 /**
		  * Rebuilds the shared list with the selected table's rows first, marked active, then the
		  * available rows, marked inactive. This keeps the active flags in step with the tables
		  * after each move.
		  */
		 private void syncSelections(){
			 ArrayList<UhfReaderFrequency> dataActive = new ArrayList<UhfReaderFrequency>();
			 for (Iterator<UhfReaderFrequency> iterator = ((ArrayList<UhfReaderFrequency>)model1.getDataArray()).iterator(); iterator
						.hasNext();) {
							UhfReaderFrequency po = selectedObject2TableObject(iterator.next());
							po.setActive(true);
							dataActive.add(po);
					
					}  
			 ArrayList<UhfReaderFrequency> dataInactive = new ArrayList<UhfReaderFrequency>();
			 for (Iterator<UhfReaderFrequency> iterator = ((ArrayList<UhfReaderFrequency>)model.getDataArray()).iterator(); iterator
						.hasNext();) {
							UhfReaderFrequency po = selectedObject2TableObject(iterator.next());
							po.setActive(false);
							dataInactive.add(po);
					
					}  
				 selectedFrequencies.clear();
				 selectedFrequencies.addAll(dataActive);
				 selectedFrequencies.addAll(dataInactive);
		 }
		 

		public void fillHeaderPanelControls() {
			
			return;
			 
			
		}
		@Override
		public UhfReaderFrequency selectedObject2TableObject(PersistentObject po) {
			return (UhfReaderFrequency)po;
		}
		protected void createHeaderPanel() {

			ABSGridBagPanel panel = new ABSGridBagPanel();
			headerPanel = new JPanel();
			
			
			// Changing the mode goes through frquencyAutoSetChanged, which may move every row from
			// one table to the other.
			rbFrquencyAutoSet = new UhfReaderConfigurationTableModel.FrequencyAutoSetRBBtnGroup().createABSRBBtnGroup();
			rbFrquencyAutoSet.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					frquencyAutoSetChanged();		
				}
				
			});
			
			
			int idx = 1;
			 
			panel.addComponent(rbFrquencyAutoSet.getRBButton(1), idx++,  1, 3, 1);
			panel.addComponent(rbFrquencyAutoSet.getRBButton(2), idx++,  2,3, 1);
		
			
			
			headerPanel.setLayout(new BorderLayout());
			headerPanel.add(panel, BorderLayout.WEST);
			
		}
		private int prevFreqAutoSet;
		/**
		 * Each change marks the dialog as edited, even when the mode is unchanged. Only a new
		 * value runs select-all (mode 2) or deselect-all (any other mode). temporaryAllowSelection
		 * is set around that call so the mode checks below let it through.
		 */
		private void frquencyAutoSetChanged(){
			refreshArrowToolbar();
			int opt = rbFrquencyAutoSet.getSelectedValue();
			refreshArrowToolbar();
			setSomethingChanged(true);
			if(prevFreqAutoSet==opt)
				return;
			prevFreqAutoSet = opt;
			temporaryAllowSelection = true;
			
			// manual mode selects every frequency, any other mode clears the selection
			if(opt == 2)
				selectAllAction.actionPerformed(null);
			else
				deselectAllAction.actionPerformed(null);
			temporaryAllowSelection = false;
		
		}
		/**
		 * The arrows are enabled only with full access, in mode 2, and when the source table has
		 * rows. The single-row arrows also need a row to be selected.
		 */
		@Override
		public void refreshArrowToolbar() {
			
			if (arrowToolBar == null)
				return;
			int opt = rbFrquencyAutoSet.getSelectedValue();
			boolean btnEnable = opt == 2; 
			
			if (getAccessLevel() != JABSPresentationObjectGeneric.ACCESS_FULL) {
				btnSelectAll.setEnabled(false);
				btnSelectOne.setEnabled(false);
				btnDeselectAll.setEnabled(false);
				btnDeselectOne.setEnabled(false);
			}
			else {
				btnSelectAll.setEnabled(btnEnable && model.getRowCount() > 0);
				btnSelectOne.setEnabled(btnEnable && model.getRowCount() > 0 && table.getSelectedRow() >= 0); 
				btnDeselectAll.setEnabled(btnEnable && model1.getRowCount() > 0);
				btnDeselectOne.setEnabled(btnEnable && model1.getRowCount() > 0 && table1.getSelectedRow() >= 0);
			}
		}
		

		
		/**
		 * This check and the two below share one rule: moves are allowed in mode 2, or while
		 * frquencyAutoSetChanged is running.
		 */
		protected boolean isOkToSelectAll() {
			if(temporaryAllowSelection)
				return true;
			int opt = rbFrquencyAutoSet.getSelectedValue();
			return opt == 2;
		}
		
		protected boolean isOkToSelect(PersistentObject obj) {
			if(temporaryAllowSelection)
				return true;
			int opt = rbFrquencyAutoSet.getSelectedValue();
			return opt == 2;
		}
		
		@Override
		protected boolean actionsBeforeDeselect(PersistentObject po) {
			
			if(temporaryAllowSelection)
				return true;
			int opt = rbFrquencyAutoSet.getSelectedValue();
			return opt == 2;
		}
		
		/**
		 * Mode 2 needs at least one selected frequency. Other modes may save an empty selection.
		 */
		public boolean validateSelectedValues(){
			
			if(!super.validateSelectedValues())
				return false;
			//-- FrquencyAutoSet -- manual
			
			int opt = rbFrquencyAutoSet.getSelectedValue();
			           
			if(opt == 2  && (model1.getDataArray() == null ||  model1.getDataArray().size() == 0)){
					
					table1.requestFocus();
					JOptionPane.showMessageDialog(this, configRes.getString("msgFrequencyNotSet"), 
							configRes.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
			}
			return true;
			
		
		}
		/**
		 * Each move override writes the tables back to the shared list right away, so the list
		 * always matches the tables.
		 */
		@Override
		protected void actionDelectOne() {
			super.actionDelectOne();
			syncSelections();
		}
		@Override
		protected void actionDelectAll() {
			super.actionDelectAll();
			syncSelections();
		}
		@Override
		protected void actionSelectAll() {
			super.actionSelectAll();
			syncSelections();
		}
		@Override
		protected void actionSelectOne() {
			super.actionSelectOne();
			syncSelections();
		}
		
	}
}
