package obvatia.dto;

import java.io.Serializable;

public class DTOCodeDouble implements Serializable {

	private static final long serialVersionUID = 1L;
}
