<?xml version="1.0" encoding="UTF-8"?>
<!--
  Preprocessor for the comprehensive format: the concise tree, and each node also has the name of
  its element, its level (1 for the top rule) and its position among the nodes of its parent.
-->
<xsl:stylesheet version="1.0"
                xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:axsl="http://mirirel.org/ns/tree/xsl"
                exclude-result-prefixes="axsl">

<xsl:import href="concise.xsl"/>

<!-- A node with its name, level, position and label -->
<xsl:template match="node" mode="node">
  <node name="{{name()}}" level="{count(ancestor-or-self::node)}" position="{{position()}}"
        label="{{normalize-space({@label})}}">
    <xsl:apply-templates select="node"/>
  </node>
</xsl:template>

</xsl:stylesheet>
