package obvatia.bl.garment;

import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class MoveStockProcess {

	public Object moveCWSStock(CallbackObject callbackObject, long id, boolean flag, String text, String text4, String text5, String text6, int value, int value8, boolean flag9, boolean flag10, boolean flag11, long id12, long id13, long id14, boolean flag15, boolean flag16, QualityGrade qualityGrade, long id18, boolean flag19, ArrayList arrayList, ArrayList arrayList21, boolean flag22, boolean flag23, boolean flag24) throws ServerArchipelException {
		throw new UnsupportedOperationException("MoveStockProcess.moveCWSStock is not written yet");
	}

	public Object moveStock(CallbackObject callbackObject, long id, long id2, long id3, long id4, String text, String text6, String text7, String text8, int value, int value10, boolean flag, boolean flag12, long id13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, long id18, long id19, boolean flag20) throws ServerArchipelException {
		throw new UnsupportedOperationException("MoveStockProcess.moveStock is not written yet");
	}

	public ArrayList moveStockQuickScan(CallbackObject callbackObject, long id, long id2, ArrayList arrayList, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("MoveStockProcess.moveStockQuickScan is not written yet");
	}
}
