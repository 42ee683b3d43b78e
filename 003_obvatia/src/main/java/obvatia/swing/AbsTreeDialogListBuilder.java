/*
 * Declares only the TreeDialogType constants, which name the kind of tree dialog being built; the
 * class has no other members or state.
 */
package obvatia.swing;

/**
 * Builds the entries of the tree dialogs; a tree dialog is of one of the TreeDialogType kinds.
 */
public class AbsTreeDialogListBuilder {

    /** The kinds of tree dialog: the components of a contract, and those of a route-service contract. */
    public enum TreeDialogType {
        CONTRACT_COMPONENTS,
        CONTRACT_COMPONENTS_ROUTE_SERVICE
    }
}
