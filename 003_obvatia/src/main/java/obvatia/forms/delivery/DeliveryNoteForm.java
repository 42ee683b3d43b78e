/*
 * Swing data-entry panel for packing notes. The user picks a note in srfNumber and presses Enter
 * to load it through the delivery manager's cache; the note can then be modified, saved, cancelled
 * or paged through, and the JDeliveryNote built in createPresentationObject holds the note shown.
 * actionModify marks the note on the server as in process at this workstation, and actionSave,
 * actionCancel and actionDestroy clear that mark again. Notes that never got a number (a number
 * below zero) are deleted on the server when cancelled or when the form is destroyed. Extra
 * toolbar buttons and key bindings are added for undoing out-scans, for weighing categories on NAF
 * databases, and for a replacement save on plants with the INTERNALCALC module.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.PackingNote;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.dto.delivery.DTOPackingNoteAssembler;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDataEntryField;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class DeliveryNoteForm
extends JDataEntryPanel{
/**
 * This field has an initializer, so it is assigned only after the base constructor returns;
 * initToolBar loads the bundle again if it finds it still null.
 */
ABSResourceBundle res = ABSResourceBundle.getBundle ( "DeliveryNote_Res" );
/**
 * This field has no initializer, so a value set by createPresentationObject while the base
 * constructor runs is kept; adding an initializer such as = null would wipe that value after super
 * returns.
 */
JDeliveryNote presentation;
/**
 * Note number of the note last loaded by actionEnterPressed; -1 means none yet, and
 * actionNextNotePressed then does nothing.
 */
long currentNoteID = -1;
/**
 * While true, actionSave and actionCancel skip re-enabling the presentation's controls afterwards;
 * it is set through setPrinting.
 */
boolean isPrinting=false;
boolean printed=false;
/**
 * Plant departments of the current business unit's plant, fetched once in the constructor; if this
 * is null or empty, every save is refused.
 */
ArrayList plantDepartments = null;
NextScreenAction nextScreenAction;
NextNoteAction nextNoteAction;
EnterPressedAction enterPressedAction;
ActionListener weighingCatActionListener;
AbstractAction goToShowWeighingCatAction;
public JABSButton btnShowWeighingCat;
public JABSButton btnUndoOutscan;
ArrayList delVarList;
WeighingCategoryPerCustomerDialog weighingCatPerCustomerDialog;
/**
 * Set in initToolBar from the INTERNALCALC module check; it has no initializer, so a value set
 * while the base constructor runs is kept.
 */
private boolean hasInternalCalc;
/**
 * Database ID of the note last loaded, passed to the delivery manager so that note can be dropped
 * from its cache when another one is loaded; 0 means none.
 */
private long prevSelectedNoteID;
public DeliveryNoteForm ( Frame parent )	{
   this (0, parent );
   }
