package obvatia.dto;

import java.io.Serializable;

public class DTOCodeDesc implements Serializable {

	private static final long serialVersionUID = 1L;
}
