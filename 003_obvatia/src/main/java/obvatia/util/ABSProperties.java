/*
 * Properties that can load by file name, looking on disk first and then on the classpath.
 */
package obvatia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties read from a file by name (the client's property file).
 */
public class ABSProperties extends Properties {

  private static final long serialVersionUID = 1L;

  /** Reads the file; when it is not on disk, the same name on the classpath. */
  public void load(String fileName) throws IOException {
    InputStream in;
    // A real file on disk wins over a classpath resource of the same name.
    if (new File(fileName).isFile()) {
      in = new FileInputStream(fileName);
    } else {
      in = ABSProperties.class.getResourceAsStream("/" + fileName);
      // The leading slash resolves the name from the classpath root rather than from this package.
      if (in == null)
        throw new IOException("Property file not found: " + fileName);
    }
    // The stream is closed even when parsing fails.
    try {
      load(in);
    } finally {
      in.close();
    }
  }
}
