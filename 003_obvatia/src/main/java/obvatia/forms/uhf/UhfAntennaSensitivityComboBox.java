/*
 * Fills a combo box with integer values stepped from a minimum to a maximum. The private
 * constructor means instances come only from createEmptyComboBox.
 */
package obvatia.forms.uhf;

import obvatia.models.uhf.UhfAntennaSensitivityComboModel;
import obvatia.swing.JABSComboBox;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class UhfAntennaSensitivityComboBox extends JABSComboBox { 

	private UhfAntennaSensitivityComboModel model;
	
	
	
	private UhfAntennaSensitivityComboBox(
			UhfAntennaSensitivityComboModel model) {
		super(model);
		this.model = model;
	}
	
	
	public static UhfAntennaSensitivityComboBox createEmptyComboBox(){
		UhfAntennaSensitivityComboModel model = new UhfAntennaSensitivityComboModel();
		return new UhfAntennaSensitivityComboBox(model);
	}
	
	/**
	 * With min 0, max 30 and step 10 the model gets 0, 10, 20, 30. When both bounds are 0, the old
	 * data is left unchanged.
	 */
	public void refresh(int minSensistivityValue, int maxSensitivityValue, int step){
		if(minSensistivityValue ==0 && maxSensitivityValue == 0){
			return;
		}
		ArrayList<Integer> lines = new ArrayList<Integer>();
		
		for (int calculatedValue = minSensistivityValue; calculatedValue<=maxSensitivityValue;) {
			lines.add(calculatedValue);
			calculatedValue+=step;
		}
		
		model.setDataArray(lines);
	}


	
}
