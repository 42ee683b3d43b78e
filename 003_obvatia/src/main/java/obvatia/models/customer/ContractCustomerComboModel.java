/*
 * Two-column model of a contract's customers for a combo box: the contract customer code, then the
 * linked customer's name.
 */
package obvatia.models.customer;

import obvatia.bl.contract.ContractCustomer;
import obvatia.swing.table.ABSPOTableModel;

/**
 * The customers of a contract for a combo box: the code and the customer's name.
 */
public class ContractCustomerComboModel extends ABSPOTableModel {

  private static final long serialVersionUID = 1L;

  @Override
  public int getColumnCount() {
    return 2;
  }

  @Override
  public Object getValueAt(int row, int col) {
    ContractCustomer cc = (ContractCustomer) getObjectAt(row);
    if (cc == null)
      return null;
    if (col == 0)
      return cc.getCode();
    // Every column but 0 gives the name, or null when no customer is linked.
    return cc.getCustomer() != null ? cc.getCustomer().getName() : null;
  }
}
