/*
 * Pairs a string code with a double, both set once by the constructor and read through getters, as
 * one serializable value.
 */
package obvatia.dto;

import java.io.Serializable;

public class DTOCodeDouble implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private double value;

	public DTOCodeDouble(String code, double value) {
		this.code = code;
		this.value = value;
	}

	public String getCode() {
		return code;
	}

	public double getValue() {
		return value;
	}
}
