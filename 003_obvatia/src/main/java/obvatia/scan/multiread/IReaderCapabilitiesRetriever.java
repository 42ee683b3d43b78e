/*
 * Declares lookups that map a requested transmit-power or receive-sensitivity value to an index,
 * and a shared helper that snaps a value onto an evenly stepped range.
 */
package obvatia.scan.multiread;

public interface IReaderCapabilitiesRetriever
{
	int findTxPowerIndex( int min, int minIndex, int max, int maxIndex, int step, int valueToFindIndexFor );

	int findRxSensitivityIndex( int min, int minIndex, int max, int maxIndex, int step, int valueToFindIndexFor );

	static int findValue( int minVal, int minValIndex, int maxVal, int maxValIndex, int step, int valueToFindIndexFor )
	{
		// Values at or beyond either bound are clamped to that bound without walking the range.
		if( valueToFindIndexFor <= minVal )
			return minVal;
		if( valueToFindIndexFor >= maxVal )
			return maxVal;

		// The search starts at minVal, because a value just above minVal may be nearest to it.
		int value = minVal;
		int actualValue = minVal;
		int closestDifference = Integer.MAX_VALUE;

		// With min 10, max 30, step 5 and target 17, the candidates 10, 15, 20, 25 and 30 give 15.
		while( actualValue <= maxVal )
		{
			int actualDifference = actualValue - valueToFindIndexFor;

			if( actualDifference == 0 )
				return actualValue;

			if( actualDifference < 0 )
				actualDifference = -1 * actualDifference;

			// The strict comparison keeps the lower candidate on a tie: min 10, step 4, target 12
			// returns 10, not 14.
			if( actualDifference < closestDifference )
			{
				closestDifference = actualDifference;
				value = actualValue;
			}

			actualValue += step;
		}

		return value;
	}
}
