package org.mirirel.tree;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.Charset;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Class responsible for compiling a tree configuration into the templates used to generate the tree.
 */
public class TreePreprocessor {
  
  // -------------------------------------------------------------------------  
  
  /**
   * XSLT version.
   */
  private enum XSLTVersion {
    /**
     * The lower-cased name is the preprocessor directory, e.g. XSLT_2_0 gives "xslt_2_0".
     */
    XSLT_1_0,
    XSLT_2_0;
  }

// -------------------------------------------------------------------------
  
  /**
   * TransformerFactory used.
   */
  private static TransformerFactory factory = TransformerFactory.newInstance();

  /**
   * The resource locator used to find preprocessors.
   */
  private ResourceLocator _locator;
  
  /**
   * Flag to indicate version of XSLT to use.
   */
  private XSLTVersion _use;
  
  /**
   * To keep a copy of the XSLT after compilation.
   */
  private OutputStream _copy;
  
  // -------------------------------------------------------------------------
  
  /**
   * Creates a new generator based on the library.
   */
  public TreePreprocessor() {
    _locator = new ResourceLocator();
    // The XSLT version is fixed once per preprocessor.
    _use = sniffXSLTVersion();
  }
  
  /**
   * Creates a preprocessor using the "library" in jar file or any location 
   * accessible from the specified locator.
   * 
   * @param locator The locator to use to find the resources.
   */
  public TreePreprocessor(ResourceLocator locator) {
    _locator = locator;
    _use = sniffXSLTVersion();
  }
  
  // -------------------------------------------------------------------------
  
  public Templates compile(File config, TreeFormat format) throws TreeException, FileNotFoundException {
    // Create a reader with entity resolution
    XMLReader reader = null;
    try {
      // If no SAX reader can be created, the SAXSource carries a null reader and the transformer
      // picks its own parser, without the entity resolver.
      reader = XMLReaderFactory.createXMLReader();
    } catch (SAXException ex) {
      // don't care
    }
    // Lets the config DTD be loaded from the classpath by its public ID.
    if (reader != null) reader.setEntityResolver(new TreeEntityResolver());
    FileInputStream fis = new FileInputStream(config);
    BufferedInputStream bis = new BufferedInputStream(fis);
    InputSource is = new InputSource(bis);
    // The system ID gives relative references in the config a base, and is reused in the public ID
    // of the compiled stylesheet.
    is.setSystemId(config.toURI().toString());
    SAXSource source = new SAXSource(reader, is);
    try {
      return compile(source, format);
    } finally {
      try {
        bis.close();
        fis.close();
      } catch (Exception ex) {
        // ignore
      }
    }
  }
  
  /**
   * Used to compile a configuration.
   * @param config  The tree configuration.
   * @param format  The tree format.
   * @return The templates to be used to compile the tree
   */
  public Templates compile(Source config, TreeFormat format) throws TreeException {
    // 1. Interpret the tree configuration        
    Templates templates = toTemplates(_locator, _use, format);
    
    // 2. Run the interpreter and generate the XSLT code to handle the specific tree
    StringWriter sw = new StringWriter();    
    // The generated XSLT is held whole in memory so it can be copied and then parsed again.
    StreamResult result = new StreamResult(sw);
    transform(config, result, templates);
    String s = sw.toString();
    
    // debug
    if (_copy != null) saveAs(_copy, s);
    
    // 3. Compile the tree generator
    StreamSource gensrc = new StreamSource(new StringReader(s));
    // For example "//compiled/tree/CONCISE/file:/x/config.xml"; the format prints as its
    // upper-case enum name. No system ID is set on this source.
    gensrc.setPublicId("//compiled/tree/"+format+"/"+config.getSystemId());

    return toTemplates(gensrc);
  }
  
  // Protected so that it is not publicly accessible, but can be used for testing
  // -------------------------------------------------------------------------
  
  /**
   * @param os The output stream where the copy of the compiled XSLT goes.
   */
  protected void setCopy(OutputStream os) {
    // This class never closes the stream; saveAs only flushes it.
    _copy = os;
  }
  