public DeliveryNoteForm ( int accessType, Frame parent ) {
   super ( accessType, parent, "", 3 );
  
   setTitle (res.getString("titleTitle"));

	try{
		// createPresentationObject has run in the base constructor, so the bag-tag field's COM device
		// panel is shown beside the title.
		if (presentation != null && presentation.IDCodeFieldBagTag != null) {
			this.titleLabel.add(presentation.IDCodeFieldBagTag.getCOMDevicesPanel(), BorderLayout.EAST);
		}
	}catch(Exception ex){
		// A failure here only shows a dialog, and the form still opens.
		ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_open_comports"));
   }
 	  try{
       plantDepartments = ProxyAppServer.getInstance().getPlantMgr().getAllPlantDepartments(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
   } catch(Exception e){
      ExceptionHandler.handle(e);                           
   }
 	   // If the lookup failed, plantDepartments stays null and the same error is shown as for an
 	   // empty list.
 	   if (plantDepartments==null || plantDepartments.size()==0 )
    	 JOptionPane.showMessageDialog( this, res.getString("msgPlease_Define"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );    
} 
 /**
  * Compares the server's database code with the NAF customer code, ignoring case; any error is
  * logged and counts as not NAF.
  */
 private boolean isDatabaseCodeNAF() {
   	boolean isNAF = false;  	        	
   	try {
   		isNAF = CustomerCode.NAF.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
    }  catch(Exception e){
		ExceptionHandler.handle(e);
	}	
   	return isNAF;
 }

protected void initToolBar()
{ 
		super.initToolBar();
		// Field initializers run only after the superclass constructor, so if this method is
		// called from there, res is still null at this point.
		if (res == null) // if res was not initialized
			res = ABSResourceBundle.getBundle ( "DeliveryNote_Res" );
		hasInternalCalc = false;
		try {
			// If the module lookup fails, hasInternalCalc stays false and the standard save wiring
			// is kept.
			hasInternalCalc= ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		} 
		if(isDatabaseCodeNAF()){	
			
			weighingCatActionListener = new DeliveryNoteFormWeighingCatListener(this);
			
			btnShowWeighingCat = new JABSButton(true);
			btnShowWeighingCat.addActionListener(weighingCatActionListener);
			
			goToShowWeighingCatAction = new DeliveryNoteFormWeighingCatKeyAction(this, "showWeighingCat");
			
			// The stroke fires when F4 is released; the input-map key "showWeighingCat" reaches
			// the action only if the action's NAME is that same string, because the action map is
			// keyed by NAME.
			btnShowWeighingCat.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true), "showWeighingCat");
			btnShowWeighingCat.getActionMap().put(goToShowWeighingCatAction.getValue(Action.NAME), goToShowWeighingCatAction);
			
			// The same F4-prefixed text serves as both the label and the tooltip.
			btnShowWeighingCat.setText("F4" + res.getString("btnShowWeighingCat_ToolTipText"));
			btnShowWeighingCat.setToolTipText("F4" + res.getString("btnShowWeighingCat_ToolTipText"));
			
			toolBar.addButton(btnShowWeighingCat);
		}

		// the items scanned out on the note shown are taken off it again, one scan each
		btnUndoOutscan = new JABSButton(true);
		btnUndoOutscan.setText(res.getString("btnUndoOutscan"));
		btnUndoOutscan.addActionListener(e -> new UndoOutScanPoolAndNonPoolDialog(getParentFrame(), presentation,
				(PackingNote) presentation.getObject()).setVisible(true));
		toolBar.addButton(btnUndoOutscan);
		
		if (hasInternalCalc) {
			AbstractAction saveAction = new DeliveryNoteFormSaveKeyAction(this, "save");
  	  	    btnSave.removeActionListener(saveAction);
  	  		// The first listener registered on btnSave is removed and DeliveryNoteFormSaveListener
  	  		// is added instead; removing by index requires at least one listener to be registered.
  	  		btnSave.removeActionListener(btnSave.getActionListeners()[0]);
  	
  	  		btnSave.setTABTraverseable(false);  	
  	  	    // F10 is bound on release through the "save" key, which, like F4 above, works only if
  	  	    // the action's NAME matches.
  	  	    btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
  	  	    btnSave.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);	
  	        btnSave.addActionListener( new DeliveryNoteFormSaveListener(this) );
  	  }
}

public void setMode( int mode )
{ 
   super.setMode( mode );
   // a saved note shown may have its out-scans undone, with full access to the form
   btnUndoOutscan.setEnabled(getAccessLevel() == ACCESS_FULL && absPresentationObject != null && absPresentationObject.getObject() != null
		   && absPresentationObject.getObject().getID() > 0);
   
   // Mode 2 only makes the weighing-category button visible and leaves its enabled state as it
   // was; every other mode enables it only when a loaded note has a note number above zero.
   switch(mode) {
   	case 2: {
   		if (btnShowWeighingCat != null) {
   			btnShowWeighingCat.setVisible(true);
   		}

   		break;
   	}
   	default: {
 		boolean presentationObjectFilled = (absPresentationObject != null) && (absPresentationObject.getObject() != null) ;

   		if (btnShowWeighingCat != null) {
   			btnShowWeighingCat.setEnabled(presentationObjectFilled && (((PackingNote)absPresentationObject.getObject()).getNoteNumber()>0));
   		}
		break;
   	}
   }
   
   }
