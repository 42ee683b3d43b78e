package obvatia.dto.uhf;

import obvatia.bl.scan.ProductionProcessBuffer;

import java.io.Serializable;
import java.util.List;

public class ProductionProcessBufferDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<BufferSizeTrendGraphValueDTO> listValue;
	private int number;
	private ProductionProcessBuffer productionProcessBuffer;

	public ProductionProcessBufferDTO() {
	}

	public ProductionProcessBufferDTO(ProductionProcessBuffer productionProcessBuffer, List<BufferSizeTrendGraphValueDTO> listValue, int number, int number) {
		this.productionProcessBuffer = productionProcessBuffer;
		this.listValue = listValue;
		this.number = number;
		this.number = number;
	}

	public ProductionProcessBuffer getProductionProcessBuffer() {
		return productionProcessBuffer;
	}
}
