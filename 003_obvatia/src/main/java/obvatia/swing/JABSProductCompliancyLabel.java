/*
 * A compliancy label for a whole product group: it is compliant only when the inherited check
 * passes and every linked ABSGridBagPanelCompliancy reports itself compliant.
 */
package obvatia.swing;

import javax.swing.JComponent;

/**
 * The compliancy label of a contract product's group of fields (a whole ABSGridBagPanelCompliancy).
 */
public class JABSProductCompliancyLabel extends JABSCompliancyLabel {

    public JABSProductCompliancyLabel() {
        super();
    }

    /** True when no field of the linked groups breaks its rule. */
    public boolean isCompliant() {
        // The inherited check runs first; linked components that are not ABSGridBagPanelCompliancy
        // are left to it.
        if (!super.isCompliant()) {
            return false;
        }
        for (JComponent c : getCompliancyComponents()) {
            if (c instanceof ABSGridBagPanelCompliancy && !((ABSGridBagPanelCompliancy) c).isCompliant()) {
                return false;
            }
        }
        return true;
    }
}
