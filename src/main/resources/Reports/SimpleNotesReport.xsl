<?xml version="1.0" encoding="UTF-8"?>
<!-- All the notes of the document: the notes display, d2. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="d2"/>
</xsl:stylesheet>
