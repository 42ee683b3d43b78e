/*
 * Holds in memory the whole list of prices for one parent record and shows, in a read-only field,
 * the one that applies today. A double click opens a modal dialog whose grid refresh fills from
 * that list. saveChanges takes the grid's rows back as the list, appends stored prices removed
 * through deletePrice, and recomputes the price shown. Nothing is written to the database here:
 * the parent gets every price, flagged ones included, through getAllPrices. setParentPO raises
 * shouldRefresh and refresh lowers it.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.IPriceParent;
import obvatia.forms.contract.GenericPriceTable;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows the price of one kind (type) that applies today to its parent record, and opens on a double
 * click the dialog with all prices of the parent in a GenericPriceTable, where prices are added,
 * changed and deleted. The prices stay with the parent record, which stores them.
 */
public class JGenericPriceField extends JABSTextField {

	private static final long serialVersionUID = 1L;

	/** The kind of price (1 wash, 2 rent, 3 replacement, 4 sales, 7 emblem ...). */
	public final int type;
	/** Set when the prices shown must be read again from the parent. */
	public boolean shouldRefresh = true;

	protected transient ABSResourceBundle res = ABSResourceBundle.getBundle("Prices_Res");
	protected GenericPrice genericPrice;
	protected PersistentObject parentPO;
	/**
	 * Every price held for the parent, including those flagged 'D' after saveChanges; refresh,
	 * currentPrice and setGenericPrice all read it.
	 */
	protected ArrayList<GenericPrice> prices = new ArrayList<GenericPrice>();
	/** The sales prices by volume among the prices shown (a contract's sales prices). */
	public ArrayList<GeneralSalesPrice> allCustomerPrices = new ArrayList<GeneralSalesPrice>();
	/**
	 * The grid of the last dialog opened, so the no-argument refresh can repopulate it; it is null
	 * until openDialog first runs.
	 */
	private GenericPriceTable priceTable;
	/**
	 * Stored prices removed since the last saveChanges; they are appended to prices there so the
	 * parent's save still sees them.
	 */
	private final ArrayList<GenericPrice> deletedPrices = new ArrayList<GenericPrice>();
	private NumberFormat numberFormat = NumberFormat.getInstance();
	private String parentTitle;
	private int specificPriority;
	private int accessLevel;

