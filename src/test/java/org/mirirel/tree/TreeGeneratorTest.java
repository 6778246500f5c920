package org.mirirel.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Generates the trees of the test's source in each format, as Main does; run again with Saxon on
 * the class path, so the same assertions hold for the XSLT 2.0 preprocessors.
 */
public class TreeGeneratorTest {

  /**
   * The tree of the test's source in JSON.
   */
  static final String JSON = "{\"id\":\"toc\",\"nodes\":["
      + "{\"label\":\"Intro \\\"one\\\" \\\\ two\",\"nodes\":[{\"label\":\"Scope\",\"nodes\":[]},{\"label\":\"Use\",\"nodes\":[]}]},"
      + "{\"label\":\"Usage\",\"nodes\":[]}]}";

  /**
   * Temporary files.
   */
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  // -------------------------------------------------------------------------

  /**
   * Concise, through a generator made from a Source (without the DOCTYPE: such a Source has no
   * entity resolver).
   */
  @Test
  public void testConcise() throws Exception {
    // Removes the first DOCTYPE, up to its first '>'; left in, its DTD could not be resolved.
    String config = read(resource("config.xml")).replaceFirst("<!DOCTYPE[^>]*>", "");
    TreeGenerator generator = new TreeGenerator(new StreamSource(new StringReader(config)), TreeFormat.CONCISE);
    StringWriter tree = new StringWriter();
    generator.generate(new StreamSource(resource("source.xml")), new StreamResult(tree), "toc");
    // The label keeps its quotes and backslash as Intro "one" \ two; a node with no children still
    // shows ().
    assertEquals("tree[id=toc](node[label=Intro \"one\" \\ two](node[label=Scope]()node[label=Use]())node[label=Usage]())",
        describe(tree.toString()));
  }

  /**
   * Comprehensive: name, level and position too.
   */
  @Test
  public void testComprehensive() throws Exception {
    // Level counts from 1 at the top; position restarts at 1 under each parent, so Use is position
    // 2 at level 2.
    assertEquals("tree[id=toc](node[label=Intro \"one\" \\ two level=1 name=chapter position=1]("
        + "node[label=Scope level=2 name=section position=1]()node[label=Use level=2 name=section position=2]())"
        + "node[label=Usage level=1 name=chapter position=2]())", describe(generate(TreeFormat.COMPREHENSIVE, "toc")));
  }

  /**
   * JSON, through generate(File, File, String).
   */
  @Test
  public void testJSON() throws Exception {
    File out = _folder.newFile("toc.json");
    new TreeGenerator(resource("config.xml"), TreeFormat.JSON).generate(resource("source.xml"), out, "toc");
    assertEquals(JSON, read(out));
  }

  /**
   * Atom: one entry per node in document order, identified by its position path.
   */
  @Test
  public void testAtom() throws Exception {
    // An entry id is the tree id, then the positions down the path joined by dots: Use, second
    // under the first chapter, is toc:1.2.
    assertEquals("feed[xmlns=http://www.w3.org/2005/Atom](id(urn:tree:toc)title(toc)"
        + "entry(id(urn:tree:toc:1)title(Intro \"one\" \\ two))entry(id(urn:tree:toc:1.1)title(Scope))"
        + "entry(id(urn:tree:toc:1.2)title(Use))entry(id(urn:tree:toc:2)title(Usage)))",
        describe(generate(TreeFormat.ATOM, "toc")));
  }

  /**
   * A parameter of the config selects the nodes.
   */
  @Test
  public void testParameter() throws Exception {
    StringWriter tree = new StringWriter();
    // The Reader and Writer overload with a parameter map; lang=fr keeps only Usage.
    new TreeGenerator(resource("config.xml"), TreeFormat.CONCISE).generate(new StringReader(read(resource("source.xml"))),
        tree, "lang", Collections.singletonMap("lang", "fr"));
    assertEquals("tree[id=lang](node[label=Usage]())", describe(tree.toString()));
  }

  /**
   * A tree ID that the config lacks stops the generation.
   */
  @Test
  public void testUnknownTreeId() throws Exception {
    assertThrows(TransformerException.class, () -> generate(TreeFormat.CONCISE, "none"));
  }

  // -------------------------------------------------------------------------

  /**
   * Generates a tree of the test's source as Main does.
   */
  private static String generate(TreeFormat format, String id) throws Exception {
    StringWriter tree = new StringWriter();
    TreeGenerator generator = new TreeGenerator(resource("config.xml"), format);
    generator.generate(new StreamSource(resource("source.xml")), new StreamResult(tree), id);
    return tree.toString();
  }

  /**
   * @return The test resource of that name as a file.
   */
  static File resource(String name) throws Exception {
    // Looked up beside this class in its package; new File needs a file: URI, so the resources
    // must not be inside a jar.
    return new File(TreeGeneratorTest.class.getResource(name).toURI());
  }

  /**
   * @return The contents of a UTF-8 file.
   */
  static String read(File file) throws Exception {
    // UTF-8 is named, so the platform's default charset plays no part.
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  /**
   * Describes parsed XML whatever its serialization: each element as its name, its attributes
   * (namespace declarations too) in brackets, then its trimmed text and child elements in
   * parentheses.
   */
  static String describe(String xml) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace-aware, so the Atom default namespace is parsed as one; its declaration still shows
    // as an xmlns attribute.
    factory.setNamespaceAware(true);
    return describe(factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement());
  }

  /**
   * Describes an element as above.
   */
  private static String describe(Element element) {
    StringBuilder s = new StringBuilder(element.getTagName());
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      // The first attribute opens the bracket and later ones follow after a space; with none there
      // is no bracket, as in title(toc).
      s.append(i == 0 ? "[" : " ").append(attributes.item(i).getNodeName()).append('=').append(attributes.item(i).getNodeValue());
    }
    s.append(attributes.getLength() > 0 ? "](" : "(");
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Text is trimmed, so indentation between elements adds nothing and the result does not
      // depend on pretty printing.
      s.append(child instanceof Element ? describe((Element)child) : child.getTextContent().trim());
    }
    return s.append(')').toString();
  }

}
