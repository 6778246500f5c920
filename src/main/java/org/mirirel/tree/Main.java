package org.mirirel.tree;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Command-line application to generate a tree
 *
 * <p>
 * The API is quite minimal however and you are advised to use the 
 * {@link TreeGenerator} if you wish to use the same generator to compile various 
 * different XSLT files. 
 * </p>
 */
public class Main {

  /**
   * Don't allow instances. 
   */
  private Main() {}
    
  /**
   * Main class (command-line tool).
   * 
   * @param args The command-line options followed by the source, config and tree ID.
   */
  public static void main(String[] args) throws Exception {
    // Fewer than three arguments cannot hold source, config and tree ID. usage() calls
    // System.exit(1), so it never returns.
    if (args.length < 3) usage(System.err, "No source file name");

    // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList; the option parsers
    // remove options and their values in place.
    List<String> arguments = new ArrayList<String>(Arrays.asList(args));
    // Options must be stripped before reading positionals. Only the first "-o" and first "-f" are
    // consumed; a repeated option stays in the list and shifts the positionals.
    OutputStream output = toOutput(arguments);
    TreeFormat  format = toFormat(arguments); 
    
    // now we have removed all the options and values, the remaining will be the
    // source, config and tree ID
    String source     = 0 < arguments.size()? arguments.get(0) : null;
    // Arguments past the third are ignored.
    String config     = 1 < arguments.size()? arguments.get(1) : null;
    String treeid     = 2 < arguments.size()? arguments.get(2) : null;
    
    // Needed because the length check above also counts options: "-o out.xml a b" passes it but
    // leaves only two positionals.
    if (source == null) usage(System.err, "No source file name");
    if (config == null) usage(System.err, "No config file name");    
    if (treeid == null) usage(System.err, "No tree ID");
    
    // now generate
    File configfile = new File(config);
    // A missing source file throws FileNotFoundException here.
    Source input = new StreamSource(new FileInputStream(source));
    Result tree = new StreamResult(output);

    TreeGenerator generator = new TreeGenerator(configfile, format);    
    generator.generate(input, tree, treeid);

  }

  /**
   * Prints the usage of this command line util.
   * @param w       The print stream to write to
   * @param message The error message.
   */
  public static void usage(PrintStream w, String message) {
    if (message != null) w.println(message);
    w.println("TreeGenerator"); 
    w.println("Usage: java "+Main.class.getName()+" [options] source config treeid");
    w.println("Options:");
    w.println("  -o filename     Send output to named file or directory");
    w.println("  -f format       Use specified tree format [concise,comprehensive,json,atom]");
    System.exit(1);
  }

  /**
   * Returns the output stream to use (if not an output stream, the application will exit). 
   * @return the output stream to use. 
   */  
  private final static OutputStream toOutput(List<String> args) throws FileNotFoundException {
    for (Iterator<String> i = args.iterator(); i.hasNext();) {
      String option = i.next();
      if (option.equals("-o")) {
        // Removes "-o" itself; the following next()/remove() pair then drops its value.
        i.remove();        
        if (i.hasNext()) {
          File f = new File(i.next());
          i.remove();
          // The output file is created or truncated here, before the remaining arguments are
          // validated.
          return new FileOutputStream(f);           
        } else {
          usage(System.err,"-o option used but no file specified");
        }
      }
    }
    return System.out;
  }

  /**
   * Returns the tree format to use (if invalid or not specified after the option, the application will exit). 
   * @return the tree format to use, concise by default. 
   */  
  private final static TreeFormat toFormat(List<String> args) throws FileNotFoundException {
    for (Iterator<String> i = args.iterator(); i.hasNext();) {
      String arg = i.next();
      if (arg.equals("-f")) {        
        i.remove();
        if (i.hasNext()) {
          // Upper-cased so "json" matches the enum constant JSON.
          String f = i.next().toUpperCase();
          try {
            // The value is removed before valueOf, so it is gone from the list even when invalid.
            i.remove();
            return TreeFormat.valueOf(f);
          } catch (IllegalArgumentException ex) {
            usage(System.err, f+" is not a valid tree format");
          }
        } else {
          usage(System.err,"-f option used but no tree format specified");
        }
      }
    }
    // With no "-f" option the format is CONCISE.
    return TreeFormat.CONCISE;
  }
  
}
