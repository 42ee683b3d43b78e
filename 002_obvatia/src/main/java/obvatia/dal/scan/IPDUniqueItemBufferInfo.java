/*
 * Declares the queries behind the monitoring of a plant's production process buffers. They cover
 * influx and outflux over a number of hours, time spent in the buffer, top products, the current
 * item count and the buffer size trend. All are narrowed by the same filter options except the
 * zero-scans trend.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemBufferInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.uhf.BufferSizeTrendGraphValueDTO;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;
import obvatia.dto.uhf.InfluxOutfluxGraphValueDTO;
import obvatia.dto.uhf.ProductPerProcessBufferDTO;
import obvatia.dto.uhf.TimeInBufferGraphDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

public interface IPDUniqueItemBufferInfo extends IPersistenceDelegate<UniqueItemBufferInfo> {

	List<InfluxOutfluxGraphValueDTO> findInfluxOutfluxGraphValuesForProductionProcessBuffer(long plantID, long bufferID, FilterOptionsMonitorSelectionDTO filters, int hours) throws ServerArchipelException;

	List<TimeInBufferGraphDTO> findTimeInBufferGraphValuesForProductionProcessBuffer(long plantID, long bufferID, FilterOptionsMonitorSelectionDTO filters) throws ServerArchipelException;

	List<ProductPerProcessBufferDTO> findTopProductsPerProcessBuffer(long plantID, long bufferID, FilterOptionsMonitorSelectionDTO filters) throws ServerArchipelException;

	/**
	 * Unlike the other methods, this one takes bufferID before plantID; both are long, so swapped
	 * arguments still compile.
	 */
	int getNumberOfItemsInBuffer(long bufferID, long plantID, FilterOptionsMonitorSelectionDTO filters) throws ServerArchipelException;

	List<BufferSizeTrendGraphValueDTO> getTrendGraphValuesForProductionProcessBuffer(long plantID, long bufferID, FilterOptionsMonitorSelectionDTO filters, int hours) throws ServerArchipelException;

	/**
	 * Takes no filter options, only the plant, buffer and hours.
	 */
	List<BufferSizeTrendGraphValueDTO> getTrendGraphValuesForProductionProcessBufferZeroScansInBuffer(long plantID, long bufferID, int hours) throws ServerArchipelException;
}
