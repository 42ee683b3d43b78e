/*
 * Hands out a copy of a grid's objects in order, one chunk per call, and one cursor (fetched)
 * records how many have gone out. Each getRows call may first re-sort the rows still pending when
 * the sort order changes. It then turns each object into a row through the row helper and cuts
 * that row down to the named columns. The server's add, update and delete calls edit the same list
 * while the grid is open. Every method that touches the list or the cursor is synchronized, so a
 * fetch never sees a change halfway done.
 */
package obvatia.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import obvatia.bl.PersistentObject;
import obvatia.dto.util.DTORemoteDataContainerInfo;

/**
 * Rows that the server keeps for a client's grid (registered in AppServer under a name): the client fetches
 * them in chunks by the container's uuid, with the model columns it shows ("0,2,5") and its sort order
 * ("0 ASC,3 DESC"). A row of the row helper is the object's id, then the values of the model columns in model
 * order; with columns named, the client receives the id and the values of those columns, in ascending column order,
 * and places each value at its model column again (JABSTablePanel.enlargeCollectionToFitModel).
 */
public class RemoteDataContainer {

	protected final ArrayList objects;
	private final ITableRowHelper tableRowHelper;
	/** How many of the objects have been handed out. */
	private int fetched;
	private String lastSort = "";
	private String uuid;

	public RemoteDataContainer(Collection objects, ITableRowHelper tableRowHelper) {
		// The collection is copied into a new list, so later changes to the caller's collection do
		// not reach the grid; a null collection gives an empty list.
		this.objects = objects != null ? new ArrayList(objects) : new ArrayList();
		this.tableRowHelper = tableRowHelper;
	}

	public RemoteDataContainer(Collection objects, ITableRowHelper tableRowHelper, boolean flag) {
		this(objects, tableRowHelper);
	}

