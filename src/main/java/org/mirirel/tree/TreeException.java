package org.mirirel.tree;

/**
 * The generic exception for Tree.
 */
public class TreeException extends Exception {
  
  /** When serialising a object */
  private static final long serialVersionUID = -6026433960143339441L;

  /**
   * Creates a new Tree exception.
   * 
   * @param message The main error message.
   * @param cause   The cause for this error.
   */
  public TreeException(String message, Exception cause) {
    // The cause is kept so callers can reach the underlying transformer or I/O error.
    super(message, cause);
  }

}
