/*
 * Serializable view of one production process buffer: the buffer, its size trend points and two
 * ints. The four-argument constructor fills all of them. The no-argument one leaves the buffer and
 * list null and both ints zero, and no setter exists to change them afterwards.
 */
package obvatia.dto.uhf;

import obvatia.bl.scan.ProductionProcessBuffer;

import java.io.Serializable;
import java.util.List;

public class ProductionProcessBufferDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<BufferSizeTrendGraphValueDTO> listValue;
	private int number;
	private int number2;
	private ProductionProcessBuffer productionProcessBuffer;

	public ProductionProcessBufferDTO() {
	}

	public ProductionProcessBufferDTO(ProductionProcessBuffer productionProcessBuffer, List<BufferSizeTrendGraphValueDTO> listValue, int numberOfItemsInBuffer, int readerStatus) {
		this.productionProcessBuffer = productionProcessBuffer;
		this.listValue = listValue;
		// number takes the numberOfItemsInBuffer argument and number2 takes readerStatus; the
		// getters return them unchanged.
		this.number = numberOfItemsInBuffer;
		this.number2 = readerStatus;
	}

	public ProductionProcessBuffer getProductionProcessBuffer() {
		return productionProcessBuffer;
	}

	/** The buffer's size over time. */
	public List<BufferSizeTrendGraphValueDTO> getListValue() {
		return listValue;
	}

	/** The number of items in the buffer now. */
	public int getNumber() {
		return number;
	}

	/** The status of the buffer's UHF readers (the lowest of them; -1 when unknown). */
	public int getNumber2() {
		return number2;
	}
}
