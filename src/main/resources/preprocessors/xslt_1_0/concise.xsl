<?xml version="1.0" encoding="UTF-8"?>
<!--
  Preprocessor for the concise format:
  <tree id="toc"><node label="Intro"><node label="Scope"/></node></tree>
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

<!-- The tree element -->
<xsl:template match="tree">
  <tree id="{@id}">
    <xsl:apply-templates select="node"/>
  </tree>
</xsl:template>

<!-- A node with its label -->
<xsl:template match="node" mode="node">
  <node label="{{normalize-space({@label})}}">
    <xsl:apply-templates select="node"/>
  </node>
</xsl:template>

</xsl:stylesheet>
