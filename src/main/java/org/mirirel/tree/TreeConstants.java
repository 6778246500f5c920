package org.mirirel.tree;

/**
 * A few useful constants used within the library.
 */
public class TreeConstants {
  
  /**
   * Don't allow instances.
   */
  private TreeConstants() {}

  /**
   * The public identifier for the configuration files.
   */
  public static final String CONFIG_PUBLIC_ID = "-//Mirirel//DTD::Tree Config//EN";
  
  /**
   * The namespace for the tree library
   */
  public static final String TREE_NS = "http://mirirel.org/ns/tree/xml";  
  
}
