/*
 * A check box given a name at construction, by which its compliancy rule is looked up.
 */
package obvatia.swing;

/**
 * A check box whose value a compliancy rule governs; its name is the rule's field name.
 */
public class JABSCompliancyCheckBox extends JABSCheckBox {

    public JABSCompliancyCheckBox(String componentName) {
        super();
        setName(componentName);
    }
}
