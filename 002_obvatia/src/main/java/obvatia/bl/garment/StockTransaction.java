package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockTransaction extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private double calculationPrice;

	public StockTransaction() {
	}

	public StockTransaction(long id) {
		super(id);
	}

	public void setCalculationPrice(double calculationPrice) {
		this.calculationPrice = calculationPrice;
	}
}
