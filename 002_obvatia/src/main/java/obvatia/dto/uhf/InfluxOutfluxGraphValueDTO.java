package obvatia.dto.uhf;

import java.io.Serializable;

public class InfluxOutfluxGraphValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
