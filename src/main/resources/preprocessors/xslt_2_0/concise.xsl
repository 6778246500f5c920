<?xml version="1.0" encoding="UTF-8"?>
<!-- XSLT 2.0 preprocessor for the concise format: the XSLT 1.0 one serves -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:import href="../xslt_1_0/concise.xsl"/>
</xsl:stylesheet>
