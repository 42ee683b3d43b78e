/*
 * Builds the radio buttons of an option model and gives the group a component name; that is its
 * only difference from its parent.
 */
package obvatia.swing;

/**
 * Radio buttons whose value a compliancy rule governs; the group's name is the rule's field name.
 */
public class ABSCompliancyRBBtnGroup extends ABSRBBtnGroup {

    public ABSCompliancyRBBtnGroup(ABSRBBtnGroupModel model, String componentName) {
        super(model);
        setName(componentName);
    }
}
