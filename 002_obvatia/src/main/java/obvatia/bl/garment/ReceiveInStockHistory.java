package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;

public class ReceiveInStockHistory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String areaCode;
	private BusinessUnit businessUnit;
	private boolean flag;
	private long id;
	private String locationCode;
	private String lotNumber;
	private int number;
	private int number2;
	private int number3;
	private Object objectValue;
	private Product product;
	private QualityGrade qualityGrade;
	private ReasonCode reasonCode;
	private String rowCode;
	private SizeDefinition sizeDefinition;
	private StockRoom stockRoom;
	private String supplierDelNoteNumber;
	private String workstationCode;

	public ReceiveInStockHistory() {
	}

	public ReceiveInStockHistory(long id) {
		super(id);
	}

	public ReceiveInStockHistory(BusinessUnit businessUnit, StockRoom stockRoom, ReasonCode reasonCode, Object objectValue, Product product, SizeDefinition sizeDefinition, QualityGrade qualityGrade, boolean flag, int number, int number2, int number3, long id) {
		this.businessUnit = businessUnit;
		this.stockRoom = stockRoom;
		this.reasonCode = reasonCode;
		this.objectValue = objectValue;
		this.product = product;
		this.sizeDefinition = sizeDefinition;
		this.qualityGrade = qualityGrade;
		this.flag = flag;
		this.number = number;
		this.number2 = number2;
		this.number3 = number3;
		this.id = id;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public void setLotNumber(String lotNumber) {
		this.lotNumber = lotNumber;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public void setSupplierDelNoteNumber(String supplierDelNoteNumber) {
		this.supplierDelNoteNumber = supplierDelNoteNumber;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}
}