	public JGenericPriceField(int type) {
		this.type = type;
		setEditable(false);
		setHorizontalAlignment(RIGHT);
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The field itself is never editable: only a double click on an enabled field
				// opens the dialog.
				if (e.getClickCount() == 2 && isEnabled()) {
					openDialog();
				}
			}
		});
	}

	/** Opens the dialog with the parent's prices; OK keeps the changes in the field. */
	public void openDialog() {
		Window owner = SwingUtilities.getWindowAncestor(this);
		// Application-modal, so setVisible at the end blocks until OK or Cancel disposes the
		// dialog.
		final JDialog dialog = new JDialog(owner, parentTitle, Dialog.ModalityType.APPLICATION_MODAL);
		final GenericPriceTable table = createPriceTable(dialog);
		priceTable = table;
		if (parentPO instanceof IPriceParent) {
			table.setParentPO((IPriceParent) parentPO);
		}
		refresh(table);
		JABSButton btnOk = new JABSButton(false);
		btnOk.setText(res.getString("btnOk"));
		// Without full access the dialog is view-only: OK stays disabled and only Cancel closes
		// it.
		btnOk.setEnabled(accessLevel == JABSPresentationObjectGeneric.ACCESS_FULL);
		btnOk.addActionListener(e -> {
			// If validation fails, the dialog stays open for corrections; if saving throws, the
			// error is reported and the dialog also stays open.
			if (table.validateChanges()) {
				try {
					table.saveChanges();
					dialog.dispose();
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
			}
		});
		JABSButton btnCancel = new JABSButton(false);
		btnCancel.setText(res.getString("btnCancel"));
		btnCancel.addActionListener(e -> {
			try {
				table.cancelChanges();
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			// Disposed even when cancelChanges throws, so Cancel always closes the dialog.
			dialog.dispose();
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOk);
		buttons.add(btnCancel);
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(table, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}

	/** The grid of the dialog for this kind of price. */
	protected GenericPriceTable createPriceTable(JDialog dialog) {
		return new GenericPriceTable(dialog, this);
	}

	/** Shows the prices again in the dialog's grid. */
	public void refresh() {
		if (priceTable != null) {
			refresh(priceTable);
		}
	}

	/** Shows the field's prices in the grid, only the current and later ones when the grid asks. */
	public void refresh(GenericPriceTable table) {
		ArrayList<GenericPrice> rows = new ArrayList<GenericPrice>();
		Date today = new Date(System.currentTimeMillis());
		for (GenericPrice price : prices) {
			// With only-active set, a price is hidden only when it started today or earlier and is
			// not the one shown. For example, with the shown price started 10 days ago, an older
			// one 40 days ago and the next starting in 5 days, only the older one is hidden.
			if (!table.isOnlyActive() || price == genericPrice || price.getStartDate() == null
					|| ABSUtil.compareSQLDates(price.getStartDate(), today) > 0) {
				rows.add(price);
			}
		}
		table.getTableModel().populate(rows);
		// Rebuilt from the rows shown, so it holds only the sales prices visible in the grid.
		allCustomerPrices = new ArrayList<GeneralSalesPrice>();
		for (GenericPrice price : rows) {
			if (price instanceof GeneralSalesPrice) {
				allCustomerPrices.add((GeneralSalesPrice) price);
			}
		}
		shouldRefresh = false;
	}

	/** A new price of the field's kind, from today on. */
	public GenericPrice createPriceObject() {
		GenericPrice price = new GenericPrice();
		price.setStartDate(new Date(System.currentTimeMillis()));
		price.setPriority(specificPriority);
		price.setDbFlag('I');
		return price;
	}

	/** Two prices may not start on the same day; false when they do. */
	public boolean checkOverlap(GenericPrice price, GenericPrice other) {
		// True means no clash; a missing start date on either price counts as no clash, and only
		// the same day on both gives false.
		return price.getStartDate() == null || other.getStartDate() == null
				|| ABSUtil.compareSQLDates(price.getStartDate(), other.getStartDate()) != 0;
	}

	/** Keeps the prices of the grid (and the deleted ones, flagged for the parent's save). */
	public void saveChanges(ArrayList rows) {
		// The grid's rows replace the list outright, so a removed price that was never stored
		// simply disappears.
		prices = new ArrayList<GenericPrice>(rows);
		for (GenericPrice deleted : deletedPrices) {
			prices.add(deleted);
		}
		deletedPrices.clear();
		// Recomputed after the merge; when no remaining price has started yet, the field is
		// cleared.
		setGenericPrice(currentPrice());
	}

	/** A deleted price that is stored is kept, flagged 'D', for the parent's save. */
	public void deletePrice(GenericPrice price) {
		// A price never stored (ID 0 or less) has nothing to delete on the server, so it is
		// dropped rather than kept.
		if (price.getID() > 0) {
			price.setDbFlag('D');
			deletedPrices.add(price);
		}
	}

	/** The price that applies today: the one with the latest start date not after today. */
	private GenericPrice currentPrice() {
		GenericPrice current = null;
		Date today = new Date(System.currentTimeMillis());
		for (GenericPrice price : prices) {
			// Skips prices flagged 'D', without a start date, or starting after today; of the
			// rest, the latest start wins. Starts 30 days ago, 10 days ago and in 5 days give the
			// one 10 days ago. On a tie the first in list order stays.
			if (price.getDbFlag() != 'D' && price.getStartDate() != null && ABSUtil.compareSQLDates(price.getStartDate(), today) <= 0
					&& (current == null || ABSUtil.compareSQLDates(price.getStartDate(), current.getStartDate()) > 0)) {
				current = price;
			}
		}
		return current;
	}

	/** All prices of the field, the deleted ones flagged 'D'. */
	public ArrayList<GenericPrice> getAllPrices() {
		return prices;
	}

	public GenericPrice getGenericPrice() {
		return genericPrice;
	}

	public void setGenericPrice(GenericPrice genericPrice) {
		this.genericPrice = genericPrice;
		// A price set from outside is added to the list, so it also appears in the dialog.
		if (genericPrice != null && !prices.contains(genericPrice)) {
			prices.add(genericPrice);
		}
		setText(genericPrice == null ? "" : numberFormat.format(genericPrice.getPrice()));
	}

	/** The parent record of the prices (its validity bounds the start dates when it has one). */
	public IPriceParent getParentPO() {
		return parentPO instanceof IPriceParent ? (IPriceParent) parentPO : null;
	}

	public void setParentPO(PersistentObject parentPO) {
		this.parentPO = parentPO;
		// A new parent makes the held prices stale, so shouldRefresh is raised; the field does not
		// reload them itself.
		shouldRefresh = true;
	}

	public void setNumberFormat(NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
		// Re-applies the current price so the text is formatted at once with the new format.
		setGenericPrice(genericPrice);
	}

	public void setParentTitle(String parentTitle) {
		this.parentTitle = parentTitle;
	}

	public int getSpecificPriority() {
		return specificPriority;
	}

	public void setSpecificPriority(int specificPriority) {
		this.specificPriority = specificPriority;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}

	/** No price applies: the field is cleared and marked. */
	public void setNotApplicable() {
		// Only the shown price is cleared; the list of prices is kept.
		genericPrice = null;
		setText(res.getString("txtNotApplicable"));
	}
}
