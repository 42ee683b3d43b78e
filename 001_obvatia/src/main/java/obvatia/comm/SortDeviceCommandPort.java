package obvatia.comm;

import obvatia.util.DlgError;

import java.awt.Frame;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * Sends queued commands to a sort device over the serial port,
 * each one after its own delay.
 */

public class SortDeviceCommandPort extends ABSDeviceInterface implements Runnable
{
	/**
	 * Serialized sums of delays are shared by every Command and every port instance, because
	 * sumDelays is static.
	 */
	static Logger logger = Logger.getLogger("obvatia.comm.SortDeviceCommandPort");
	protected boolean continueUntilFinish;
	public static final int MAX_CAPACITY_OF_COMMANDS_BLOCKING_QUEUE = 100;
	
	/**
	 * Queue where commands are put to be sent
	 */
	private DelayQueue<Command> queue = new DelayQueue<Command>();
	private AtomicBoolean stop = new AtomicBoolean(false);
	private AtomicBoolean start = new AtomicBoolean(false);
	
	Command crtCommand;
	
	/**
	 * Delay sums for actual delays from moment of command put in queue
	 * Used for assigning correctly the end of the waiting delay
	 */
	private static long sumDelays = 0;
	
	/**
	 * The consumer thread is not started here; openPortAndStartThread starts it after the port is
	 * opened.
	 */
	public SortDeviceCommandPort(int queueCapacity)
	{
		// queueCapacity is not used, the delay queue is unbounded
	}
	
	/**
	 * Commands become available in order of their computed end time, not in insertion order. put
	 * never blocks, because a DelayQueue has no capacity limit.
	 */
	public void addLocationToBeSent(Command command)
	{
		queue.put(command);
	}
	
