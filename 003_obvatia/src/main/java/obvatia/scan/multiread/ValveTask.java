/*
 * Runs a loop that takes valve events from a queue shared with their producer. It sleeps until
 * each event's timestamp and then switches one output port on all devices, remembering whether it
 * left the valve open. stopThread ends the loop once the queue is empty, and any exception closes
 * the valve.
 */
package obvatia.scan.multiread;

import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.util.ExceptionHandler;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Drains the shared valve queue on its own thread and switches the valve output on every device at
 * each event's scheduled time.
 */
class ValveTask implements Runnable
{
	private Logger logger = Logger.getLogger( getClass() );

	private LinkedList<MultiReadStackEvent> valveQueue;

	/**
	 * Once this is set, the loop ends as soon as the queue is empty.
	 */
	private boolean shouldStop;

	private final Integer valvePort;

	private List<MultiReadDevice> devices;

	/**
	 * The state this task last switched the port to; it starts as false, meaning closed.
	 */
	private boolean opened;
	
	/**
	 * The event being handled, or null between events, as isProcessFinished reports.
	 */
	private MultiReadStackEvent lastEvent;

	public ValveTask( final List<MultiReadDevice> devices, final LinkedList<MultiReadStackEvent> valveQueue, final int valvePort )
	{
		this.valveQueue = valveQueue;
		this.valvePort = valvePort;
		this.devices = devices;
	}

	/**
	 * Takes the oldest queued event and wakes other waiters on the queue; with an empty queue it
	 * waits once and returns null, so callers must loop.
	 */
	public MultiReadStackEvent releaseEvent() throws InterruptedException
	{
		synchronized( valveQueue )
		{
			if( valveQueue.size() > 0 )
			{
				final MultiReadStackEvent evt = valveQueue.removeFirst();
				valveQueue.notifyAll();
				return evt;
			}

			// After a stop the wait is skipped, so the loop can check the stop flag again; the
			// notifyAll in stopThread wakes a wait already in progress.
			if( !shouldStop )
				valveQueue.wait();

			return null;
		}
	}

	private void openValve()
	{
		System.out.println( "Opened valve at " + new Date().toString() );
		devices.forEach( d -> d.setOutput( this.valvePort, true ) );
		System.out.println( "Finished opening valve at " + new Date().toString() );
		logger.debug( "Opened valve at " + new Date().toString() );
	}

	private void closeValve()
	{
		System.out.println( "Closed valve at " + new Date().toString() );
		devices.forEach( d -> d.setOutput( this.valvePort, false ) );
		System.out.println( "Finished closing valve at " + new Date().toString() );
		logger.debug( "Closed valve at " + new Date().toString() );
	}

	public void stopThread()
	{
		// The flag is set before the notify, so a woken releaseEvent returns null and the loop
		// then sees the flag.
		shouldStop = true;

		synchronized( valveQueue )
		{
			valveQueue.notifyAll();
		}
	}

	public void setOpened( boolean opened )
	{
		this.opened = opened;
	}

	public boolean isOpened()
	{
		return opened;
	}
	
	public boolean isProcessFinished() {
		return lastEvent == null;
	}

	@Override
	public void run()
	{
		try
		{
			do
			{
				MultiReadStackEvent evt = releaseEvent();
				
				this.lastEvent = evt;
				if (evt != null) 
				{
					// Positive when the event is still in the future; for example a timestamp of
					// 1500 read at 1000 gives a 500 ms sleep.
					long timeDiff = evt.getTimestamp() - System.currentTimeMillis();
					System.out.println("timeDiff: "+timeDiff + "open :"+!isOpened());
					// A difference of zero counts as on time.
					if(timeDiff >= 0) 
					{
						Thread.sleep(timeDiff);
						// An open event only acts while the valve is closed and a close event
						// only while it is open, so repeated events of the same kind are
						// ignored.
						if( (evt.isOpen() && !isOpened() )) {
							openValve();
							setOpened(true);
						} else if(!evt.isOpen() && isOpened()){
							closeValve();
							setOpened(false);
						}
					} else {
						logger.error("The time of validation was longer then expected. The item arrived at the valve too early. ("+new Date(evt.getTimestamp()) + " - "+new Date(System.currentTimeMillis())+")");
						// A late open event is dropped, but a late close still shuts an open
						// valve, so the output is not left on.
						if(!evt.isOpen() && isOpened()) {
							closeValve();
							setOpened(false);
						}
					}
					
					// Clearing this after the event has been handled makes isProcessFinished true
					// again only when no event is in progress.
					this.lastEvent = null;
				}			
			} while( !shouldStop || valveQueue.size() > 0 );
		}
		catch( Exception e )
		{
			ExceptionHandler.handle( e );
			// Forces the valve shut on any failure so the output is not left on.
			closeValve();
		}
	}
}
