package obvatia.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.dto.util.DTORemoteDataContainerInfo;

/**
 * Rows that the server keeps for a client's grid (registered in AppServer under a name): the client fetches
 * them in chunks by the container's uuid, with the model columns it shows ("0,2,5") and its sort order
 * ("0 ASC,3 DESC"). Each row is the list of all model columns' values, in model order, since the client's
 * models and forms read each value at its model index.
 */
public class RemoteDataContainer {

	protected final ArrayList objects;
	private final ITableRowHelper tableRowHelper;
	/** How many of the objects have been handed out. */
	private int fetched;
	private String lastSort = "";
	private String uuid;

	public RemoteDataContainer(Collection objects, ITableRowHelper tableRowHelper) {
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

	/** What the client receives for the object: the values of all model columns, each at its model index. */
	protected Object toRow(Object obj) {
		return mapObjectToRow(obj);
	}

	/**
	 * The next chunk (all the rest when chunkSize is 0 or less), the rows not yet handed out sorted first when
	 * the sort order is new.
	 */
	public synchronized ArrayList getRows(String visibleColumns, String sortedColumns, int chunkSize) {
		String sort = sortedColumns != null ? sortedColumns.trim() : "";
		if (!sort.isEmpty() && !sort.equals(lastSort)) {
			objects.subList(fetched, objects.size()).sort(comparator(sort));
		}
		lastSort = sort;
		int end = chunkSize > 0 ? Math.min(objects.size(), fetched + chunkSize) : objects.size();
		ArrayList rows = new ArrayList(end - fetched);
		for (; fetched < end; fetched++) {
			rows.add(toRow(objects.get(fetched)));
		}
		return rows;
	}

	public synchronized boolean isFetchAllDone() {
		return fetched >= objects.size();
	}

	/** Orders rows by "column ASC|DESC" items, the first item first; nulls come first. */
	private Comparator<Object> comparator(String spec) {
		Comparator<Object> result = null;
		for (String part : spec.split(",")) {
			String[] words = part.trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			final int column = Integer.parseInt(words[0]);
			Comparator<Object> c = Comparator.comparing((Object o) -> {
				ArrayList row = mapObjectToRow(o);
				return column < row.size() ? (Comparable) row.get(column) : null;
			}, Comparator.nullsFirst(Comparator.naturalOrder()));
			if (words.length > 1 && words[1].equalsIgnoreCase("DESC")) {
				c = c.reversed();
			}
			result = result == null ? c : result.thenComparing(c);
		}
		return result != null ? result : (a, b) -> 0;
	}

	// ........................ changes that the server makes while the grid is open ........................

	public synchronized void addObject(Object obj) {
		objects.add(obj);
	}

	/** Puts the record in the place of the one with its id. */
	public synchronized void updateObject(Object obj) {
		int i = indexOf(((PersistentObject) obj).getID());
		if (i >= 0) {
			objects.set(i, obj);
		}
	}

	public synchronized void deleteObject(long id) {
		int i = indexOf(id);
		if (i >= 0) {
			objects.remove(i);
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