	public RemoteDataContainer(Collection objects, ITableRowHelper tableRowHelper, boolean flag, boolean otherFlag) {
		this(objects, tableRowHelper);
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/** What the client needs to fetch the rows: the uuid given at registration. */
	public DTORemoteDataContainerInfo getDTORemoteDataContainerInfo(String name) {
		DTORemoteDataContainerInfo info = new DTORemoteDataContainerInfo();
		info.setUuid(uuid);
		return info;
	}

	/** The column values of the object, in model order. */
	protected ArrayList mapObjectToRow(Object obj) {
		return tableRowHelper.mapObjectToRow(obj);
	}

	/** What the client receives for the object: its row (the id, then all model columns' values). */
	protected Object toRow(Object obj) {
		return mapObjectToRow(obj);
	}

	/**
	 * The next chunk (all the rest when chunkSize is 0 or less), the rows not yet handed out sorted first when
	 * the sort order is new.
	 */
	public synchronized ArrayList getRows(String visibleColumns, String sortedColumns, int chunkSize) {
		String sort = sortedColumns != null ? sortedColumns.trim() : "";
		TreeSet<Integer> columns = parseColumns(visibleColumns);
		if (!sort.isEmpty() && !sort.equals(lastSort)) {
			// Only rows after the cursor are sorted, because rows already handed out keep their
			// place on the client. An empty sort order, or the same order as last time, leaves the
			// pending rows as they are.
			objects.subList(fetched, objects.size()).sort(comparator(sort, sortOffset(!columns.isEmpty())));
		}
		lastSort = sort;
		// Example: with 250 objects, 100 fetched and a chunk size of 200, end is 250. The last 150
		// rows go out and isFetchAllDone turns true.
		int end = chunkSize > 0 ? Math.min(objects.size(), fetched + chunkSize) : objects.size();
		ArrayList rows = new ArrayList(end - fetched);
		for (; fetched < end; fetched++) {
			Object row = toRow(objects.get(fetched));
			// Rows that are not lists, and any fetch that names no columns, pass through whole.
			rows.add(columns.isEmpty() || !(row instanceof ArrayList) ? row : valuesOfColumns((ArrayList) row, columns));
		}
		return rows;
	}

	/** Distinct model columns in ascending order; "0,5,2," gives 0, 2, 5 (none for no columns named). */
	private static TreeSet<Integer> parseColumns(String visibleColumns) {
		TreeSet<Integer> columns = new TreeSet<Integer>();
		if (visibleColumns != null) {
			for (String column : visibleColumns.split(",")) {
				if (!column.trim().isEmpty()) {
					// A column entry that is not a number throws NumberFormatException out of
					// getRows.
					columns.add(Integer.valueOf(column.trim()));
				}
			}
		}
		return columns;
	}

	/** The id of the row, then the values of these columns (model column c at index c + 1 of the row). */
	private static ArrayList valuesOfColumns(ArrayList row, TreeSet<Integer> columns) {
		ArrayList values = new ArrayList(columns.size() + 1);
		// Example: the row [7, a, b, c] with columns 0 and 2 gives [7, a, c]. A column past the
		// end of the row gives null instead of failing.
		values.add(row.isEmpty() ? null : row.get(0));
		for (int column : columns) {
			values.add(column + 1 < row.size() ? row.get(column + 1) : null);
		}
		return values;
	}

	public synchronized boolean isFetchAllDone() {
		return fetched >= objects.size();
	}

	/**
	 * Where model column c stands in the row of the row helper: at c + 1, after the id, when the client names its
	 * columns (it places each value there again); at c when it reads the whole rows at their indexes (the search grids).
	 */
	protected int sortOffset(boolean columnsNamed) {
		return columnsNamed ? 1 : 0;
	}

	/** Orders rows by "column ASC|DESC" items, the first item first, each column at its index plus the offset; nulls come first. */
	private Comparator<Object> comparator(String spec, int offset) {
		Comparator<Object> result = null;
		for (String part : spec.split(",")) {
			String[] words = part.trim().split("\\s+");
			// Skips empty items, such as the one after a trailing comma. A spec with no usable
			// item yields a comparator that treats all rows as equal, which keeps the order.
			if (words[0].isEmpty()) {
				continue;
			}
			final int index = Integer.parseInt(words[0]) + offset;
			Comparator<Object> c = Comparator.comparing((Object o) -> {
				ArrayList row = mapObjectToRow(o);
				// Every comparison maps both objects to rows again. The values in one column must
				// be Comparable to one another, and a column missing from a short row sorts as
				// null.
				return index < row.size() ? (Comparable) row.get(index) : null;
			}, Comparator.nullsFirst(Comparator.naturalOrder()));
			if (words.length > 1 && words[1].equalsIgnoreCase("DESC")) {
				c = c.reversed();
			}
			// Each later item only breaks ties left by the earlier ones. "0 ASC,3 DESC" sorts by
			// column 0, then by column 3 descending, each index shifted by the offset.
			result = result == null ? c : result.thenComparing(c);
		}
		return result != null ? result : (a, b) -> 0;
	}

	// ........................ changes that the server makes while the grid is open ........................

	public synchronized void addObject(Object obj) {
		// Appended at the end, so the new object goes out with a later chunk and is placed in
		// order only when the next new sort order arrives.
		objects.add(obj);
	}

	/** Puts the record in the place of the one with its id. */
	public synchronized void updateObject(Object obj) {
		// The object must be a PersistentObject. An object whose id is not in the list is ignored,
		// not added.
		int i = indexOf(((PersistentObject) obj).getID());
		if (i >= 0) {
			objects.set(i, obj);
		}
	}

	public synchronized void deleteObject(long id) {
		int i = indexOf(id);
		if (i >= 0) {
			objects.remove(i);
			// Keeps the cursor on the same next row when a row that was already handed out is
			// removed. A removed pending row is simply never handed out.
			if (i < fetched) {
				fetched--;
			}
		}
	}

	private int indexOf(long id) {
		List list = objects;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) instanceof PersistentObject && ((PersistentObject) list.get(i)).getID() == id) {
				return i;
			}
		}
		return -1;
	}
}
