/*
 * Replaces the stack check model with one that sorts every array it is given by product ID before
 * storing it, so rows of the same product sit together.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.scan.multiread.view.table.MultiReadTableModel;
import obvatia.swing.table.IABSTableModel;

import java.util.ArrayList;
import java.util.Comparator;

/** The items of the stack on the stack check with their products grouped: the rows are kept in product order. */
public class MultiReadStackCheckGroupedContentsTable extends MultiReadStackCheckContentsTable {

	private static final long serialVersionUID = 1L;

	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadTableModel(COLUMNS, READERS) {
			private static final long serialVersionUID = 1L;

			@Override
			public void setDataArray(ArrayList data) {
				if (data != null)
					((ArrayList<MultiReadStackCheckStackContents>) data).sort(Comparator.comparingLong(MultiReadStackCheckStackContents::getProductID));
				super.setDataArray(data);
			}
		};
	}
}
