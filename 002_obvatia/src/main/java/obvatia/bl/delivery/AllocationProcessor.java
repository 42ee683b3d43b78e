package obvatia.bl.delivery;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class AllocationProcessor {

	public void processReallocateWeb(ArrayList<AllocationTransaction> arrayList, long id, Date date, long id3, long id4, long id5, long id6) throws ServerArchipelException {
		throw new UnsupportedOperationException("AllocationProcessor.processReallocateWeb is not written yet");
	}
}
