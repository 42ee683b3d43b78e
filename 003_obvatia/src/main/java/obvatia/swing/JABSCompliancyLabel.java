/*
 * A label that tracks a list of linked fields and a map of rules keyed by field name, and shows by
 * icon and tooltip whether any linked field is marked non-compliant. Fields are linked with
 * setCompliancyLabelFor. refreshCompliancyForData then checks each field's name against the
 * matching group flag of every customer row, stores the result as the NOT_COMPLIANT client
 * property on that field, and calls refreshCompliancy to redraw. The compliant state thus lives on
 * the fields themselves, so isCompliant reflects whatever was last stored; a delegate, when set,
 * supplies the mode before each refresh.
 */
package obvatia.swing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

import obvatia.bl.contract.IContractFields;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.forms.contract.CompliancyDelegate;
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

    /**
     * Fields in link order; a field linked twice appears twice and is checked twice.
     */
    private final List<JComponent> components = new ArrayList<JComponent>();
    /**
     * One rule per field name; a second rule for the same name replaces the first.
     */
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
        // setLabelFor keeps only the last field linked, while the list keeps all of them.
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
            // Boolean.TRUE.equals treats a missing property (null) as compliant, so a field never
            // checked counts as compliant.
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
        // The icon is shown when rules exist or a field breaks its rule; with no rules and every
        // field compliant, the icon is removed.
        setIcon(ruled || !compliant ? ABSIconProvider.getInstance().getImageIcon(
                compliant ? "/obvatia/icons/compliant.gif" : "/obvatia/icons/notcompliant.gif") : null);
        // The tooltip explains only a failure; it is cleared when all fields comply.
        setToolTipText(compliant ? null
                : ABSResourceBundle.getBundle("JABSCompliancyLabel_Res").getString("msgNotCompliant"));
    }

    /** The compliancy of the contract the label's fields belong to: its mode is the label's mode. */
    public void setDelegate(CompliancyDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Shows the compliancy of the customers on the contract (one row a customer) for the group of
     * each linked field: the field breaks its rule when one customer does not comply with its group.
     */
    public void refreshCompliancyForData(List<DTOCustomerContractCompliancy> data) {
        if (delegate != null) {
            // Without a delegate the mode keeps whatever setMode last gave it.
            setMode(delegate.getMode());
        }
        for (JComponent component : components) {
            boolean compliant = true;
            // A null list counts as no customers, so every field is marked compliant.
            for (DTOCustomerContractCompliancy customer : data == null ? new ArrayList<DTOCustomerContractCompliancy>() : data) {
                // The field's name picks the customer flag; one failing customer is enough, so the
                // loop stops there.
                if (!isCustomerCompliant(customer, component.getName())) {
                    compliant = false;
                    break;
                }
            }
            // The property is written as FALSE rather than removed, which isCompliant reads the
            // same as absent.
            component.putClientProperty(NOT_COMPLIANT, Boolean.valueOf(!compliant));
        }
        // Redraws only after every field's property is updated, so the icon reflects all of them.
        refreshCompliancy();
    }

    /** Whether the customer complies with the group (a field of IContractFields) that the field stands for. */
    private static boolean isCustomerCompliant(DTOCustomerContractCompliancy customer, String groupName) {
        if (IContractFields.FIELDS.billingGroup.getName().equals(groupName)) {
            return customer.isBillingGroup();
        } else if (IContractFields.FIELDS.pricingGroup.getName().equals(groupName)) {
            return customer.isPricingGroup();
        } else if (IContractFields.FIELDS.logisticsGroup.getName().equals(groupName)) {
            return customer.isLogisticsgGroup();
        } else if (IContractFields.FIELDS.miscellaneousGroup.getName().equals(groupName)) {
            return customer.isMiscellaneousGroup();
        } else if (IContractFields.FIELDS.budgetProtectionGroup.getName().equals(groupName)) {
            return customer.isBudgetProtectionGroup();
        } else if (IContractFields.FIELDS.imageCareGroup.getName().equals(groupName)) {
            return customer.isImageCareProtectionGroup();
        }
        // A field name matching none of the groups always complies.
        return true;
    }

    /**
     * Set by setDelegate; null leaves the mode unchanged on refresh.
     */
    private CompliancyDelegate delegate;
}
