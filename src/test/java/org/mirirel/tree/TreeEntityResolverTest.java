package org.mirirel.tree;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * How the DTD of a tree configuration is found.
 */
public class TreeEntityResolverTest {

  /**
   * Temporary files.
   */
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  /**
   * The PUBLIC doctype is served from the class path, with no network.
   */
  @Test
  public void testPublicDoctype() throws Exception {
    // Passes only if the resolver finds the DTD of the config's PUBLIC doctype on the class path.
    assertNotNull(new TreePreprocessor().compile(TreeGeneratorTest.resource("config.xml"), TreeFormat.CONCISE));
  }

  /**
   * A SYSTEM doctype naming a DTD beside the config is left to the parser.
   */
  @Test
  public void testSystemDoctype() throws Exception {
    try (InputStream dtd = TreeEntityResolver.class.getResourceAsStream("/library/tree-config-1.0.dtd")) {
      // The DTD is copied beside the config under the name the SYSTEM id gives, which resolves
      // relative to the config file.
      Files.copy(dtd, _folder.getRoot().toPath().resolve("tree-config.dtd"));
    }
    File config = _folder.newFile("config.xml");
    Files.write(config.toPath(), ("<!DOCTYPE tree-config SYSTEM 'tree-config.dtd'>"
        + "<tree-config><tree id='toc'><node select='book' label='title'/></tree></tree-config>").getBytes("UTF-8"));
    assertNotNull(new TreePreprocessor().compile(config, TreeFormat.CONCISE));
  }

}
