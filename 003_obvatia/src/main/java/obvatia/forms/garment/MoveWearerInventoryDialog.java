/*
 * A modal dialog that moves one wearer inventory line to another wearer of the same customer. The
 * constructor lists the customer's other wearers and the finishing methods for the line's product.
 * actionMove checks that a wearer is chosen, builds MyThread and closes the dialog. MyThread opens
 * the progress window and callback thread when it is built, calls the server move in run, and
 * reloads the source employment's inventory into the table in processFinished. The reason code and
 * flag are always passed as -1.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;
import obvatia.forms.product.FinishingMethodComboBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Moves one inventory line of a wearer to another wearer of the customer: the wearer it goes to,
 * the finishing method it takes there and whether its garments become customer-owned (no reason
 * code or flag is given to them here). The move runs on the server while a progress window shows
 * its callbacks; the grid of the wearer it left is read again at the end.
 */
public class MoveWearerInventoryDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * The bundle is loaded when the field is initialized, before the constructor body uses it for
	 * the title.
	 */
	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("MoveInventory_Res");
	private final WearerInventory wearerInventory;
	private final WearerInventoryTable wearerInventoryTable;
	final JABSComboBox cmbWearer;
	private final FinishingMethodComboBox cmbFinishingMethod;
	private final JCheckBox cbChangeToCOG;
	/**
	 * progress is set by the MyThread constructor and read by its run and by the callbacks.
	 */
	JGenerationProgress progress;

	public MoveWearerInventoryDialog(Frame owner, Customer customer, WearerInventory wearerInventory, WearerInventoryTable wearerInventoryTable) throws Exception {
		super(owner, true);
		this.wearerInventory = wearerInventory;
		this.wearerInventoryTable = wearerInventoryTable;
		setTitle(res.getString("Move_Wearer_Inventory"));

		POCodeMLDescriptionTableModel wearers = new WearerTableModel();
		SelectionCriteria sc = new SelectionCriteria();
		// Only wearers of this customer are read, and the loop below removes the wearer the line
		// belongs to.
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customer.getID()), SelectionCriteria.AND);
		ArrayList others = new ArrayList();
		long fromWearerID = wearerInventory.getWearerEmployment().getWearer().getID();
		for (Object wearer : ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, Wearer.class)) {
			if (((Wearer) wearer).getID() != fromWearerID)
				others.add(wearer);
		}
		wearers.setDataArray(others);
		cmbWearer = new JABSComboBox(wearers);
		cmbWearer.setNotNull(true);
		// No wearer is preselected, so the user must choose one; actionMove rejects an empty
		// choice.
		cmbWearer.setSelectedItem(null);
		cmbWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		cmbFinishingMethod = FinishingMethodComboBox.createComboBox(false);
		// The finishing methods offered are those for this customer and the line's product.
		cmbFinishingMethod.refresh(customer.getID(), wearerInventory.getProduct().getID(), true, false, false);
		// The line's current finishing method is preselected.
		cmbFinishingMethod.setSelectedItem(wearerInventory.getFinishingMethod());
		cbChangeToCOG = new JCheckBox(res.getString("cbChangeToCOG"));

		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblToWearer")), 0, 0);
		panel.addComponent(cmbWearer, 0, 1);
		panel.addComponent(new JLabel(res.getString("lblFinishingMethod")), 1, 0);
		panel.addComponent(cmbFinishingMethod, 1, 1);
		panel.addComponent(cbChangeToCOG, 2, 1);

		JButton btnMove = new JButton(res.getString("btnMove"));
		btnMove.addActionListener(e -> actionMove());
		JButton btnCancel = new JButton(res.getString("btnCancel"));
		btnCancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnMove);
		buttons.add(btnCancel);
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	/** The wearer to move to must be chosen; the move then starts and this dialog closes. */
	void actionMove() {
		if (cmbWearer.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgChooseWearer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			// The reason code and flag are passed as -1.
			MyThread thread = new MyThread(wearerInventoryTable, wearerInventory.getWearerEmployment(), wearerInventory,
					((Wearer) cmbWearer.getSelectedItem()).getID(), id(cmbFinishingMethod.getSelectedItem()),
					cbChangeToCOG.isSelected(), -1, -1);
			// The dialog is disposed before the thread starts, so only the progress window stays
			// open while the move runs.
			dispose();
			thread.start();
		} catch (Exception ex) {
			// Errors while building the thread, such as a RemoteException, are reported in a
			// dialog.
			ExceptionHandler.handleWithDialog(ex, res.getString("Canot_move_wearer"));
		}
	}

	private static long id(Object po) {
		// Nothing selected gives -1, for example when no finishing method is chosen.
		return po == null ? -1 : ((PersistentObject) po).getID();
	}

	/** The wearers to choose from: number and name. */
	static class WearerTableModel extends POCodeMLDescriptionTableModel {

		private static final long serialVersionUID = 1L;

		WearerTableModel() {
			super(true);
		}

		public Object getValueAt(int row, int col) {
			Wearer wearer = (Wearer) getObjectAt(row);
			if (wearer == null)
				return null;
			// Column 0 shows the wearer number, and every other column shows the full name.
			return col == 0 ? String.valueOf(wearer.getWearerNumber()) : wearer.getFullName();
		}
	}

	/**
	 * Moves one wearer inventory line to another wearer on the server while a progress window reports
	 * callbacks.
	 */
	class MyThread extends Thread implements ABSProcessListener
	{
	  /**
	   * This bundle field belongs to the thread and hides the dialog's res field of the same name.
	   */
	  ABSResourceBundle res = ABSResourceBundle.getBundle("MoveInventory_Res");
	  WearerInventoryTable wiTable;
	  WearerEmployment wempFrom;
	  WearerInventory wiFrom;
	  long toWearerID;
	  long finishingMethodID;
	  boolean changeToCOGSelected;
	  long reasonCodeID;
	  long flagID;

	  MyThread(WearerInventoryTable wiTable, 
	           WearerEmployment wempFrom, 
	           WearerInventory wiFrom, 
	           long toWearerID,
	           long uFinishMethodID, 
	           boolean changeToCOGSelected, 
	           long reasonCodeID, 
	           long flagID) throws RemoteException
	  {
	    this.wiTable = wiTable;
	    this.wempFrom = wempFrom;
	    this.wiFrom = wiFrom;
	    this.toWearerID = toWearerID;
	    this.finishingMethodID = uFinishMethodID;
	    this.changeToCOGSelected = changeToCOGSelected;
	    this.reasonCodeID = reasonCodeID;
	    this.flagID = flagID;

	    // The progress window and callback thread are started in the constructor, before run, so
	    // callbacks have a receiver as soon as the move begins.
	    progress = new JGenerationProgress(res.getString("Move_Wearer_Inventory"), false, true, true);//NOI18N
	    // The progress window is sized and shown before the listener and callback object are
	    // attached to it.
	    progress.setSize(600,300);
	    progress.setVisible(true);
	    progress.addABSProcessListener(this);
	    // The hash code of this thread identifies the callback channel.
	    CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
	    progress.setCallbackObject(callbackObj);
	    CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
	    callbackThread.start();
	  }
  
	  @Override
	  public void processFinished()
	  {
	    try
	    {
	      // With no table, the move finishes without reloading anything.
	      if(wiTable != null)
	      {
	        // The source employment is reloaded so the table shows the state after the move.
	        WearerEmployment we = ProxyAppServer.getInstance().getGarmentMgr().getDetailWearerEmployment(wempFrom.getID());
	        ArrayList<WearerInventory> lines = we.getWearerInventories();
	        if(lines != null && wiFrom != null)
	        {
	          // Every reloaded line is given the wearer of the moved line before the table is
	          // repopulated.
	          Wearer wearer = wiFrom.getWearerEmployment().getWearer();
	          for (WearerInventory wi : lines)
	          {
	            wi.getWearerEmployment().setWearer(wearer);
	          }
	        }
	        // The reloaded list is passed even when it is null.
	        wiTable.getTableModel().populate(we.getWearerInventories());
	        // The generate-work-orders button is refreshed against the new inventory.
	        wiTable.refreshButtonGenerateWorkOrders();
	      }
	    }
	    catch (Exception ex)
	    {
	      // A failed reload is only logged, because the move has already finished on the server by
	      // then.
	      ExceptionHandler.handleWithLogOnly(ex,res.getString("Error"));
	    }
	  }

	  public void processStarted()
	  {
	  }

	  @Override
	  public void run()
	  {
	    try
	    {
	      // Cancelling from the progress window ends silently; other errors close the progress window
	      // and show a dialog.
	      ProxyAppServer.getInstance().getGarmentMgr().moveWearerInventory(progress.getCallbackObject(), wiFrom.getID(), toWearerID, finishingMethodID, changeToCOGSelected, reasonCodeID, flagID, true);
	    }
	    catch(ProcessCancelledException pce)
	    {
	    }
	    catch(Exception ex)
	    {
	      // The progress window is closed before the error dialog is shown.
	      progress.dispose();
	      ExceptionHandler.handleWithDialog(ex, res.getString("Canot_move_wearer"));//NOI18N
	    }
    
    
	  }
	}
}
