/*
 * Builds a sorted map from table index to value out of LLRP table entries. Receive sensitivity
 * entries and transmit power entries are taken, and any other parameter type is skipped. All
 * lookups work on that map: a value by index, the step between the two lowest indexes, and the
 * largest and smallest values together with their indexes. A null or empty list leaves the map
 * empty, and then every lookup except getStep answers 0.
 */
package obvatia.comm;

import java.util.List;
import java.util.TreeMap;

import org.llrp.ltk.generated.parameters.ReceiveSensitivityTableEntry;
import org.llrp.ltk.generated.parameters.TransmitPowerLevelTableEntry;
import org.llrp.ltk.types.LLRPParameter;
import java.util.Map;

/**
 * The index-to-value table a reader reports for its receive sensitivities or transmit power
 * levels, with the lookups NewRFIDReader makes on it.
 */
public class IndexValueCollection {
	/**
	 * TreeMap keeps the indexes in ascending order, and getStep depends on that to find the first
	 * two.
	 */
	private final TreeMap<Integer, Integer> values = new TreeMap<Integer, Integer>();

	public IndexValueCollection(List<? extends LLRPParameter> entries) {
		if (entries == null) {
			return;
		}
		for (LLRPParameter p : entries) {
			if (p instanceof ReceiveSensitivityTableEntry) {
				ReceiveSensitivityTableEntry e = (ReceiveSensitivityTableEntry) p;
				// An index that appears twice is overwritten, so the later entry's value wins.
				values.put(e.getIndex().intValue(), e.getReceiveSensitivityValue().intValue());
			} else if (p instanceof TransmitPowerLevelTableEntry) {
				TransmitPowerLevelTableEntry e = (TransmitPowerLevelTableEntry) p;
				values.put(e.getIndex().intValue(), e.getTransmitPowerValue().intValue());
			}
		}
	}

	/** The value at an index, 0 when the reader reported none there. */
	public int getValueForIndex(int index) {
		Integer v = values.get(index);
		return v == null ? 0 : v;
	}

	/** The difference between the values of the first two indexes; fails with fewer than two. */
	public int getStep() {
		if (values.size() < 2) {
			throw new IllegalStateException("no step in a table of " + values.size() + " entries");
		}
		Integer first = values.firstKey();
		// Example: indexes 1 and 2 holding 10 and 25 give a step of 15. If the values fall from
		// one index to the next, the step is negative.
		return values.get(values.higherKey(first)) - values.get(first);
	}

	public int getMaxValue() {
		return values.isEmpty() ? 0 : values.get(getIndexForMaxValue());
	}

	public int getMinValue() {
		return values.isEmpty() ? 0 : values.get(getIndexForMinValue());
	}

	public int getIndexForMaxValue() {
		// An empty table yields 0, which looks the same as a real index 0.
		int best = 0;
		Integer bestValue = null;
		for (Map.Entry<Integer, Integer> e : values.entrySet()) {
			// Strict greater-than keeps the lowest index when several share the maximum, e.g.
			// {1:30, 2:30} gives 1.
			if (bestValue == null || e.getValue() > bestValue) {
				best = e.getKey();
				bestValue = e.getValue();
			}
		}
		return best;
	}

	public int getIndexForMinValue() {
		int best = 0;
		Integer bestValue = null;
		for (Map.Entry<Integer, Integer> e : values.entrySet()) {
			// Strict less-than likewise keeps the lowest index among equal minimum values.
			if (bestValue == null || e.getValue() < bestValue) {
				best = e.getKey();
				bestValue = e.getValue();
			}
		}
		return best;
	}
}
