package org.mirirel.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line, run as a user runs it.
 */
public class MainTest {

  /**
   * Temporary files.
   */
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  /**
   * The standard error of the last run.
   */
  private String _stderr;

  /**
   * The JSON tree goes to the file named by -o.
   */
  @Test
  public void testJSONToFile() throws Exception {
    // Exit 0, and the file Main writes must equal what the generator writes directly.
    File out = new File(_folder.getRoot(), "toc.json");
    // The file's contents are compared with the JSON constant that the generator tests also use.
    assertEquals(0, run("-f", "json", "-o", out.getPath(), source(), config(), "toc"));
    assertEquals(TreeGeneratorTest.JSON, TreeGeneratorTest.read(out));
  }

  /**
   * A usage mistake exits 1 with the message and the usage.
   */
  @Test
  public void testUsageMistakes() throws Exception {
    assertEquals(1, run("-f", "xml", source(), config(), "toc"));
    assertTrue(_stderr, _stderr.contains("XML is not a valid tree format") && _stderr.contains("Usage: "));
    // The -o comes last, with nothing after it to name the file.
    assertEquals(1, run(source(), config(), "toc", "-o"));
    assertTrue(_stderr, _stderr.contains("-o option used but no file specified") && _stderr.contains("Usage: "));
  }

  // -------------------------------------------------------------------------

  /**
   * Runs Main in a new JVM with the test's class path.
   * @return its exit code
   */
  private int run(String... args) throws Exception {
    // Starts the JVM that runs the test, with the test's class path, so Main loads the same
    // classes and resources.
    List<String> command = new ArrayList<String>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"), Main.class.getName()));
    command.addAll(Arrays.asList(args));
    File err = _folder.newFile();
    // Only standard error goes to a file; waitFor blocks until Main exits and gives its exit code.
    int code = new ProcessBuilder(command).redirectError(err).start().waitFor();
    _stderr = TreeGeneratorTest.read(err);
    return code;
  }

  /**
   * @return The path of the test's source.
   */
  private static String source() throws Exception {
    return TreeGeneratorTest.resource("source.xml").getPath();
  }

  /**
   * @return The path of the test's config.
   */
  private static String config() throws Exception {
    return TreeGeneratorTest.resource("config.xml").getPath();
  }

}
