package obvatia.swing;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the list of entries that a tree dialog shows, for each kind of tree dialog.
 */
public class AbsTreeDialogListBuilder {

    /** The kinds of tree dialog: the components of a contract, and those of a route-service contract. */
    public enum TreeDialogType {
        CONTRACT_COMPONENTS,
        CONTRACT_COMPONENTS_ROUTE_SERVICE
    }

    private final TreeDialogType type;
    private final List<String> entries = new ArrayList<String>();

    public AbsTreeDialogListBuilder(TreeDialogType type) {
        this.type = type;
    }

    public TreeDialogType getType() {
        return type;
    }

    /** Adds an entry (its title) to the list. */
    public AbsTreeDialogListBuilder add(String title) {
        entries.add(title);
        return this;
    }

    public List<String> build() {
        return new ArrayList<String>(entries);
    }
}
