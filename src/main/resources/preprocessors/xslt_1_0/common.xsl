<?xml version="1.0" encoding="UTF-8"?>
<!--
  What all XSLT 1.0 preprocessors share: turns a tree configuration into a stylesheet that builds
  the tree whose id is the parameter {http://mirirel.org/ns/tree/xml}def-id.

  Each format imports this module and defines the template "declarations" (top-level elements of
  the generated stylesheet), a template matching "tree" and a template matching "node" in mode
  "node" (the output of one node, applying templates to its child rule).
-->
<xsl:stylesheet version="1.0"
                xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:axsl="http://mirirel.org/ns/tree/xsl"
                xmlns:t="http://mirirel.org/ns/tree/xml"
                exclude-result-prefixes="axsl">

<xsl:namespace-alias stylesheet-prefix="axsl" result-prefix="xsl"/>

<!-- The generated stylesheet -->
<xsl:template match="/tree-config">
  <axsl:stylesheet version="1.0" exclude-result-prefixes="t">
    <xsl:call-template name="declarations"/>
    <axsl:param name="t:def-id"/>
    <xsl:for-each select="param">
      <axsl:param name="{@name}"/>
    </xsl:for-each>
    <axsl:template match="/">
      <axsl:choose>
        <xsl:for-each select="tree">
          <axsl:when test="$t:def-id = '{@id}'">
            <xsl:apply-templates select="."/>
          </axsl:when>
        </xsl:for-each>
        <axsl:otherwise>
          <axsl:message terminate="yes">
            <axsl:value-of select="concat('No tree with id: ', $t:def-id)"/>
          </axsl:message>
        </axsl:otherwise>
      </axsl:choose>
    </axsl:template>
  </axsl:stylesheet>
</xsl:template>

<!-- A node rule: one node per selected element, in document order -->
<xsl:template match="node">
  <axsl:for-each select="{@select}">
    <xsl:apply-templates select="." mode="node"/>
  </axsl:for-each>
</xsl:template>

</xsl:stylesheet>
