/*
 * Callback pair that JGenerationProgress calls once when its process starts and once when it ends.
 */
package obvatia.util;

/**
 * Told by a progress dialog (JGenerationProgress) when the process it follows starts and ends.
 */
public interface ABSProcessListener {

  void processStarted();

  void processFinished();
}