	@Override
	public void run()
	{
		long dequeueTime = 0L;
		// The loop checks stop only between commands, so after setStop(true) the thread still
		// waits in take() until the next command is due.
		while(!stop.get())
		{
			try
			{
				// take() blocks until the head command's end time has passed.
				crtCommand = queue.take();
				dequeueTime = System.currentTimeMillis();
				// Taking this command's delay back out of the running sum lets later commands
				// count only from the ones still pending. Example: commands of 2000 and 3000 ms
				// created together are due at now+2000 and now+5000. After the first is taken, the
				// sum drops to 3000.
				synchronized(Command.class)
				{
					sumDelays -= crtCommand.getEndOfDelayInitial();
				}
				// The message is written with the platform default charset.
				send(crtCommand.getMessage().getBytes());
				System.out.println("---Sent command:" + crtCommand.getMessage() + 
						" at: " + (new Timestamp(dequeueTime)) + 
						", actualDelay=" + (crtCommand.getEndOfDelayInitial()/1000) + 
						" seconds, queue.size() " + queue.size());
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Close the connection 
	 */
	@Override
	public synchronized void close()
	{
		// Setting the stop flag first keeps the consumer loop from starting another round once the
		// port is closed.
		setStop(true);
		super.close();
		if (logger.isDebugEnabled())
			logger.debug("Port closed " + port.getComport());
	}
	
	public void setStop(boolean stop)
	{
		this.stop.set(stop);
	}
	
	public boolean isStop()
	{
		return stop.get();
	}

	public boolean isStart()
	{
		return start.get();
	}
	
	public void openPortAndStartThread() throws ComPortNotFoundException, ComPortInUseException, ComPortCannotInputException
	{
		int parity = 0;
		//E-even (2), N-none (0), O-odd (1)
        char dbParity = getSerialDevice().getParity().toUpperCase().charAt(0);
		// Only the first character of the configured parity is used, in upper case. So "even" and
		// "E" both map to 2.
		switch(dbParity)
		{
		case 'E':
			parity = 2;
			break;
		case 'N':
			parity = 0;
			break;
		case 'O':
			parity = 1;
			break;
		default: 
			new DlgError((Frame) null, "Unknown parity " + dbParity + " found", "");
			// With an unknown parity the port is not opened and no consumer thread is started.
			return;
		}
		super.open(port.getComport(), portSettings.getBaudrate(), 
			portSettings.getDatabits(), parity, 
			portSettings.getStopbits(), 2000, 
			initString, portSettings.getVerifystring(), 
			portSettings.getVerifyposition(), 
			portSettings.getWeightposition(), 
			portSettings.getWeightstringsize(), 
			portSettings.getWeightdecimals(), 
			(char)portSettings.getEndchar1(),
			(char)portSettings.getEndchar2());
		if (logger.isDebugEnabled())
		{	
			logger.debug("Opened port: " + port.getComport());
			logger.debug("Serial device: " + portSettings);
		}
		
		// A new consumer thread starts on every call. Each one takes from the same queue.
		setStop(false);
		new Thread(this).start();
		if (logger.isDebugEnabled())
			logger.debug("Started commands consumer thread.");
	}

	public void send(byte[] data)
	{
		try
		{
			// The stream is fetched lazily on the first send and then kept.
			if (outputStream == null)
				outputStream = serialPort.getOutputStream();
			outputStream.write(data);
			outputStream.flush();
		}
		catch (IOException e)
		{
			// do nothing
		}
	}
	
	@Override
	protected boolean verifyBuffer(String stringReceived)
	{
		// no verification for this device
		return false;
	}
	
	/**
	 * @param continueUntilFinish the continueUntilFinish to set
	 */
	public void setContinueUntilFinish(boolean continueUntilFinish)
	{
		this.continueUntilFinish = continueUntilFinish;
	}

	/**
	 * @return the continueUntilFinish
	 */
	public boolean isContinueUntilFinish()
	{
		return continueUntilFinish;
	}
	
	/**
	 * A queued command whose due time is its creation time plus the sum of all delays still
	 * pending. That is what spaces the commands one after another.
	 */
	public static class Command implements Delayed
	{
		private String message;
		private long endOfDelay;
		private long endOfDelayInitial;
		
		public Command()
		{
			this(null,0);
		}
		
		/**
		 * delayTime is in milliseconds. The static sum and the end time are updated under the
		 * Command.class lock, the same lock the consumer uses when it subtracts.
		 */
		public Command(String message, int delayTime)
		{
			this.message = message;
			
			synchronized(Command.class)
			{
				this.endOfDelayInitial = delayTime;
				long crtTime = System.currentTimeMillis();
				sumDelays += delayTime;
				endOfDelay = crtTime + sumDelays;
			}
			
		}

		/**
		 * @param message the message to set
		 */
		public void setMessage(String message)
		{
			this.message = message;
		}

		/**
		 * @return the message
		 */
		public String getMessage()
		{
			return message;
		}

		/**
		 * @param endOfDelay the endOfDelay to set
		 */
		public void setEndOfDelay(long endOfDelay)
		{
			this.endOfDelay = endOfDelay;
		}

		/**
		 * @return the endOfDelay
		 */
		public long getEndOfDelay()
		{
			return endOfDelay;
		}

		/**
		 * This method needs to be implemented because the interface needs it.
		 */
		@Override
		public long getDelay(TimeUnit unit)
		{
		  // The result is negative once the end time has passed, which makes the command available
		  // to take().
		  return unit.convert(endOfDelay - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		}

		/**
		 * Orders by absolute end time. The cast assumes the queue holds only Command objects.
		 */
		@Override
		public int compareTo(Delayed obj)
		{
			int ret = 0;
			Command newCommand = (Command)obj;
			if( endOfDelay < newCommand.endOfDelay)
			{
				ret = -1;
			}
			else if(endOfDelay > newCommand.endOfDelay)
			{
				ret = 1;
			}
			else
			{
				ret = 0;
			}
			return ret;
		}

		/**
		 * @param endOfDelayInitial the endOfDelayInitial to set
		 */
		public void setEndOfDelayInitial(long endOfDelayInitial)
		{
			this.endOfDelayInitial = endOfDelayInitial;
		}

		/**
		 * @return the endOfDelayInitial
		 */
		public long getEndOfDelayInitial()
		{
			return endOfDelayInitial;
		}
	}
}