  // private utility classes
  // -------------------------------------------------------------------------
  
  /**
   * Transform a config into an XSLT file.
   * 
   * @param source    The tree configuration.
   * @param result    Receives the corresponding XSLT that can be used to generate the tree.
   * @param templates The XSLT templates to use to convert the config into XSLT.  
   * 
   * @throws TreeException In case of a config issue.
   */
  private static void transform(Source source, Result result, Templates templates) throws TreeException {
    try {
      Transformer transformer = templates.newTransformer();
      // Serialised as indented UTF-8 XML so the generated stylesheet, and any saved copy, is
      // readable.
      transformer.setOutputProperty("method", "xml");
      transformer.setOutputProperty("indent", "yes");
      transformer.setOutputProperty("encoding", "utf-8");
      transformer.transform(source, result);
    } catch (TransformerException ex) {
      // Only transformer errors are wrapped here.
      throw new TreeException("Could not compile the configuration", ex);
    }
  }
    
  /**
   * Turns an URL to the XSLT preprocessor into a templates object. 
   * 
   * @param locator The resource locator to use 
   * @param use     The XSLT version
   * @param format  The tree format
   * @return        the templates to use to compile the tree
   */
  private static Templates toTemplates(ResourceLocator locator, XSLTVersion use, TreeFormat format) throws TreeException {
    try {
      // For example XSLT_2_0 with JSON gives "preprocessors/xslt_2_0/json.xsl", looked up under
      // the locator directory first, then on the classpath.
      URL url = locator.getResource("preprocessors/"+use.name().toLowerCase()+"/"+format.name().toLowerCase()+".xsl");
      if (url == null) throw new FileNotFoundException();
      try (InputStream in = url.openStream()) {
        Source source = new StreamSource(in);
        // The system ID lets imports and includes in the preprocessor resolve relative to its URL.
        source.setSystemId(url.toString());
        // The factory is static and shared by every preprocessor instance.
        return factory.newTemplates(source);
      }
    } catch (TransformerConfigurationException ex) {
      throw new TreeException("Could not process the XSLT preprocessor for format "+format.name(), ex);
    } catch (IOException ex) {
      throw new TreeException("Could not find the XSLT preprocessor for format "+format.name(), ex);
    } 
  }

  /**
   * Turns the generated XSLT code into a set of compiled templates for generating the tree. 
   * @param generator The generator XSLT
   * @return The templates for generating the tree.
   */
  private static Templates toTemplates(Source generator) throws TreeException {
    try {
      return factory.newTemplates(generator);
    } catch (TransformerConfigurationException ex) {
      throw new TreeException("Could not process the generated XSLT tree generator", ex);
    }
  }
  
  /**
   * Saves a copy of the compiled template to the specified output stream.
   * This is mainly for debugging.
   * 
   * @param copy     The output where to write the compiled stylesheet.
   * @param contents The compiled stylesheet. 
   * 
   * @return <code>true</code> if the contents were successfully written to the stream;
   *         <code>false</code> otherwise.
   */
  private static boolean saveAs(OutputStream copy, String contents) {
    assert copy != null;
    try {
      // The writer is flushed but not closed, so the caller's stream stays open. A failed write
      // returns false, which compile() ignores.
      OutputStreamWriter w = new OutputStreamWriter(copy, Charset.forName("UTF-8"));
      w.write(contents);
      w.flush();
      return true;
    } catch (Exception ex) { 
      // just ignore io error
      return false;
    }
  }
  
  /** 
   * A simple way to determine which version of XSLT to use.
   * XSLT version is according to whether net.sf.saxon.Version can be found in the classpath.
   * @return The flag to indicate which XSLT version to use.
   */
  private static XSLTVersion sniffXSLTVersion() {
    try {
      // The presence of this Saxon class on the classpath selects the XSLT 2.0 preprocessors;
      // otherwise the 1.0 ones are used.
      Class.forName("net.sf.saxon.Version");
      return XSLTVersion.XSLT_2_0;
    } catch (ClassNotFoundException ex) {
      // safe default
      return XSLTVersion.XSLT_1_0;
    }
  }
  
}
