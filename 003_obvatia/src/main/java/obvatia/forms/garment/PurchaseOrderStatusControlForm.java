/*
 * A window puts a stockroom combo box above a grid of purchase orders in progress, and choosing a
 * stockroom repopulates the grid. The constructor links the grid to the selection panel and fills
 * the stockrooms last. The stockroom choice stays disabled while any lock bit set through
 * setStockroomSelectionEnabled remains, and enableSaveExitButtons never enables it over a lock.
 * actionDestroy disposes the window only when the grid agrees to close.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/**
 * The purchase order status control: a stockroom is chosen and its purchase orders in progress
 * are listed, to be printed, sent, confirmed and received.
 */
public class PurchaseOrderStatusControlForm extends JFrame implements DataEntryFormIC {

	private static final long serialVersionUID = 1L;

	final PurchaseOrdersInProgressStatusControlTable inProgressTable = new PurchaseOrdersInProgressStatusControlTable();
	final JStockroomSelection presentation = new JStockroomSelection(this);
	private PersistentObject parentObject;
	/** The reasons (bits) for which the stockroom choice is locked; it is free again when none is left. */
	private int stockroomSelectionLocks;

	public PurchaseOrderStatusControlForm() {
		super(ABSResourceBundle.getBundle("PurchaseOrder_Res").getString("titlePurchaseOrderStatusControl"));
		inProgressTable.setParentPresentationObject(presentation);
		getContentPane().add(presentation, BorderLayout.NORTH);
		getContentPane().add(inProgressTable, BorderLayout.CENTER);
		setSize(900, 600);
		presentation.fillStockrooms();
	}

	/** Locks or frees the stockroom choice for one reason (2: a purchase order dialog is open). */
	public void setStockroomSelectionEnabled(boolean enabled, int reason) {
		// Enabling clears the reason's bits and disabling sets them. With reasons 2 and 4 both
		// locked (6), freeing 2 leaves 4, and the box stays disabled until 4 is freed too.
		stockroomSelectionLocks = enabled ? stockroomSelectionLocks & ~reason : stockroomSelectionLocks | reason;
		presentation.cmbStockroom.setEnabled(stockroomSelectionLocks == 0);
	}

	public void setAccessLevel(int accessLevel) {
		inProgressTable.setAccessLevel(accessLevel);
	}

	public PersistentObject getParentObject() {
		return parentObject;
	}

	public void setParentObject(PersistentObject parentObject) {
		this.parentObject = parentObject;
	}

	/**
	 * Opens without a parent presentation object.
	 */
	public boolean actionOpen(int mode, JABSTablePanel tablePanel) {
		return actionOpen(mode, tablePanel, null);
	}

	/** Shows the window on the stockroom chosen. */
	public boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
		// Only shows the window; the mode and the panels change nothing here.
		setVisible(true);
		return true;
	}

	public boolean actionDestroy() {
		// The grid decides first; if it refuses, the window stays open and false is returned.
		boolean destroyed = inProgressTable.actionDestroy();
		if (destroyed) {
			dispose();
		}
		return destroyed;
	}

	public void enableSaveExitButtons(boolean enabled) {
		// The box follows the save/exit state but stays disabled while any lock bit is set.
		presentation.cmbStockroom.setEnabled(enabled && stockroomSelectionLocks == 0);
	}

	/** The stockroom choice; a chosen stockroom fills the grid. */
	static class JStockroomSelection extends JABSPresentationObject {

		private static final long serialVersionUID = 1L;

		/**
		 * Assigned in jbInit.
		 */
		JABSComboBox cmbStockroom;
		/**
		 * Kept so the combo listener can reach the form's grid.
		 */
		private final PurchaseOrderStatusControlForm form;

		JStockroomSelection(PurchaseOrderStatusControlForm form) {
			super(form);
			this.form = form;
		}

		protected void jbInit() {
			cmbStockroom = new JABSComboBox();
			cmbStockroom.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A null selection, as while the box is emptied, is ignored, so the grid is
					// only populated for a real stockroom.
					if (cmbStockroom.getSelectedItem() != null) {
						form.inProgressTable.populate((StockRoom) cmbStockroom.getSelectedItem());
					}
				}
			});
			add(cmbStockroom);
		}

		void fillStockrooms() {
			try {
				// Emptied first so a second fill does not list stockrooms twice; after a server
				// error the box keeps only what was added before it.
				cmbStockroom.removeAllItems();
				for (Object stockroom : ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(new SelectionCriteria(), StockRoom.class)) {
					cmbStockroom.addItem(stockroom);
				}
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}

		protected void mapObjectToScreen(PersistentObject po) {
			cmbStockroom.setSelectedItem(po);
		}

		/** The record becomes the stockroom chosen. */
		protected void mapScreenToObject(PersistentObject po) {
			// Precondition: a stockroom is selected, since the cast and getID need one. Only its
			// ID is copied into the record.
			po.setID(((StockRoom) cmbStockroom.getSelectedItem()).getID());
		}
	}
}
