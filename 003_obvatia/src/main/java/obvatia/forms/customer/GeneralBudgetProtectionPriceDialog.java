/*
 * Modal entry dialog for budget protection price lines. It reuses GeneralPriceTable.JGeneralPrice
 * and makes it create GeneralBgProtectionPrice records. After each successful save it asks the
 * owning price grid to read its rows again.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The modal dialog in which a general budget protection price of the grid's price list is entered;
 * the grid is read again after a save.
 */
public class GeneralBudgetProtectionPriceDialog extends JDataEntryDialog {

	private final GeneralBudgetProtectionPriceTable priceTable;

	public GeneralBudgetProtectionPriceDialog(GeneralBudgetProtectionPriceTable priceTable, int accessLevel,
			IABSTableModel tableModel) throws Exception {
		super(accessLevel, tableModel, true);
		this.priceTable = priceTable;
		setTitleForm(ABSResourceBundle.getBundle("GeneralPriceList_Res").getString("titleGeneral_Price_ListBudgetProtection"));
	}

	protected JABSPresentationObject createPresentationObject() {
		return new GeneralPriceTable.JGeneralPrice(this) {
			protected GenericPrice newPrice() {
				// The record class also decides what load reads, since load asks for the class of
				// newPrice(); a line opened here is therefore loaded as a
				// GeneralBgProtectionPrice.
				return new GeneralBgProtectionPrice();
			}
		};
	}

	public boolean actionSave() {
		// A failed save returns before the refresh, so the grid keeps the rows it had.
		if (!super.actionSave()) {
			return false;
		}
		priceTable.actionRefreshGrid();
		return true;
	}
}
