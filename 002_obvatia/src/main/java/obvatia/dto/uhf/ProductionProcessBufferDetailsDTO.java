/*
 * Serializable holder for one buffer's detail view, made of four lists: size trend points, influx
 * and outflux points, item counts per product, and item counts per hours in the buffer. Each list
 * is set on its own by its setter and stays null until then. The lists are kept as passed, so
 * later changes by the caller show here.
 */
package obvatia.dto.uhf;

import java.io.Serializable;
import java.util.List;

public class ProductionProcessBufferDetailsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<BufferSizeTrendGraphValueDTO> bufferSizeTrendValues;
	private List<InfluxOutfluxGraphValueDTO> influxOutfluxGraphValues;
	private List<ProductPerProcessBufferDTO> productsPerProcessBuffer;
	private List<TimeInBufferGraphDTO> timeInBufferGraphValues;

	public void setBufferSizeTrendValues(List<BufferSizeTrendGraphValueDTO> bufferSizeTrendValues) {
		this.bufferSizeTrendValues = bufferSizeTrendValues;
	}

	public void setInfluxOutfluxGraphValues(List<InfluxOutfluxGraphValueDTO> influxOutfluxGraphValues) {
		this.influxOutfluxGraphValues = influxOutfluxGraphValues;
	}

	public void setProductsPerProcessBuffer(List<ProductPerProcessBufferDTO> productsPerProcessBuffer) {
		this.productsPerProcessBuffer = productsPerProcessBuffer;
	}

	public void setTimeInBufferGraphValues(List<TimeInBufferGraphDTO> timeInBufferGraphValues) {
		this.timeInBufferGraphValues = timeInBufferGraphValues;
	}
}
