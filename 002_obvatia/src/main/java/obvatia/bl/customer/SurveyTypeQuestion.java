/*
 * A persistent survey question that carries only its inherited id; SurveyScore refers to it.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class SurveyTypeQuestion extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public SurveyTypeQuestion(long id) {
		super(id);
	}

	public SurveyTypeQuestion() {
	}

}
