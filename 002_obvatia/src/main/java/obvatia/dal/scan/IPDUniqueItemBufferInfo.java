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

	List<InfluxOutfluxGraphValueDTO> findInfluxOutfluxGraphValuesForProductionProcessBuffer(long id, long id1, FilterOptionsMonitorSelectionDTO filterOptionsMonitorSelectionDTO, int value) throws ServerArchipelException;

	List<TimeInBufferGraphDTO> findTimeInBufferGraphValuesForProductionProcessBuffer(long id, long id1, FilterOptionsMonitorSelectionDTO filterOptionsMonitorSelectionDTO) throws ServerArchipelException;

	List<ProductPerProcessBufferDTO> findTopProductsPerProcessBuffer(long id, long id1, FilterOptionsMonitorSelectionDTO filterOptionsMonitorSelectionDTO) throws ServerArchipelException;

	int getNumberOfItemsInBuffer(long id, long id1, FilterOptionsMonitorSelectionDTO filterOptionsMonitorSelectionDTO) throws ServerArchipelException;

	List<BufferSizeTrendGraphValueDTO> getTrendGraphValuesForProductionProcessBuffer(long id, long id1, FilterOptionsMonitorSelectionDTO filterOptionsMonitorSelectionDTO, int value) throws ServerArchipelException;

	List<BufferSizeTrendGraphValueDTO> getTrendGraphValuesForProductionProcessBufferZeroScansInBuffer(long id, long id1, int value) throws ServerArchipelException;
}
