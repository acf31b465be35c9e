<?xml version="1.0" encoding="UTF-8"?>
<!-- Filter: the statistics of each file of the document, for stats_to_html.xsl. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/">
    <stats>
      <xsl:for-each select="//file">
        <file original="{@original}" units="{count(.//trans-unit)}"
              translated="{count(.//trans-unit[normalize-space(target) != ''])}"
              notes="{count(.//trans-unit/note)}"/>
      </xsl:for-each>
    </stats>
  </xsl:template>
</xsl:stylesheet>
