package obvatia.bl.applicationaccess;

import java.util.ArrayList;

import obvatia.exceptions.ServerArchipelException;

/**
 * What the load balancer and the process runner ask of the dispatcher of the process codes
 * (ApplicationAccessService): the processes of a cluster, the run of one process within the transaction,
 * its failure and its end.
 */
public interface IProcessDispatcher {

	ArrayList<PlantProcess> getAllServerProcesses(boolean newSchedMechanism, long appServerClusterId, String hostName, int portNumber)
			throws ServerArchipelException;

	long runProcessWithinTrans(PlantProcess plantprocess, boolean rescheduleProcess, String reference, String comment) throws Exception;

	void onProcessException(Exception e, PlantProcess plantprocess) throws Exception;

	void onProcessExecFinally(long absLogProcessJob_id) throws ServerArchipelException;
}
