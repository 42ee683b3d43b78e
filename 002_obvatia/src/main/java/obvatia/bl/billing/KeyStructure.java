package obvatia.bl.billing;


public class KeyStructure {

	private Object budget;
	private Double price;

	public Object getBudget() {
		return budget;
	}

	public Double getPrice() {
		return price;
	}


}
