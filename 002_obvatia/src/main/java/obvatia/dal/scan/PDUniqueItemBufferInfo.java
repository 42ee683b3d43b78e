/*
 * Reads UHF buffer records from UNIQUEITEMBUFFERINFO to feed the buffer monitor: the current item
 * count, an hourly size trend, hourly inflow and outflow, time-in-buffer spread and top products.
 * Every read builds its SQL from the shared where clause, which also fills a positional parameter
 * list. The read then appends any extra placeholders and runs everything through the generic query
 * helper. The trend graph is derived from the inflow/outflow hours, running one count query per
 * such hour. Writes and single-record loads are rejected, so the delegate is read-only.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemBufferInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.uhf.BufferSizeTrendGraphValueDTO;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;
import obvatia.dto.uhf.InfluxOutfluxGraphValueDTO;
import obvatia.dto.uhf.ProductPerProcessBufferDTO;
import obvatia.dto.uhf.TimeInBufferGraphDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.stereotype.Repository;

/**
 * The items that passed the UHF readers of the production process buffers (UNIQUEITEMBUFFERINFO: the time an
 * item came into a buffer and, once it left, the time it went out), read as the buffer monitor shows them. The
 * filters narrow to a product and size, or to a product group; the graphs cover the last hours given (a day
 * when -1).
 */
@Repository
public class PDUniqueItemBufferInfo extends PersistenceDelegate<UniqueItemBufferInfo> implements IPDUniqueItemBufferInfo {

	/**
	 * Milliseconds in one hour (3,600,000), used both to step timestamps and to bucket epoch
	 * millis into whole hours.
	 */
	private static final int HOUR = 3600000;

