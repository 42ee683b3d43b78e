/*
 * Builds one tab per contract component in a modal dialog and passes each call on the dialog to
 * every page in turn: access level and parent presentation object at creation, then the contract
 * when it is set, saving, mode refresh and teardown. Pages are kept in insertion order, so tabs,
 * loading and saving always run 2, 7, 3.
 */
package obvatia.forms;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.contract.CompliancyDelegate;
import obvatia.forms.contract.JContractCommentsOnInvoice;
import obvatia.forms.contract.JContractComponentsPayment;
import obvatia.forms.contract.JContractComponentsProducts;
import obvatia.swing.AbsTreeDialogListBuilder;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.button.JABSSaveButton;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The components of a contract (its products, payment, comments on the invoice), each in its own page,
 * opened on the contract that is the parent record; a route-service contract has none of these. The
 * pages are keyed by component number as the contract screen's buttons are (2 garments, 7 payment,
 * 3 invoicing). Save stores each page's component of the contract.
 */
public class ABSCompliancyTreeDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final AbsTreeDialogListBuilder.TreeDialogType dialogType;
	/**
	 * A LinkedHashMap, so iteration follows insertion order. Its key is what setDefaultOpenDialog
	 * looks up.
	 */
	private final Map<Integer, JABSPresentationObject> components = new LinkedHashMap<Integer, JABSPresentationObject>();
	private final JTabbedPane pages = new JTabbedPane();
	private CompliancyDelegate compliancyDelegate;
	private PersistentObject contract;

	public ABSCompliancyTreeDialog(Frame owner, int accessLevel) {
		this(owner, accessLevel, AbsTreeDialogListBuilder.TreeDialogType.CONTRACT_COMPONENTS);
	}

	public ABSCompliancyTreeDialog(Frame owner, int accessLevel, AbsTreeDialogListBuilder.TreeDialogType dialogType) {
		super(owner, true);
		this.dialogType = dialogType;
		// Any other dialog type gets no pages, which leaves an empty tab pane, and a save then
		// returns true at once.
		if (dialogType == AbsTreeDialogListBuilder.TreeDialogType.CONTRACT_COMPONENTS) {
			components.put(Integer.valueOf(2), new JContractComponentsProducts());
			components.put(Integer.valueOf(7), new JContractComponentsPayment());
			components.put(Integer.valueOf(3), new JContractCommentsOnInvoice());
		}
		for (JABSPresentationObject component : components.values()) {
			component.setAccessLevel(accessLevel);
			pages.addTab(component.getName() != null ? component.getName() : component.getClass().getSimpleName(), component);
		}
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pages, BorderLayout.CENTER);
		JABSSaveButton btnSave = new JABSSaveButton();
		btnSave.addActionListener(ev -> actionSave());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnSave);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(800, 600);
		setLocationRelativeTo(owner);
	}

	public AbsTreeDialogListBuilder.TreeDialogType getDialogType() {
		return dialogType;
	}

	public void setTitleDialog(String title) {
		setTitle(title);
	}

	public void setCompliancyDelegate(CompliancyDelegate compliancyDelegate) {
		this.compliancyDelegate = compliancyDelegate;
	}

	public void setParentPresentationObject(JABSPresentationObjectGeneric parent) {
		for (JABSPresentationObject component : components.values()) {
			component.setParentPresentationObject(parent);
		}
	}

	/**
	 * The contract whose components are shown: each page shows its stored component of it (modified), or a new
	 * one (added) where the contract has none yet.
	 */
	public void setParentObject(PersistentObject contract) {
		this.contract = contract;
		for (JABSPresentationObject component : components.values()) {
			component.setParentObject(contract);
			// A null contract, or one with an ID of 0 or less, is only passed on; no page loads or
			// starts a new record.
			if (contract != null && contract.getID() > 0) {
				// Keeps the object the page had before the load, so that when the load finds
				// nothing the page can start its new record from it.
				PersistentObject none = component.getCurrentObject();
				try {
					component.setMode(JABSPresentationObjectGeneric.MODE_MODIFY);
					component.actionLoad(contract.getID());
				} catch (NoDataFoundException ex) {
					component.setCurrentObject(null);
				} catch (Exception ex) {
					ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
				}
				if (component.getCurrentObject() == null) {
					try {
						component.setCurrentObject(none);
						component.setMode(JABSPresentationObjectGeneric.MODE_ADD);
						component.actionNew();
					} catch (Exception ex) {
						ExceptionHandler.handle(ex);
					}
				}
			}
		}
	}

	/** Saves each page's component of the contract; false when a page refuses. */
	public boolean actionSave() {
		for (JABSPresentationObject component : components.values()) {
			// The contract is set again before each save, so every page saves under the contract
			// this dialog holds.
			component.setParentObject(contract);
			// Stops at the first page that refuses, and nothing here undoes the earlier saves.
			// With pages 2, 7 and 3, a refusal on 7 leaves 2 saved and 3 unsaved.
			if (!component.actionSave()) {
				return false;
			}
		}
		return true;
	}

	/** Opens on the page of this component (the invoicing components 4 and 12 share one page). */
	public void setDefaultOpenDialog(int component) {
		// For example, 12 maps to 3 and opens the invoicing page. 5 has no page, so get returns
		// null and the selected tab stays as it was.
		JABSPresentationObject page = components.get(Integer.valueOf(component == 4 || component == 12 ? 3 : component));
		if (page != null) {
			pages.setSelectedComponent(page);
		}
	}

	/** Each page is shown again for the contract's current compliancy. */
	public void refreshAndCalculateCompliencyForGeneralButtons() {
		// Without a delegate, the pages keep their modes and are only repainted.
		if (compliancyDelegate != null) {
			for (JABSPresentationObject component : components.values()) {
				component.setMode(compliancyDelegate.getMode());
			}
		}
		pages.repaint();
	}

	public void actionDestroy() {
		for (JABSPresentationObject component : components.values()) {
			component.actionDestroy();
		}
		// After the clear the dialog has no pages: setParentObject does nothing, actionSave
		// returns true, and setDefaultOpenDialog selects nothing.
		components.clear();
	}
}
