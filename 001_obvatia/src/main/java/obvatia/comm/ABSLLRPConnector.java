/*
 * Connects to an LLRP reader over a MINA socket and sends requests with retries. connect() sets up
 * the connector, codec filter and address, waits for the session, then checks the connection
 * attempt within the timeout. reconnect() reuses the connector and address stored by connect(), so
 * connect() must have run first. transact() sends each request through a one-permit semaphore and
 * retries timeouts or other failures up to three times, with a longer timeout on each try. Replies
 * that carry Impinj's enable-extensions identifiers are turned back into their typed message
 * before the toolkit handles them.
 */
package obvatia.comm;

import obvatia.util.ABSUtil;

import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.mina.common.CloseFuture;
import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.generated.messages.CUSTOM_MESSAGE;
import org.llrp.ltk.net.LLRPConnection;
import org.llrp.ltk.net.LLRPConnectionAttemptFailedException;
import org.llrp.ltk.net.LLRPEndpoint;
import org.llrp.ltk.net.LLRPIoHandlerAdapter;
import org.llrp.ltk.net.LLRPIoHandlerAdapterImpl;
import org.llrp.ltk.net.LLRPProtocolCodecFactory;
import org.llrp.ltk.types.LLRPMessage;
import org.llrp.ltk.generated.custom.messages.IMPINJ_ENABLE_EXTENSIONS_RESPONSE;

public class ABSLLRPConnector extends LLRPConnection {
    private Logger logger = Logger.getLogger(ABSLLRPConnector.class);

    private String host = "127.0.0.1";
    private int port = 5084; // default port number
    private int timeoutMilliSeconds = 1000;

    private SocketConnector connector;
    private InetSocketAddress remoteAddress;

    private int noOfRetries;

    /**
     * One permit, taken before each super.transact attempt and given back in the finally, so only
     * one attempt holds it at a time.
     */
    private Semaphore sem = new Semaphore(1);

    public ABSLLRPConnector() {
    }

    public ABSLLRPConnector(LLRPEndpoint endpoint, String host, int port, int timeoutMilliSeconds) {
        this.endpoint = endpoint;
        this.host = host;
        this.port = port;
        this.timeoutMilliSeconds = timeoutMilliSeconds;
    }

    public ABSLLRPConnector(LLRPEndpoint endpoint, String host) {
        this.endpoint = endpoint;
        this.host = host;
    }

    public ABSLLRPConnector(LLRPEndpoint endpoint, String host, LLRPIoHandlerAdapter handler) {
        this.endpoint = endpoint;
        this.handler = handler;
        this.host = host;
    }

    public ABSLLRPConnector(LLRPEndpoint endpoint, String host, int port, LLRPIoHandlerAdapter handler) {
        this.endpoint = endpoint;
        this.handler = handler;
        this.host = host;
        this.port = port;
    }

    /**
     * connect to the LLRP reader using host and port and the timeout provided.
     */
    public void connect() throws LLRPConnectionAttemptFailedException {
        connect(this.timeoutMilliSeconds);
    }

