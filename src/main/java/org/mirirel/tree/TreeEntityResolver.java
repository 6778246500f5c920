package org.mirirel.tree;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Resolves entities from the classpath, including the DTD of the tree configuration. 
 */
public class TreeEntityResolver implements EntityResolver {
  
  @Override
  public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
    InputSource source = null;
    
    // 1. try the system ID
    try {
      // The system ID is used as a classpath resource path.
      InputStream inputStream = TreeEntityResolver.class.getResourceAsStream(systemId);
      if (inputStream != null) source = new InputSource(inputStream);
    } catch (Exception ex) {
      // ignore exception and move to next step
    }
    
    // 2. try the public ID for the config file
    if (TreeConstants.CONFIG_PUBLIC_ID.equals(publicId)) {
      try {
        InputStream inputStream = TreeEntityResolver.class.getResourceAsStream("/library/tree-config-1.0.dtd");
        if (inputStream != null) source = new InputSource(inputStream);
      } catch (Exception ex) {
        // don't care
      }
    } 
    
    return source;
  }
}
