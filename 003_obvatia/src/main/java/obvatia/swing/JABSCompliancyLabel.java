package obvatia.swing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * The label of a field whose value a contract's compliancy template rules. It keeps the rule of
 * each named field and shows, next to its text, whether the fields it labels comply: a field that
 * breaks its rule carries the client property NOT_COMPLIANT.
 */
public class JABSCompliancyLabel extends JLabel {

    /** Client property set to Boolean.TRUE on a field whose value breaks its compliancy rule. */
    public static final String NOT_COMPLIANT = "absNotCompliant";

    private final List<JComponent> components = new ArrayList<JComponent>();
    private final Map<String, Integer> rules = new HashMap<String, Integer>();
    private int mode;
    private Object contractProductGroup;

    public JABSCompliancyLabel() {
        super();
    }

    public JABSCompliancyLabel(String text) {
        super(text);
    }

    /** Links the label to a field whose compliancy it shows. */
    public void setCompliancyLabelFor(JComponent component) {
        components.add(component);
        setLabelFor(component);
    }

    public List<JComponent> getCompliancyComponents() {
        return components;
    }

    public void setCompliancyRule(String componentName, int rule) {
        rules.put(componentName, Integer.valueOf(rule));
    }

    /** The rule of the named field (0 when it has none). */
    public int getCompliancyRule(String componentName) {
        Integer rule = rules.get(componentName);
        return rule == null ? 0 : rule.intValue();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Object getContractProductGroup() {
        return contractProductGroup;
    }

    public void setContractProductGroup(Object contractProductGroup) {
        this.contractProductGroup = contractProductGroup;
    }

    /** True when none of the linked fields breaks its rule. */
    public boolean isCompliant() {
        for (JComponent c : components) {
            if (Boolean.TRUE.equals(c.getClientProperty(NOT_COMPLIANT))) {
                return false;
            }
        }
        return true;
    }

    /** Shows the compliancy of the linked fields: a warning icon and tooltip when one breaks its rule. */
    public void refreshCompliancy() {
        boolean compliant = isCompliant();
        boolean ruled = !rules.isEmpty();
        setIcon(ruled || !compliant ? ABSIconProvider.getInstance().getImageIcon(
                compliant ? "/obvatia/icons/compliant.gif" : "/obvatia/icons/notcompliant.gif") : null);
        setToolTipText(compliant ? null
                : ABSResourceBundle.getBundle("JABSCompliancyLabel_Res").getString("msgNotCompliant"));
    }
}
