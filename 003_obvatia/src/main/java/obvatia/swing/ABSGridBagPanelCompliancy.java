/*
 * Lays out one group of compliancy-checked fields under a titled border, and reports whether any
 * of them carries a client-property mark for breaking its rule.
 */
package obvatia.swing;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * A group of fields under one compliancy rule (the logistics or miscellaneous settings of a contract
 * product), with a titled border.
 */
public class ABSGridBagPanelCompliancy extends ABSGridBagPanel {

    private final String groupName;

    public ABSGridBagPanelCompliancy(String name, String groupName) {
        super();
        setName(name);
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setLabelText(String text) {
        setBorder(BorderFactory.createTitledBorder(text));
    }

    /** True when no field of the group breaks its rule. */
    public boolean isCompliant() {
        // The panel's own mark is checked first, then only direct children. A mark on a component
        // nested inside another child is not seen.
        if (Boolean.TRUE.equals(getClientProperty(JABSCompliancyLabel.NOT_COMPLIANT))) {
            return false;
        }
        for (Component c : getComponents()) {
            if (c instanceof JComponent
                    && Boolean.TRUE.equals(((JComponent) c).getClientProperty(JABSCompliancyLabel.NOT_COMPLIANT))) {
                return false;
            }
        }
        return true;
    }
}