	/**
	 * Each persistence hook below throws UnsupportedOperationException, so no insert, update, load
	 * or generic collection read can go through this delegate.
	 */
	@Override
	public long create(PreparedStatement stmt, UniqueItemBufferInfo po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemBufferInfo.create");
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItemBufferInfo po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemBufferInfo.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemBufferInfo po) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemBufferInfo.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemBufferInfo.getCollection");
	}

	/** The where clause of the buffer, plant and filters; its parameters are added to params. */
	private static String where(long plantID, long bufferID, FilterOptionsMonitorSelectionDTO filters, List<Object> params) {
		// Parameters are added in the order their placeholders appear, plant first and then
		// buffer, so any caller appending more placeholders after this clause must append their
		// values after these. A product filter takes precedence over a product group, size narrows
		// only within a product, and IDs of zero or less mean no filter.
		StringBuilder where = new StringBuilder(" where PLANT_ID = ? and PRODUCTIONPROCESSBUFFER_ID = ?");
		params.add(plantID);
		params.add(bufferID);
		if (filters != null && filters.getProductID() > 0) {
			where.append(" and PRODUCT_ID = ?");
			params.add(filters.getProductID());
			if (filters.getSizeDefinitionID() > 0) {
				where.append(" and SIZEDEFINITION_ID = ?");
				params.add(filters.getSizeDefinitionID());
			}
		} else if (filters != null && filters.getProductGroupID() > 0) {
			where.append(" and PRODUCTGROUP_ID = ?");
			params.add(filters.getProductGroupID());
		}
		return where.toString();
	}

	private static Timestamp since(int hours) {
		// Any hours of zero or less fall back to 24. The cast to long comes before the multiply,
		// so large spans such as 1000 hours (3.6 billion ms) do not overflow int; for hours = 3
		// the result is now minus 10,800,000 ms.
		return new Timestamp(System.currentTimeMillis() - (long) (hours > 0 ? hours : 24) * HOUR);
	}

	/**
	 * Maps the row the cursor is on to one result element; it is called once per row and must not
	 * move the cursor itself.
	 */
	private interface RowReader<T> {
		T read(ResultSet rs) throws Exception;
	}

	private <T> List<T> query(String sql, List<Object> params, RowReader<T> reader) throws ServerArchipelException {
		List<T> result = new ArrayList<T>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Parameters are bound with setObject by list position, 1-based, so list order must
			// match placeholder order exactly.
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.size(); i++) {
				stmt.setObject(i + 1, params.get(i));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(reader.read(rs));
			}
		} catch (Exception e) {
			// Any SQL or mapping failure is passed to ExceptionHandlerServer.handle instead of
			// being thrown directly from here.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Runs whether or not the query succeeded, so the result set and statement are always
			// closed.
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** The items in the buffer now: those that came in and have not gone out. */
	@Override
	public int getNumberOfItemsInBuffer(long bufferID, long plantID, FilterOptionsMonitorSelectionDTO filters) throws ServerArchipelException {
		List<Object> params = new ArrayList<Object>();
		String sql = "select count(*) from UNIQUEITEMBUFFERINFO" + where(plantID, bufferID, filters, params) + " and TIMEOUT is null";
		// A count(*) without grouping yields exactly one row, which is taken from index 0.
		return query(sql, params, rs -> rs.getInt(1)).get(0);
	}

	/** The number of items in the buffer at the end of each of the last hours in which items came in or went out. */
	@Override
	public List<BufferSizeTrendGraphValueDTO> getTrendGraphValuesForProductionProcessBuffer(long plantID, long bufferID, FilterOptionsMonitorSelectionDTO filters, int hours)
			throws ServerArchipelException {
		List<BufferSizeTrendGraphValueDTO> result = new ArrayList<BufferSizeTrendGraphValueDTO>();
		// Truncates the window start to the whole epoch hour. For example, if since falls at
		// 10:25, start is 10:00.
		long start = since(hours).getTime() / HOUR * HOUR;
		for (InfluxOutfluxGraphValueDTO hour : findInfluxOutfluxGraphValuesForProductionProcessBuffer(plantID, bufferID, filters, hours)) {
			// Each point counts the items present at the end of its hour bucket.
			Timestamp end = new Timestamp(hour.getMoment().getTime() + HOUR);
			List<Object> params = new ArrayList<Object>();
			// An item is present if it entered before the end and had not left by then. For the
			// 9:00 bucket (end 10:00), an item in at 9:10 and out at 10:05 counts, while one out
			// at 9:55 does not.
			String sql = "select count(*) from UNIQUEITEMBUFFERINFO" + where(plantID, bufferID, filters, params) + " and TIMEIN < ? and (TIMEOUT is null or TIMEOUT >= ?)";
			params.add(end);
			params.add(end);
			// Keeps only buckets from the truncated start hour onward.
			if (hour.getMoment().getTime() >= start) {
				result.add(new BufferSizeTrendGraphValueDTO(end, query(sql, params, rs -> rs.getInt(1)).get(0)));
			}
		}
		return result;
	}

	/** The trend of a buffer without scans: the buffer's size now. */
	@Override
	public List<BufferSizeTrendGraphValueDTO> getTrendGraphValuesForProductionProcessBufferZeroScansInBuffer(long plantID, long bufferID, int hours)
			throws ServerArchipelException {
		List<BufferSizeTrendGraphValueDTO> result = new ArrayList<BufferSizeTrendGraphValueDTO>();
		// One point at the current time, counting the whole buffer with no product filters.
		result.add(new BufferSizeTrendGraphValueDTO(new Timestamp(System.currentTimeMillis()), getNumberOfItemsInBuffer(bufferID, plantID, null)));
		return result;
	}

	/** The items that came in and went out per hour, for the hours in which any did. */
	@Override
	public List<InfluxOutfluxGraphValueDTO> findInfluxOutfluxGraphValuesForProductionProcessBuffer(long plantID, long bufferID, FilterOptionsMonitorSelectionDTO filters,
			int hours) throws ServerArchipelException {
		Timestamp since = since(hours);
		List<Object> params = new ArrayList<Object>();
		String where = where(plantID, bufferID, filters, params);
		// The in and out queries share the where text but each needs its own copy of the
		// parameters, because each appends its own since value.
		List<Object> inParams = new ArrayList<Object>(params);
		inParams.add(since);
		// Each time becomes its epoch hour index by integer division. For example, 7,250,000 ms
		// gives hour 2.
		List<long[]> in = query("select TIMEIN from UNIQUEITEMBUFFERINFO" + where + " and TIMEIN >= ?", inParams, rs -> new long[] { rs.getTimestamp(1).getTime() / HOUR, 1 });
		List<Object> outParams = new ArrayList<Object>(params);
		outParams.add(since);
		List<long[]> out = query("select TIMEOUT from UNIQUEITEMBUFFERINFO" + where + " and TIMEOUT >= ?", outParams, rs -> new long[] { rs.getTimestamp(1).getTime() / HOUR, 0 });
		// Slot 0 holds the items that came in and slot 1 those that went out. The TreeMap keeps
		// hours ascending, so the result is chronological and hours with no movement are absent.
		TreeMap<Long, int[]> perHour = new TreeMap<Long, int[]>();
		for (long[] moment : in) {
			perHour.computeIfAbsent(moment[0], h -> new int[2])[0]++;
		}
		for (long[] moment : out) {
			perHour.computeIfAbsent(moment[0], h -> new int[2])[1]++;
		}
		List<InfluxOutfluxGraphValueDTO> result = new ArrayList<InfluxOutfluxGraphValueDTO>();
		for (Map.Entry<Long, int[]> hour : perHour.entrySet()) {
			// Multiplying the hour index back by HOUR gives the start of that hour as the point's
			// moment.
			result.add(new InfluxOutfluxGraphValueDTO(new Timestamp(hour.getKey() * HOUR), hour.getValue()[0], hour.getValue()[1]));
		}
		return result;
	}

	/** The items in the buffer now by the whole hours they have been in it. */
	@Override
	public List<TimeInBufferGraphDTO> findTimeInBufferGraphValuesForProductionProcessBuffer(long plantID, long bufferID, FilterOptionsMonitorSelectionDTO filters)
			throws ServerArchipelException {
		List<Object> params = new ArrayList<Object>();
		String sql = "select TIMEIN from UNIQUEITEMBUFFERINFO" + where(plantID, bufferID, filters, params) + " and TIMEOUT is null";
		long now = System.currentTimeMillis();
		TreeMap<Integer, Integer> perHours = new TreeMap<Integer, Integer>();
		for (Timestamp timeIn : query(sql, params, rs -> rs.getTimestamp(1))) {
			// Time in the buffer is truncated to whole hours, so an item in for 90 minutes lands
			// in bucket 1. Equal buckets are summed through merge.
			perHours.merge((int) ((now - timeIn.getTime()) / HOUR), 1, Integer::sum);
		}
		List<TimeInBufferGraphDTO> result = new ArrayList<TimeInBufferGraphDTO>();
		for (Map.Entry<Integer, Integer> hours : perHours.entrySet()) {
			result.add(new TimeInBufferGraphDTO(hours.getKey(), hours.getValue()));
		}
		return result;
	}

	/** The products with the most items in the buffer now, most first. */
	@Override
	public List<ProductPerProcessBufferDTO> findTopProductsPerProcessBuffer(long plantID, long bufferID, FilterOptionsMonitorSelectionDTO filters) throws ServerArchipelException {
		List<Object> params = new ArrayList<Object>();
		String sql = "select PRODUCT_ID, count(*) from UNIQUEITEMBUFFERINFO" + where(plantID, bufferID, filters, params)
				+ " and TIMEOUT is null group by PRODUCT_ID order by count(*) desc, PRODUCT_ID";
		return query(sql, params, rs -> new ProductPerProcessBufferDTO(rs.getLong(1), rs.getInt(2)));
	}
}
