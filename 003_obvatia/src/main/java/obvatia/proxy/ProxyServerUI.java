/*
 * Receives text messages to display, one call per message.
 */
package obvatia.proxy;

/**
 * A window of the application server that shows the server's log messages
 * (ExceptionHandlerServer.setMainFrameServer hands the messages to it).
 */
public interface ProxyServerUI {

  void addMessage(String message);
}