public void closeComports() {
	// Both comport calls do nothing until createPresentationObject has set presentation.
	if(presentation == null) return;
		presentation.closeComports();
} 

public void openComports() throws Exception {
  	if(presentation == null) return;
		presentation.openComports();
}
    public void actionEnterPressed(){
    	// Loading a note is accepted only in view mode; in any other mode nothing happens.
    	if (presentation.getMode() != MODE_VIEW){
			return;
       }
    	try {
    	PersistentObject po = presentation.srfNumber.getSelectedNote();
      String status = "";
      boolean isInvoiced = false;
		if( po == null )
			return;
		if ( po != null && po.getID() > 0)
		  {
			  // A note just created by actionNextScreenPressed (createdObjectID > 0) takes
			  // priority over the note the selector returns.
			  if(presentation.createdObjectID>0 && po.getID()!=presentation.createdObjectID)
			  {
				  ExceptionHandler.addToLog(" load presentation.createdObjectID "+presentation.createdObjectID+ " po.getID() "+po.getID());
				  // The second argument names the previously loaded note to drop from the cache,
				  // or 0 when the same note is reloaded. For example, with 17 loaded before,
				  // loading 23 passes 17, while loading 17 again passes 0.
				  po = ProxyAppServer.getInstance().getDeliveryMgr().getPNWithCacheAndRemovePrevPNFromCache(presentation.createdObjectID, (presentation.createdObjectID != prevSelectedNoteID) ? prevSelectedNoteID:0,true,false);
			  }
			  else{
				  po = ProxyAppServer.getInstance().getDeliveryMgr().getPNWithCacheAndRemovePrevPNFromCache(po.getID(), (po.getID() != prevSelectedNoteID) ? prevSelectedNoteID:0,true,false);  
			  }
		      presentation.setInitialReasonCode(((PackingNote)po).getFreeOfChargeReason());
		      status = ((PackingNote)po).getStatus().getCode();
		      currentNoteID = ((PackingNote)po).getNoteNumber();
		      prevSelectedNoteID = po.getID();
			  isInvoiced =((PackingNote)po).getInvoiceHeaderShortCut() == null ? false : true;
			  // NAF export label notes in status "10" or "20" are treated as not invoiced
			  if (((PackingNote)po).getOrigin() == 5 && (status.equals("10") || status.equals("20")))
				  isInvoiced = false;
		  }
		  presentation.setNoDefault(true);
        presentation.setCurrentObject( po );
       presentation.setNoDefault(false);
       // actionAfterLoad enables btnModify based on access level alone, so the status checks below
       // must come after it to narrow that down.
       actionAfterLoad();
       		presentation.setTablePopulated(false);
       	// Only statuses "10" and "20" can be edited. An uninvoiced note goes straight into modify
       	// through btnModify.doClick. An invoiced note, or any other status, leaves modify
       	// disabled; this includes the empty status of a note with ID 0 or below.
       	if(status.equals("10") || status.equals("20"))
       	{
	        if (isInvoiced){
				btnModify.setEnabled(false);
	        }else {
	        		btnModify.doClick();
	        }
       	} else {
    		btnModify.setEnabled(false);
    	}
       	// Reset so the next Enter loads whatever the selector holds, not the created note again.
       	presentation.createdObjectID=-1;
       	presentation.enableDisableButtons((PackingNote)po);
       focusFirstEmptyField();
      }
      catch(Exception ex){
         // On failure the error is reported and the presentation falls back to its default values.
         ExceptionHandler.handle(ex, res.getString("msgDelivery_note_not1") , true);
         presentation.fillDefaultValues();
      }
   }
   protected JABSPresentationObject createPresentationObject()  {
		// Builds the JDeliveryNote and wires its controls to this form (Enter on the number
		// selector, Page Down on next screen, Right arrow on next note), then shows an empty
		// PackingNote.
		presentation = new JDeliveryNote();
		presentation.restoreDefaultSelections();
      enterPressedAction = new EnterPressedAction( this );
      presentation.setShowInstructionsScreen(true);
      presentation.setParentPresentationObject( this );      
      presentation.srfNumber.addActionListener( enterPressedAction );
      presentation.srfNumber.setFilterForPackingDepartment(true, true);
      presentation.srfNumber.setFilterForPrePackingNote(true);
      presentation.srfNumber.resetOrigins();
      // page down shortcut for the next screen button
      nextScreenAction = new NextScreenAction(this, null);
      presentation.btnNextScreen.addActionListener(nextScreenAction);
       
      // The input map and the action map both use the action's class name as key, so the two
      // entries always match; the stroke fires on key release.
      presentation.btnNextScreen.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0, true), nextScreenAction.getClass().getName());
      presentation.btnNextScreen.getActionMap().put(nextScreenAction.getClass().getName(), nextScreenAction);
       
      nextNoteAction = new NextNoteAction( this );
      presentation.btnNextNote.addActionListener(nextNoteAction);
       
      // Right arrow fires on release; the "nextnote" key resolves only if nextNoteAction's NAME
      // equals it.
      presentation.btnNextNote.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, true), "nextnote");
      presentation.btnNextNote.getActionMap().put(nextNoteAction.getValue(Action.NAME), nextNoteAction);	
       
      presentation.initSignedField();

      presentation.setCurrentObject(new PackingNote());
      return presentation;
   } // createPresentationObject
  
  /**
   * Returns false without cleaning up if presentation is null or the base class refuses to close.
   */
  public boolean actionDestroy(){
	  if (presentation != null){
	    	presentation.saveDefaultSelections();
	      // The base class clears the note shown, so it is kept for the delete below.
	      PersistentObject note = presentation.getCurrentObject();
	      long noteNumber = presentation.getPackingNoteNumber();
	      if ( !super.actionDestroy() )
	      	return false;
	      
	      // A negative number marks a note that never got a note number; such a note is deleted on
	      // the server instead of being left behind.
	      if (noteNumber < 0) {
	         if (note != null) {
	             try {
		           		  ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(note.getID(), PackingNote.class);
	             		}
	             catch(Exception ex)  {
	                     ExceptionHandler.handle( ex );
	             }
	         }
	      }
	      
	      // The listeners added in createPresentationObject and initToolBar are removed, so this
	      // form's actions no longer fire from these controls.
	      presentation.btnNextScreen.removeActionListener( nextScreenAction );
	      
	      presentation.btnNextNote.removeActionListener( nextNoteAction );
	      
	      presentation.srfNumber.removeActionListener( enterPressedAction );

    	  if (btnShowWeighingCat != null) {
    		  btnShowWeighingCat.removeActionListener(weighingCatActionListener);
     		  goToShowWeighingCatAction = null;
    	  }

	      try{
	    	  if (presentation.srfNumber.getSelectedNote() != null) {
				   // Clears this workstation's in-process mark on the selected note, which
				   // actionModify set; a failure is only logged.
				   ProxyAppServer.getInstance().getDeliveryMgr().updateInProcessAtWorkstation(
						   presentation.srfNumber.getSelectedNote().getID(), obvatia.swing.ABSSettings.getWorkstationSettings().getID(), false);
	    	  }
	    	}
		    catch(Exception ex)
		    {
		       ExceptionHandler.handle(ex);
		    }

	      // Cleared so the first load after reopening passes no stale note to drop from the cache.
	      prevSelectedNoteID = 0;
	      return true;
    }
    return false;
  }
   
   /**
    * Returns null, like getPersistentObject; the note being edited is held by the presentation
    * instead.
    */
   public PersistentObject getParentObject(){ 
   	return null;
    }

   protected PersistentObject getPersistentObject(){ 
   	return null;
    }

   public void enableAllFields(){
   	super.enableAllFields();
   	presentation.setEnabled(true);
    }

 public void firstKeyFieldGetFocus(){
 	 try {
 		 // A NullPointerException from a missing editor or editor component is ignored, and focus
 		 // stays where it was.
 		 presentation.srfNumber.getEditor().getEditorComponent().requestFocus();
 	 } catch (NullPointerException e) {  
 	 }
 	}

   public void enableKeyFields(){
      presentation.srfNumber.setEnabled(true);
    }

   public void firstModifiableFieldGetFocus(){
    	presentation.cmbTransportArticle.getEditor().getEditorComponent().requestFocus();
    }

    public boolean actionOpen      (int index, JABSTable table, PersistentObject object)
    { return false; }
    
    public void actionModify(){
    	PackingNote pn = null;
    	try {
			// The selected note is reloaded by ID so that modify works on current data; a note
			// with ID 0 or below is used as selected.
			pn = (PackingNote) (presentation.srfNumber.getSelectedNote());
			if (pn == null)  {
				return;
			}
			if (pn.getID() > 0)
	  			pn = (PackingNote) presentation.load(pn.getID());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		Workstation processingWorkstation = null;
		boolean pnIsInUse = false;
		try {
			// Marks the note as in process at this workstation. The server returns a workstation,
			// and one with a different ID means another workstation already holds the note.
			processingWorkstation=ProxyAppServer.getInstance().getDeliveryMgr().
			updateInProcessAtWorkstation(pn.getID(), obvatia.swing.ABSSettings.getWorkstationSettings().getID(), true);
			pnIsInUse = processingWorkstation!=null &&
						obvatia.swing.ABSSettings.getWorkstationSettings().getID()!=processingWorkstation.getID();
			if (pnIsInUse) {
				// Another workstation holds the note, so the presentation becomes read-only and
				// modify mode is not entered.
				presentation.setAccessLevel(ACCESS_READ_ONLY);
				// show message that another workstation is processing this packing note
				String message =
					res.getString("msgPackingDeliveryNote") + " " + pn.getNoteNumber() + " " + 
						res.getString("msgIsProcessedByWorkstation") + " " + processingWorkstation.getCode() + " " + processingWorkstation.getDescription() +
						". " + res.getString("msgModifyNotAllowed");

				JOptionPane.showMessageDialog(this, message, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			} else {
	    		super.actionModify();
	    		// Notes with origin 11, 12 or 13 are opened with access level 1 instead of the
	    		// form's own level.
	    		boolean isSalesOrder=(pn.getOrigin() == 11) ||
					(pn.getOrigin() == 12) ||
					(pn.getOrigin() == 13);
				pn.isCleanroomBatch();
				presentation.setAccessLevel(isSalesOrder ? 1 : getAccessLevel());
				presentation.enableControlsAfterActionModify();
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// Runs in both branches and also after an exception, so the reloaded note and its lines
		// are shown even when read-only.
		presentation.setCurrentObject(pn);
		presentation.populateDeliveryNoteLinesTable();
		// When the note is locked elsewhere, the selector stays enabled so another note can be
		// picked.
		if (pnIsInUse) presentation.srfNumber.setEnabled(true);
    }

    public boolean actionAdd(){
       	// The delivery-date caches and customer links are reset before the base class starts the
       	// new record.
       	if(presentation.dfDeliveryDate != null) {
       		presentation.dfDeliveryDate.initializeDeliveryCalendarCache();
       		presentation.dfDeliveryDate.resetCustomerDepartmentAndDistributionPoint();
       	}
    	boolean added = super.actionAdd();
    	presentation.setAccessLevel(getAccessLevel());
       	presentation.enableControlsAfterActionAdd();
        return added;
    }
    
	public void setDeliveryVariation(ArrayList dvList) {
		this.delVarList = dvList;
	}
    public boolean actionSave(){
    	if(plantDepartments==null || plantDepartments.size()==0){
    		JOptionPane.showMessageDialog( this, res.getString("msgCannot_Save") + " " + res.getString("msgPlease_Define"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );	  		
    		return false;
    	}
    	// Read before the base save, so that this note's in-process mark can be cleared
    	// afterwards.
    	PackingNote pn = (PackingNote)presentation.srfNumber.getSelectedNote();
    	boolean check = super.actionSave(); 
    	if ( check ) {
			// Delivery variations collected on the presentation are added to the saved note in a
			// second server call; the note is then reloaded and its lines repopulated.
			if (presentation.getDelVarAdded()!=null && presentation.getDelVarAdded().size()>0){
				try{
					if (presentation.getpnID()>0){
						PersistentObject po = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(presentation.getpnID(), false, false, false);
						try{
				          ProxyAppServer.getInstance().getDeliveryMgr().addToDeliveryNote((PackingNote)po, presentation.getDelVarAdded());
						}catch(Exception ex){
							// If adding them fails, the user is told, but the reloaded note is
							// still shown and restoreDelVarAdded still runs.
							ExceptionHandler.handleWithDialog( ex, res.getString("msgErrorDelOut"));
						}
						presentation.setCurrentObject(po);
						presentation.populateDeliveryNoteLinesTable();	
						presentation.restoreDelVarAdded();
					}
				}catch(Exception ex){
					ExceptionHandler.handle(ex);
				}
			}
		}
		if(check){
			if(!isPrinting){
				presentation.enableControlsAfterSave();
			}
			presentation.srfNumber.getEditor().getEditorComponent().requestFocus();
			try{
	    		// Reached only after a successful save; clears the mark that actionModify set.
	    		if (pn != null) {
					ProxyAppServer.getInstance().getDeliveryMgr().updateInProcessAtWorkstation(
							pn.getID(), obvatia.swing.ABSSettings.getWorkstationSettings().getID(), false);
	    		}
	    	}
		    catch(Exception ex)
		    {
		       ExceptionHandler.handle(ex);
		    }
		}
      return check;
    }
    
    public void actionCancel  (){           
   	// Cancel is refused while the free-of-charge reason check fails.
   	if (!presentation.checkForReasonFreeOfCharge()) {
   		return;
   	}

    	  // A note without a number is deleted on the server, as in actionDestroy.
    	  if (presentation.getPackingNoteNumber() < 0) {
	             try {
	   	          	ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(presentation.getCurrentObject().getID(), PackingNote.class);
	   		      }
	   		      catch(Exception ex)
	   		      {
	   		         ExceptionHandler.handle(ex);
	   		      }
    	  } else if (getMode() != MODE_ADD && presentation.checkNoteEmptyForExit()) {    		  
    		  boolean hasNoDelLines = true;
    		  if (presentation.btnNextScreen.isVisible()) {
    			  try {
    				  hasNoDelLines = !(ProxyAppServer.getInstance().getDeliveryMgr().packingNoteHasDeliverableLine(presentation.getCurrentObject().getID()));
    			  } catch (Exception e) {
    				  ExceptionHandler.handle(e);
    			  }
    		  }
			  if (hasNoDelLines) {
				  Object[] options = {res.getString("lblCancel_Note"),res.getString("lblExit_LeaveInProgress")};
				  // With custom options, showOptionDialog returns the index of the chosen option,
				  // so OK_OPTION (0) means "Cancel note". Choosing "Exit" or closing the dialog
				  // (-1) leaves the note in progress, and "Exit" is the default choice.
				  int usersChoice= JOptionPane.showOptionDialog(this,
						  res.getString("msgNo_products"), res.getString("msgWarning"), JOptionPane.OK_CANCEL_OPTION, 
						  JOptionPane.WARNING_MESSAGE, null, 
						  options, options[1]);
				  if (usersChoice == JOptionPane.OK_OPTION) {
					  try	{
						  // The changed flag is cleared before the note is turned into a DTO in
						  // the current language and cancelled on the server.
						  presentation.setSomethingChanged(false);
						  PackingNote pn=(PackingNote) presentation.getObject();
						  DTOPackingNote pnDto = DTOPackingNoteAssembler.createDTOPackingNote(pn, ABSSettings.getCurrentLanguage().getID());
						  ArrayList<DTOPackingNote> pns = new ArrayList<DTOPackingNote>(1);
						  pns.add(pnDto);
						  ProxyAppServer.getInstance().getDeliveryMgr().cancelPackingNotes(null, pns, true, "DeliveryNote");
					  }catch(Exception ex)	  	{                
						  ExceptionHandler.handle( ex );
					  } 
				  }
    		  }
    	  }
    	  try {
    		  if (presentation.srfNumber.getSelectedNote() != null) {
				  ProxyAppServer.getInstance().getDeliveryMgr().updateInProcessAtWorkstation(presentation.
				  		srfNumber.getSelectedNote().getID(), obvatia.swing.ABSSettings.getWorkstationSettings().getID(), false);
    		  }
    	  } catch(Exception ex) {
		      ExceptionHandler.handle(ex);
		  }
    	  // After the base cancel, the form always ends read-only in view mode, with focus on the
    	  // number selector.
    	  super.actionCancel();
    	  if (!isPrinting) {
    		  presentation.enableControlsAfterCancel();
    	  }
          presentation.initSignedField();
       
    	  presentation.srfNumber.getEditor().getEditorComponent().requestFocus();
        presentation.setAccessLevel(ACCESS_READ_ONLY);
        presentation.setMode(MODE_VIEW);
    }
 
    public void actionNextScreenPressed()  {
		boolean savedOK = false;
		boolean isAddMode = presentation.getMode() == MODE_ADD;
		boolean isModifyMode = presentation.getMode() == MODE_MODIFY;

		if (isAddMode) {
			// In add mode the note is first saved with a generated number, then loaded by its new
			// ID through actionEnterPressed.
			presentation.setGenerateNoteNumber(true);

 			savedOK = actionSave();
 			if (savedOK) {
 				presentation.srfNumber.setPersistentObject(new PackingNote(presentation.createdObjectID));
 				actionEnterPressed();
 			}
 			// If the save left the generate-number flag off, the form continues in modify mode.
 			if (!presentation.isGenerateNoteNumber() && savedOK) {
 				setMode(MODE_MODIFY);
 			}
		}
		// The workstation check against the delivery date applies only to existing notes; add mode
		// skips it.
		if (!isAddMode && presentation.isWorkstationNotAllowAddModifyWeigths(presentation.dfDeliveryDate.getDate())) {
 			JOptionPane.showMessageDialog(this, res.getString("msgYou_are_not_allowed"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
 			return;
 		}
 		// The next screen opens for an existing note, or for a new note only after it has been
 		// saved.
 		if (!isAddMode || savedOK) {
	 		presentation.populateDeliveryNoteLinesTable();
			presentation.actionGoToNextScreen();
 		}
    }

    public void actionNextNotePressed() {
    	// Asks the server for the next note starting from the number after the current one, within
    	// the workstation's plant department, or -1 when there is none. For example, with note
    	// 1040 loaded the query starts at 1041. If nothing is found, the incremented value stays,
    	// so the next press starts one number higher.
    	if (currentNoteID != -1) {
    		currentNoteID++;
        PackingNote pn;
        try {
	        pn = (PackingNote) ProxyAppServer.getInstance().getDeliveryMgr().getNextNoteNumber(currentNoteID, 
        		obvatia.swing.ABSSettings.getWorkstationSettings().getPlantDepartment() == null ?   -1 :
	        		obvatia.swing.ABSSettings.getWorkstationSettings().getPlantDepartment().getID() );
	        if (pn != null) {
	        	presentation.srfNumber.setPersistentObject(pn);
	 			actionEnterPressed();
	        }
	        else {
	        	JOptionPane.showMessageDialog(this, res.getString("There_is_no_next"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
	        }
        } catch(Exception e) {
        }
    	}
	}
    /**
     * 
     * @param isPrinting whether the form is currently printing
     */
    public void setPrinting(boolean isPrinting)
    {
    	this.isPrinting=isPrinting;
    }
    
    protected boolean canChangeRecord() {    	   
    	// A failing free-of-charge reason check blocks leaving the record before the base class is
    	// even asked.
    	if (!presentation.checkForReasonFreeOfCharge()) return false;    	
    	return super.canChangeRecord();
    }
   
    public JDeliveryNote getPresentation() {
    	return presentation;
    }
    
	/**
	 * Focuses the first enabled mandatory field that is still empty,
	 * otherwise the next screen button.
	 */
    public void focusFirstEmptyField() {
		if (absPresentationObject == null) return;
		
    	ArrayList controls = absPresentationObject.getControls();
		int nr = controls.size();

		// Controls are checked in the presentation's order, and the first enabled mandatory field
		// that is still empty ends the search.
		for (int i=0; i < nr; i++) {
			Component comp = (Component)controls.get(i);
			
			if (ABSDataEntryField.class.isAssignableFrom(comp.getClass())) {
				ABSDataEntryField field = (ABSDataEntryField)comp;
				if (field.isNotNull() && !field.isFilled() && comp.isEnabled()) {
					// Only a text field gets focus, once now and once more later on the event
					// thread. A matching field of another type still returns here, so the next
					// screen button does not get focus.
					if (JTextField.class.isAssignableFrom(comp.getClass())) {
						presentation.grabFocus();							
						((JTextField)comp).requestFocus();
						SwingUtilities.invokeLater(new DeliveryNoteFormFocusTask(this, comp));
					}
					return;
				}
				
			}
		}
		
		// send focus to next screen btn
		presentation.btnNextScreen.requestFocus();
    }
    
    public void actionShowWeighingCat() {
    	// Any open dialog is closed first, so at most one is shown; without a selected customer,
    	// no new dialog is opened.
    	if (weighingCatPerCustomerDialog != null) {
    		weighingCatPerCustomerDialog.actionDestroy();
    		weighingCatPerCustomerDialog.dispose();
    	}
    	
    	Customer cust = presentation.srfCustomer.getSelectedCustomer();
		
		if (cust != null) {
			weighingCatPerCustomerDialog = new WeighingCategoryPerCustomerDialog(MainFrame.getInstance(), cust, presentation);
			weighingCatPerCustomerDialog.setVisible(true);
			weighingCatPerCustomerDialog.requestFocus();
		}
    }
    
    public void updateCurrentObject() throws Exception{
    	// After the base save succeeds, the note is read again from the server by ID and replaces
    	// the presentation's copy.
    	if(super.saveCurrentRecord()){
			absPresentationObject.setCurrentObject(ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(absPresentationObject.getCurrentObject().getID(), false, false, false));
    	}
        
    }

    /** A note loaded may be modified (getPersistentObject gives none here: the note is the presentation's). */
    public void actionAfterLoad() {
    	super.actionAfterLoad();
    	// actionEnterPressed narrows this further by note status right after calling this method.
    	btnModify.setEnabled(getAccessLevel() == ACCESS_FULL && presentation.getCurrentObject() != null);
    }

    // accessors used by the listener classes of this form
    static boolean getHasInternalCalc(DeliveryNoteForm form) {
    	return form.hasInternalCalc;
    }

    static JABSPresentationObjectGeneric getAbsPresentationObject(DeliveryNoteForm form) {
    	return form.absPresentationObject;
    }
}
