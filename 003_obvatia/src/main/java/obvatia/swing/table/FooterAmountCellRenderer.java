/*
 * An amount renderer for a table panel's footer totals: it uses a bold font and the number of
 * decimals the caller chooses, and it keeps a reference to the panel for getTablePanel.
 */
package obvatia.swing.table;

import java.awt.Font;

import obvatia.swing.JABSTablePanel;

/**
 * Renders the totals of a table panel's footer row: amounts in bold with the given decimals.
 */
public class FooterAmountCellRenderer extends AmountCellRenderer {

    private final JABSTablePanel tablePanel;

    public FooterAmountCellRenderer(JABSTablePanel tablePanel, int decimals) {
        this.tablePanel = tablePanel;
        setFractionDigits(decimals);
        setFont(getFont().deriveFont(Font.BOLD));
    }

    public JABSTablePanel getTablePanel() {
        return tablePanel;
    }
}
