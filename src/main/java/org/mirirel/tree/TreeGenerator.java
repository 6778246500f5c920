package org.mirirel.tree;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Class responsible for generating a tree from a config file and a XML document.
 */
public class TreeGenerator {
  
  // -------------------------------------------------------------------------
  
  /**
   * The config.
   */
  private Object _config;
  
  /**
   * The tree format.
   */
  private TreeFormat _format;
  
  /**
   * The compiled generator
   */
  private transient Templates _generator;
  
  // -------------------------------------------------------------------------
  
  /**
   * Create a new tree generator with the following configuration file.
   * 
   * @param config The config file to use to generate the tree
   * @param format The tree format required.
   */
  public TreeGenerator(File config, TreeFormat format) {
    // _config holds either a File or a Source; compile() relies on it being one of the two.
    _config = config;
    _format = format;
  }
  
  /**
   * Create a new tree generator with the following configuration file.
   * 
   * @param config The config file to use to generate the tree
   * @param format The tree format required.
   */
  public TreeGenerator(Source config, TreeFormat format) {
    _config = config;
    _format = format;
  }

  /**
   * @return The tree format used by this generator
   */
  public TreeFormat getTreeFormat() {
    return _format;
  }
  
  /**
   * @return The tree config if available (else null)
   */
  public File getTreeConfig() {
    // Null when the generator was built from a Source.
    return (_config instanceof File)? (File)_config : null;
  }
  
  // -------------------------------------------------------------------------
  
  public void generate(File in, File out, String id) throws Exception {
    generate(in, out, id, null);
  }
  
  /**
   * FileReader and FileWriter use the platform default charset. The writer is closed to flush the
   * output to the file.
   */
  public void generate(File in, File out, String id, Map<String,String> params) throws Exception {
    try (Reader r = new FileReader(in); Writer w = new FileWriter(out)) {
      generate(r, w, id, params);
    }
  }
  
  public void generate(Reader in, Writer out, String id) throws Exception {
    generate(in, out, id, null);
  }

  public void generate(Reader in, Writer out, String id, Map<String,String> params) throws Exception { 
    StreamSource source = new StreamSource(in);
    StreamResult result = new StreamResult(out);
    generate(source, result, id, params);
  }

  public void generate(Source source, Result result, String id) throws Exception { 
    generate(source, result, id, null);
  }
  
  public void generate(Source source, Result result, String id, Map<String,String> params) throws Exception {
    // Compiled lazily on the first generate and reused afterwards, so later changes to the config
    // file are not picked up.
    if (_generator == null) compile(); 
    // A new Transformer per call; the compiled Templates is shared across calls.
    Transformer transformer = _generator.newTransformer();
    transformer.setParameter("{"+TreeConstants.TREE_NS+"}def-id", id);
    if (params != null) {
      for (Map.Entry<String,String> p : params.entrySet()) {
        // Set after def-id, so a caller parameter with the same key replaces the tree ID.
        transformer.setParameter(p.getKey(), p.getValue());
      }
    }
    transformer.transform(source, result);
  }
  
  protected void compile() throws IllegalStateException, TreeException {
    // Checked at first generate, not in the constructors.
    if (_format == null) throw new IllegalStateException("The tree format has not been specified.");
    if (_config == null) throw new IllegalStateException("The tree configuration has not been specified.");
    try {
      TreePreprocessor tp = new TreePreprocessor();
      if (_config instanceof File) {
        _generator = tp.compile((File)_config, _format);
      } else { // only a File or a Source can be set by the constructors
        _generator = tp.compile((Source)_config, _format);
      }
    } catch (Exception ex) {
      // Any failure, including a missing config file, surfaces as a TreeException.
      throw new TreeException("Error while compiling the tree configuration", ex);
    }
  }

}
