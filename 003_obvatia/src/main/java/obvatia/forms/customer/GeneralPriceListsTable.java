/*
 * Grid panel of all general price lists, read through the contract manager and filled when the
 * panel opens, offering add, modify and refresh. Each row opens in GeneralPriceListDialog, whose
 * JGenericPriceList form edits the list.
 */
package obvatia.forms.customer;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.models.customer.GeneralPriceListTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The general price lists: a price list is added and changed in JGenericPriceList, which shows the
 * grid of its price lines once the price list is saved.
 */
public class GeneralPriceListsTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/** The form of one price list. */
	public static class GeneralPriceListDialog extends JDataEntryDialog {

		private static final long serialVersionUID = 1L;

		public GeneralPriceListDialog(int accessLevel, IABSTableModel tableModel) throws Exception {
			// Two-argument super, unlike the price line dialogs, which pass true as a third
			// argument.
			super(accessLevel, tableModel);
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JGenericPriceList();
		}
	}

	public GeneralPriceListsTable() {
		// true fills the grid when it opens, unlike the distribution points grid, which waits for
		// its department.
		super(true, CFG_ADD | CFG_MODIFY | CFG_REFRESH);
		setTitle(ABSResourceBundle.getBundle("GeneralPriceList_Res").getString("titleGeneralPriceLists"));
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Null criteria are replaced by empty ones, so every price list is read.
		return ProxyAppServer.getInstance().getContractMgr()
				.genericGetAll(conditions != null ? conditions : new SelectionCriteria(), GeneralPriceList.class);
	}

	/** The grid offers no delete (CFG_DELETE is not set): contracts and customers name the price lists. */
	public void deleteRecord(long id) {
		throw new UnsupportedOperationException("GeneralPriceListsTable.deleteRecord: price lists are not deleted here");
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog gets this grid's tableModel, from which it picks the row it shows.
		return new GeneralPriceListDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new GeneralPriceListTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Widths 100, 250, 150 and 50 for model columns 0 to 3.
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 250));
		tcm.addColumn(new TableColumn(2, 150));
		tcm.addColumn(new TableColumn(3, 50));
		return tcm;
	}
}
