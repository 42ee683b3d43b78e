/*
 * Shows a modal dialog for adjusting delivered quantities of a packing note and its child notes in
 * a table, then saving, printing or processing them as the workstation's delivery-note setting
 * directs. Save starts disabled and changes state only through setEnabledSaveButton and its own
 * action. The F8 button's label, icon and behaviour follow the setting values 1 to 4. After F8 the
 * bulk packing-note container is cleared, shouldClearMainScreen is set and the dialog is disposed.
 * Close offers to save only while Save is enabled.
 */
package obvatia.forms.scan;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.delivery.PrintMultipleDeliveryNotesRunnable;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JScanButton;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MultiReadShipmentAdjustmentsDialog extends JDialog
{
	protected transient ABSResourceBundle res = 
		    ABSResourceBundle.getBundle("MultiReadShipment_Res");
	
	/**
	 * Two pixels above and below, thirty on each side.
	 */
	public static final Insets BTN_MARGIN = new Insets(2, 30, 2, 30);
	
	private MultiReadShipmentAdjustmentsTable adjustmentsTable;
	
	private JScanButton btnSave;
	private JScanButton btnPrintNotes;
	private JScanButton btnClose;
	
	private JPanel panelButtons;
	
	private PackingNote packingNote;
	private List<PackingNote> childNotes;
	
	private boolean shouldClearMainScreen;
	
	public MultiReadShipmentAdjustmentsDialog(PackingNote packingNote, List<PackingNote>childNotes)
	{
		this.packingNote = packingNote;
		this.childNotes = childNotes;
		
		setLayout(new BorderLayout());
		initialize();
	}
	
	private void initialize()
	{
		setTitle(res.getString("titleAdjustDeliveredQuantities"));
		adjustmentsTable = new MultiReadShipmentAdjustmentsTable(this, packingNote, childNotes);
		add(adjustmentsTable);
		
		//Save button
		btnSave= new JScanButton(KeyEvent.VK_F7,res.getString("btnSave"),new SaveAction());
		btnSave.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Yes.gif"));
		btnSave.setMargin(BTN_MARGIN);
        btnSave.setEnabled(false);
        btnSave.setFocusable(false);
		
        //Print note button
        btnPrintNotes= new JScanButton(KeyEvent.VK_F8,res.getString("btnPrintNotes"),new PrintNotesAction());
        btnPrintNotes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deliverynote.gif"));
        btnPrintNotes.setMargin(BTN_MARGIN);
        btnPrintNotes.setEnabled(true);
        btnPrintNotes.setFocusable(false);
        
        // Settings 1 and 3 show the print label, 2 the process label and 4 the finish label; any
        // other value keeps the plain label without the F8 prefix.
        if (ABSSettings.getWorkstationSettings()
				.getDelNotePrintAndProcessing() == 1
				|| ABSSettings.getWorkstationSettings()
						.getDelNotePrintAndProcessing() == 3)
		{
			btnPrintNotes.setText("F8 "+ res.getString("btnPrintNotes"));
			btnPrintNotes.setIcon(ABSIconProvider.getInstance().getImageIcon(
					"/obvatia/icons/deliverynote.gif"));
		}
        
		if (ABSSettings.getWorkstationSettings()
				.getDelNotePrintAndProcessing() == 2)
		{
			btnPrintNotes.setText("F8 "+ res.getString("btnProcessNotes"));
			btnPrintNotes.setIcon(ABSIconProvider.getInstance().getImageIcon(
					"/obvatia/icons/Process.gif"));
		}
		
		if (ABSSettings.getWorkstationSettings()
				.getDelNotePrintAndProcessing() == 4)
		{
			btnPrintNotes.setText("F8 "+ res.getString("btnFinish"));
			btnPrintNotes.setIcon(ABSIconProvider.getInstance().getImageIcon(
					"/obvatia/icons/Complete.gif"));
		}
        
        //Close button
        btnClose = new JScanButton(KeyEvent.VK_F10, res.getString("btnClose"), new CloseAction()); 
        btnClose.setIcon(ABSIconProvider.getInstance().getImageIcon(
				"/obvatia/icons/close.gif"));
        btnClose.setMargin(BTN_MARGIN);
        btnClose.setEnabled(true);
        btnClose.setFocusable(false);
        
        
        panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelButtons.add(btnSave);
        panelButtons.add(btnPrintNotes);
        panelButtons.add(btnClose);
        panelButtons.setFocusable(true);
        add(panelButtons,BorderLayout.SOUTH);
        
        ImageIcon iconlogo = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/abslogo.png");
		this.setIconImage(iconlogo.getImage());
	}
	
	public boolean isShouldClearMainScreen()
	{
		return shouldClearMainScreen;
	}

	public void setShouldClearMainScreen(boolean shouldClearMainScreen)
	{
		this.shouldClearMainScreen = shouldClearMainScreen;
	}

	public void setEnabledSaveButton(boolean enabled)
	{
		btnSave.setEnabled(enabled);
	}
	
	public void showDialog()
	{
		// Passing null centres the dialog on the screen, and since it is modal, setVisible blocks
		// until the dialog closes.
		this.setSize((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth()-100, 
				(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight()-100);
		this.setLocationRelativeTo(null);
		this.setModal(true);
		this.setVisible(true);
	}
	
	private class SaveAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			actionSave();
			// Save is disabled even after a failed store, because actionSave handles a
			// ServerArchipelException itself.
			btnSave.setEnabled(false);
		}
	}
	
	private void actionSave()
	{
		try
		{
			// Every row of the table model is sent, not only the edited ones.
			List<PackingNoteLine> packingNoteLines = adjustmentsTable.getTableModel().getDataArray();
			ProxyAppServer.getInstance().getDeliveryMgr().storeAllPackingNoteLines(packingNoteLines);
		}
		catch (ServerArchipelException ex)
		{
			ExceptionHandler.handle(ex);
		}
	}
	
	private class PrintNotesAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			// The flag is set and the dialog disposed whether or not the print or process step
			// succeeds, since actionPrintProcess handles its own server errors.
			shouldClearMainScreen = true;
			actionPrintProcess(packingNote);
			MultiReadShipmentAdjustmentsDialog.this.dispose();
		}
	}
	
	private void actionPrintProcess(PackingNote packingNote)
	{
		try
		{
			// Setting 1 stores, processes and prints; 2 stores and processes; 3 stores and prints;
			// 4 only stores; any other value stores nothing but still clears the container.
			if (ABSSettings.getWorkstationSettings()
					.getDelNotePrintAndProcessing() == 1
					|| ABSSettings.getWorkstationSettings()
							.getDelNotePrintAndProcessing() == 2)
			{
				// A failure here throws straight to the catch, so with setting 1 neither the print
				// nor the container clearing happens.
				actionSaveAndProcess(packingNote);
			}
			if (ABSSettings.getWorkstationSettings()
					.getDelNotePrintAndProcessing() == 1)
			{
				printDeliveryNote();
			}
			if (ABSSettings.getWorkstationSettings()
					.getDelNotePrintAndProcessing() == 3)
			{
				// actionSave reports its own errors, so with setting 3 printing goes ahead even if
				// the store failed.
				actionSave();
				printDeliveryNote();
			}
			if (ABSSettings.getWorkstationSettings()
					.getDelNotePrintAndProcessing() == 4)
			{
				actionSave();
			}
			// Reached only when no step above threw.
			PackingNotesInBulkForMultiReadScanContainer.getInstance().clearPackingNotes();
		}
		catch (ServerArchipelException e)
		{
			ExceptionHandler.handleWithDialog(e, e.getMessage());
		}
	}
	
	private void actionSaveAndProcess(
			PackingNote packingNote) throws ServerArchipelException
	{
		ProxyAppServer
				.getInstance()
				.getDeliveryMgr()
				.storeAllPackingNoteLinesAndProcessPackingNote(
						packingNote, adjustmentsTable.getTableModel().getDataArray());
	}
	
	private void printDeliveryNote()
	{
		// Printing runs on its own single thread, off the Swing event thread; shutdown lets the
		// submitted task finish and then ends that thread.
		ExecutorService service = Executors.newSingleThreadExecutor();
		service.submit(new PrintMultipleDeliveryNotesRunnable(
				PackingNotesInBulkForMultiReadScanContainer.getInstance().getAllPackingNotes(),
				"MultireadShipment"));
		service.shutdown();
	}
	
	private class CloseAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			// The question is asked only while Save is enabled; Yes saves first, No closes without
			// saving, and either answer disposes the dialog.
			if (btnSave.isEnabled())
			{
				int answer = JOptionPane.showConfirmDialog(MultiReadShipmentAdjustmentsDialog.this,
						res.getString("msgAreYouSure"), res.getString("titleWarning"), 
						JOptionPane.YES_NO_OPTION);
				
				if (answer == JOptionPane.YES_OPTION)
				{
					actionSave();
			    }
			}
			MultiReadShipmentAdjustmentsDialog.this.dispose();
		}
	}
	
	
}
