<?xml version="1.0" encoding="UTF-8"?>
<!--
  Preprocessor for the Atom format: a feed with id urn:tree:<tree id>, and one entry per node in
  document order, with id urn:tree:<tree id>:<position path> (1.2 = the second child of the first
  top node) and the label as title.
-->
<xsl:stylesheet version="1.0"
                xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:axsl="http://mirirel.org/ns/tree/xsl"
                exclude-result-prefixes="axsl">

<xsl:import href="common.xsl"/>

<!-- The generated stylesheet outputs XML -->
<xsl:template name="declarations">
  <axsl:output method="xml" indent="yes" encoding="utf-8"/>
</xsl:template>

<!-- The feed -->
<xsl:template match="tree">
  <feed xmlns="http://www.w3.org/2005/Atom">
    <id>urn:tree:<xsl:value-of select="@id"/></id>
    <title><xsl:value-of select="@id"/></title>
    <xsl:apply-templates select="node"/>
  </feed>
</xsl:template>

<!-- An entry, then the entries of its children; $t:path<level> holds its position path -->
<xsl:template match="node" mode="node">
  <xsl:variable name="level" select="count(ancestor-or-self::node)"/>
  <xsl:choose>
    <xsl:when test="$level = 1">
      <axsl:variable name="t:path1" select="string(position())"/>
    </xsl:when>
    <xsl:otherwise>
      <axsl:variable name="t:path{$level}" select="concat($t:path{$level - 1}, '.', position())"/>
    </xsl:otherwise>
  </xsl:choose>
  <entry xmlns="http://www.w3.org/2005/Atom">
    <id><axsl:value-of select="concat('urn:tree:{ancestor::tree/@id}:', $t:path{$level})"/></id>
    <title><axsl:value-of select="normalize-space({@label})"/></title>
  </entry>
  <xsl:apply-templates select="node"/>
</xsl:template>

</xsl:stylesheet>