    public void connect(long timeout) throws LLRPConnectionAttemptFailedException {

        // The test is on the exact class, so a subclass handler passed to a constructor is kept as
        // it is.
        if (handler.getClass() == LLRPIoHandlerAdapterImpl.class) {
            // the toolkit's default handler knows no Impinj messages
            handler = new ImpinjIoHandler(this);
        }
        connector = new SocketConnector();
        // The codec filter turns the byte stream into LLRP message objects before they reach the
        // handler.
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new LLRPProtocolCodecFactory(
                1)));
        remoteAddress = new InetSocketAddress(host, port);
        ConnectFuture future = connector.connect(remoteAddress, handler);
        // join() blocks until the connect attempt ends, so the session read next is the one from
        // this attempt.
        future.join();
        session = future.getSession();

        // Throws LLRPConnectionAttemptFailedException when the attempt is judged failed within the
        // given timeout.
        checkLLRPConnectionAttemptStatus(timeout);
    }

    public void disconnect() {
        // if this is an active connection
        if ((session != null) && session.isConnected()) {
            // join() waits for the close to finish, so the session is down when disconnect()
            // returns; a session that is null or already closed is left alone.
            CloseFuture future = session.close();
            future.join();
        }
    }

    @Override
    public boolean reconnect() {
        ConnectFuture future = connector.connect(remoteAddress, handler);
        future.join();
        session = future.getSession();
        if (logger.isInfoEnabled())
            logger.info("ABS.LLRP - New session created:" + session);
        try {
            // Always allows 10000 ms here, whatever timeout was configured; a failed check gives
            // false instead of an exception.
            checkLLRPConnectionAttemptStatus(10000);
            return true;
        } catch (LLRPConnectionAttemptFailedException e) {
            return false;
        }
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isConnected() {
        return ((session != null) && session.isConnected());
    }

    @Override
    public synchronized LLRPMessage transact(LLRPMessage request, long timeout) throws TimeoutException {
        try {
            try {
                if (logger.isDebugEnabled())
                    logger.debug("ABS.LLRP - SEND:\n" + request.toXMLString());
            } catch (InvalidLLRPMessageException e) {
                if (logger.isDebugEnabled())
                    logger.debug("ABS.LLRP - Error converting LLRP request message to XML (type " + request.getClass() + ")");
			}
			if (logger.isInfoEnabled())
				logger.info("ABS.LLRP.DEBUG - TRANSACT " + Thread.currentThread().getName() + " - " + request.getName());
			final LLRPMessage response;

			// Each try waits timeout * (retries + 1): with timeout 1000 the three tries allow
			// 1000, 2000 and 3000 ms, with a 100 ms sleep between tries.
			final int MAX_RETRIES = 3;
			int retries = 0;
			boolean connectOk = false;
			LLRPMessage result = null;
			while (!connectOk && retries < MAX_RETRIES) {
				try {
					sem.acquire();
					result = super.transact(request, timeout * (retries + 1));
					connectOk = true;
				} catch (TimeoutException e) {
					logger.debug("ABS.LLRP - TimeoutException - (" + retries + ") - LLRP message (type " + request.getClass() + ")");
					connectOk = false;
					// On the third timeout the original TimeoutException goes to the caller.
					if (++retries == MAX_RETRIES) {
						logger.debug("ABS.LLRP - TimeoutException - (" + retries + ") - LLRP message (type " + request.getClass() + ")", e);
						throw e;
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException f) {
							f.printStackTrace();
						}
					}
				} catch (InterruptedException e) {
					// retries is not increased here and connectOk stays false, so the loop tries
					// again without using up one of the three tries.
					logger.debug("ABS.LLRP - InterruptedException (" + retries + ") - LLRP message (type " + request.getClass() + ")", e);
				} catch (Exception e) {
					logger.debug("ABS.LLRP - Exception (" + retries + ") - LLRP message (type " + request.getClass() + ")");
					connectOk = false;
					// Any other failure also counts as a try; after the third one the caller gets
					// a new TimeoutException, not the original exception.
					if (++retries == MAX_RETRIES) {
						logger.debug("ABS.LLRP - Exception (" + retries + ") - LLRP message (type " + request.getClass() + ")", e);
						throw new TimeoutException();
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException f) {
							f.printStackTrace();
						}
					}
				} finally {
					// Runs after every try, including failed ones, so the next try or the next
					// caller can take the permit.
					sem.release();
				}
			}

            response = result;
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("ABS.LLRP - RECEIVE:\n" + ((response != null) ? response.toXMLString() : "NULL"));
                }
            } catch (InvalidLLRPMessageException e) {
                if (logger.isDebugEnabled())
                    logger.debug("ABS.LLRP - Error converting LLRP response message to XML (type " + request.getClass() + ")");
            }
			return response;
		} catch (Exception exc) {
			ABSUtil.logMessage(logger, Level.INFO, "transact() failed: " + exc.toString() + " -> " + exc.getMessage());
			// Java's precise rethrow lets this compile, because only TimeoutException and
			// unchecked exceptions can reach this catch.
			throw exc;
		}
    }

    /**
     * ltkjava's handler, except that the Impinj reply that the toolkit decodes as a CUSTOM_MESSAGE
     * becomes IMPINJ_ENABLE_EXTENSIONS_RESPONSE, the reply transact() waits for.
     */
    private static class ImpinjIoHandler extends LLRPIoHandlerAdapterImpl {
        ImpinjIoHandler(LLRPConnection connection) {
            super(connection);
        }

        /**
         * Only a CUSTOM_MESSAGE whose vendor identifier and subtype both match is rebuilt from its
         * own binary encoding; every other message goes to the toolkit unchanged.
         */
        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            if (message instanceof CUSTOM_MESSAGE) {
                CUSTOM_MESSAGE custom = (CUSTOM_MESSAGE) message;
                if (custom.getVendorIdentifier().intValue() == IMPINJ_ENABLE_EXTENSIONS_RESPONSE.vendorIdentifier.intValue()
                        && custom.getMessageSubtype().intValue() == IMPINJ_ENABLE_EXTENSIONS_RESPONSE.subtype.intValue()) {
                    message = new IMPINJ_ENABLE_EXTENSIONS_RESPONSE(custom.encodeBinary());
                }
            }
            super.messageReceived(session, message);
        }
    }
}
