/*
 * Adds nothing to MultiReadBatchContentsTable but its own type, used for the outscan of pool
 * items.
 */
package obvatia.forms.scan;

/**
 * The items of an outscan of pool items: the tags collected for it are dropped whenever the
 * table is cleared.
 */
public class MultiReadOutscanPoolBatchContentsTable extends MultiReadBatchContentsTable {

	private static final long serialVersionUID = 1L;
}
