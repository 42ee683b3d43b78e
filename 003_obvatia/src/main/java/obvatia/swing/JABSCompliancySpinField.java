/*
 * A spin field given a name at construction, by which its compliancy rule is looked up.
 */
package obvatia.swing;

/**
 * A spin field whose value a compliancy rule governs; its name is the rule's field name.
 */
public class JABSCompliancySpinField extends JABSSpinField {

    public JABSCompliancySpinField(String componentName) {
        super();
        setName(componentName);
    }
}
