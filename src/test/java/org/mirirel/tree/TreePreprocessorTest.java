/*
 * Tests TreePreprocessor in three ways: a select that is not XPath must fail generation, setCopy
 * must capture the generated stylesheet, and a ResourceLocator must let a concise preprocessor
 * found under its root override the built-in one.
 */
package org.mirirel.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.xml.transform.Templates;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * How a tree configuration is compiled.
 */
public class TreePreprocessorTest {

  /**
   * Temporary files.
   */
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  /**
   * A select that is not XPath fails the compilation.
   */
  @Test
  public void testInvalidSelect() throws Exception {
    String config = "<tree-config><tree id='toc'><node select='book/[' label='title'/></tree></tree-config>";
    // The generator is built outside assertThrows, so construction must succeed and the
    // TreeException is expected from generate.
    TreeGenerator generator = new TreeGenerator(new StreamSource(new StringReader(config)), TreeFormat.CONCISE);
    assertThrows(TreeException.class, () -> generator.generate(new StringReader("<book/>"), new StringWriter(), "toc"));
  }

  /**
   * The copy receives the generated stylesheet.
   */
  @Test
  public void testCopy() throws Exception {
    TreePreprocessor preprocessor = new TreePreprocessor();
    ByteArrayOutputStream copy = new ByteArrayOutputStream();
    // The copy is set before compile, so the stylesheet written during compilation lands in this
    // stream.
    preprocessor.setCopy(copy);
    preprocessor.compile(TreeGeneratorTest.resource("config.xml"), TreeFormat.CONCISE);
    String stylesheet = copy.toString("UTF-8");
    // The copy must be an XSLT stylesheet that still contains the book/chapter path taken from
    // config.xml.
    assertTrue(stylesheet, stylesheet.contains("http://www.w3.org/1999/XSL/Transform") && stylesheet.contains("book/chapter"));
  }

  /**
   * A preprocessor under the locator's directory comes before the built-in one.
   */
  @Test
  public void testLocatorDirectory() throws Exception {
    File dir = _folder.newFolder("preprocessors", "xslt_1_0");
    // This preprocessor ignores the config and outputs the simplified stylesheet <own
    // xsl:version='1.0'/>, whose compiled Templates turn any input into an empty own element.
    Files.write(new File(dir, "concise.xsl").toPath(), ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:template match='/'><own><xsl:attribute name='xsl:version' namespace='http://www.w3.org/1999/XSL/Transform'>1.0</xsl:attribute></own>"
        + "</xsl:template></xsl:stylesheet>").getBytes("UTF-8"));
    TreePreprocessor preprocessor = new TreePreprocessor(new ResourceLocator(_folder.getRoot()));
    Templates templates = preprocessor.compile(TreeGeneratorTest.resource("config.xml"), TreeFormat.CONCISE);
    StringWriter tree = new StringWriter();
    templates.newTransformer().transform(new StreamSource(new StringReader("<book/>")), new StreamResult(tree));
    // "own()" is an element with no attributes or children, which shows the folder's stylesheet
    // was used instead of the built-in one.
    assertEquals("own()", TreeGeneratorTest.describe(tree.toString()));
  }

}
