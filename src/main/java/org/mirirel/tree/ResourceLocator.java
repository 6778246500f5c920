package org.mirirel.tree;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A simple resource locator that looks for the resource in the root directory
 * and then relies on the ClassLoader.getResource(String) method. 
 */
public class ResourceLocator {

  /**
   * The root for loading resources.
   */
  private File _dir;

  /**
   * Defaults to the system current directory.
   */
  public ResourceLocator() {
    _dir = new File(".");
  } 

  /**
   * Supply your own directory to start looking for the declared resources.
   * @param root The directory to look in first.
   */
  public ResourceLocator(File root) {
    _dir = root;
  }
  
  /**
   * Returns the location of the specified resource.
   *
   * @param name The name of the resource to look for 
   * @return The URL of the resource, if exists, or null if cannot be found
   *
   */
  public URL getResource(String name) {
    // Try file locator
    // A file under the root directory takes precedence and shadows a classpath resource of the
    // same name.
    File file = new File(_dir, name);
    if (file.exists()) return toURL(file);
    // Try Java CLASSPATH    
    ClassLoader cl = getClass().getClassLoader();
    // Names are relative to the classpath root, without a leading slash; null when absent.
    return cl.getResource(name);
  }
  
  /**
   * Converts a file to a URL. 
   * @param file The file to turn into a URL
   * @return     the URL representing the specified file
   */
  private final static URL toURL(File file) {
    URL url = null;
    assert file.exists();
    try {
      url = file.toURI().toURL();
    } catch (MalformedURLException ex) {
      // With assertions disabled, a MalformedURLException makes toURL return null.
      assert false;
    }
    return url;
  }
  
}
