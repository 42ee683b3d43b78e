/*
 * A one-column model that holds the list of sensitivity values offered for a UHF reader antenna.
 */
package obvatia.models.uhf;

import obvatia.swing.table.ABSPOTableModel;

/**
 * The sensitivity values (Integers) that an antenna of a UHF reader can be set to.
 */
public class UhfAntennaSensitivityComboModel extends ABSPOTableModel {

  private static final long serialVersionUID = 1L;

  @Override
  public int getColumnCount() {
    return 1;
  }
}
