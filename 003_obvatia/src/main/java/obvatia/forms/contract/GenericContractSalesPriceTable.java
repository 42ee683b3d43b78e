/*
 * Specializes the generic price table for contract sales prices. It swaps in its own table model,
 * an eleven-column layout that puts model column 9 third and adds model column 10 at the end, and
 * its own listeners for selection and for the only-active check box. Validation first requires a
 * price for volume 1 and only then runs the inherited row checks.
 */
package obvatia.forms.contract;

import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GenericContractSalesPriceTable extends GenericPriceTable {

	protected GenericContractSalesPriceTable(JDialog dialog, JGenericContractPriceField field) {
		super(dialog, field);
		table.setNextRowOnEnter(true);
		
		// This listener is added for every user, on top of the one the base constructor registers
		// only for ratification users and certain price types.
		table.getSelectionModel().addListSelectionListener(new GenericContractSalesPriceTableSelectionListener(this));
	}

	@Override
	protected void createAddToolPanel() {
		// res is assigned only here, and validateRows reads its error texts from it, so this panel
		// must be built before validation can show a message.
		res = ABSResourceBundle.getBundle("Prices_Res");
		addToolPanel = new JPanel();
		cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_active"));
		
		cbOnlyShowActive.addItemListener(new GenericContractSalesPriceTableOnlyActiveListener(this));
		
		addToolPanel.add(cbOnlyShowActive);
	}
	
	@Override
	public TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 100));
		tcm.addColumn(new TableColumn(9, 100));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 150));
		tcm.addColumn(new TableColumn(4, 135));
		tcm.addColumn(new TableColumn(5, 150));
		tcm.addColumn(new TableColumn(6, 130));
		tcm.addColumn(new TableColumn(7, 135));
		tcm.addColumn(new TableColumn(8, 210));
		tcm.addColumn(new TableColumn(10, 150));
		
		return tcm;
	}
	
	@Override
	public IABSTableModel initTableModel(int priceType) {
		return new GenericContractSalesPriceTableModel(this, field, priceType);
	}
	
	@Override
	public boolean validateRows() {
		// Having no prices at all counts as valid and skips the inherited checks entirely.
		if (field.allCustomerPrices == null || field.allCustomerPrices.isEmpty())
			return true;
		
		// A price for volume 1 is required
		if (field.allCustomerPrices.stream().filter(gp -> gp.getVolume() == 1).findAny().isPresent()) {
			// One volume-1 price anywhere in allCustomerPrices is enough: volumes 1, 10 and 50 go
			// on to super.validateRows, while 10 and 50 alone fail here.
			return super.validateRows();
		} else {
			JOptionPane.showMessageDialog(this, res.getString("noPriceForVolume1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			// On failure the field is refreshed after the message, and returning false stops the
			// save.
			field.refresh();
			return false;
		}
		
	}
	
	private boolean checkTableRows() {
		return true;
	}
	
	public boolean validateDelete() {
		return checkTableRows();
	}
}
