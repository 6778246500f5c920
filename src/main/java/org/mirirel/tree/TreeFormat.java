package org.mirirel.tree;

/**
 * Tree supports different formats. 
 */
public enum TreeFormat {
  
  /**
   * The most concise version of the tree.
   */
  CONCISE, 
  
  /**
   * A more comprehensive/verbose version of the tree.
   */
  COMPREHENSIVE,
  
  /**
   * Tree structured as a JSON string.
   */
  JSON,

  /**
   * Tree as an Atom feed.
   */
  ATOM;
}
