<?xml version="1.0" encoding="UTF-8"?>
<!--
  Preprocessor for the JSON format:
  {"id":"toc","nodes":[{"label":"Intro","nodes":[{"label":"Scope","nodes":[]}]}]}
-->
<xsl:stylesheet version="1.0"
                xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:axsl="http://mirirel.org/ns/tree/xsl"
                exclude-result-prefixes="axsl">

<xsl:import href="common.xsl"/>

<!-- The generated stylesheet outputs text, and escapes '"' and '\' in a JSON string -->
<xsl:template name="declarations">
  <axsl:output method="text" encoding="utf-8"/>
  <axsl:template name="t:escape">
    <axsl:param name="s"/>
    <axsl:variable name="c" select="substring(translate($s, translate($s, '&quot;\', ''), ''), 1, 1)"/>
    <axsl:choose>
      <axsl:when test="$c">
        <axsl:value-of select="substring-before($s, $c)"/>
        <axsl:text>\</axsl:text>
        <axsl:value-of select="$c"/>
        <axsl:call-template name="t:escape">
          <axsl:with-param name="s" select="substring-after($s, $c)"/>
        </axsl:call-template>
      </axsl:when>
      <axsl:otherwise>
        <axsl:value-of select="$s"/>
      </axsl:otherwise>
    </axsl:choose>
  </axsl:template>
</xsl:template>

<!-- The tree object -->
<xsl:template match="tree">
  <axsl:text>{"id":"<xsl:value-of select="@id"/>","nodes":[</axsl:text>
  <xsl:apply-templates select="node"/>
  <axsl:text>]}</axsl:text>
</xsl:template>

<!-- A node object, after a comma unless it is the first of its parent -->
<xsl:template match="node" mode="node">
  <axsl:if test="position() &gt; 1">
    <axsl:text>,</axsl:text>
  </axsl:if>
  <axsl:text>{"label":"</axsl:text>
  <axsl:call-template name="t:escape">
    <axsl:with-param name="s" select="normalize-space({@label})"/>
  </axsl:call-template>
  <axsl:text>","nodes":[</axsl:text>
  <xsl:apply-templates select="node"/>
  <axsl:text>]}</axsl:text>
</xsl:template>

</xsl:stylesheet>
