<?xml version="1.0" encoding="UTF-8"?>
<!-- Display: the statistics from xlf_to_stats.xsl as an HTML table with totals. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/stats">
    <html>
      <head><title>Statistics</title></head>
      <body>
        <h1>Statistics</h1>
        <table border="1">
          <tr><th>File</th><th>Units</th><th>Translated</th><th>Untranslated</th><th>Notes</th></tr>
          <xsl:for-each select="file">
            <tr>
              <td><xsl:value-of select="@original"/></td>
              <td><xsl:value-of select="@units"/></td>
              <td><xsl:value-of select="@translated"/></td>
              <td><xsl:value-of select="@units - @translated"/></td>
              <td><xsl:value-of select="@notes"/></td>
            </tr>
          </xsl:for-each>
          <tr>
            <th>Total</th>
            <th><xsl:value-of select="sum(file/@units)"/></th>
            <th><xsl:value-of select="sum(file/@translated)"/></th>
            <th><xsl:value-of select="sum(file/@units) - sum(file/@translated)"/></th>
            <th><xsl:value-of select="sum(file/@notes)"/></th>
          </tr>
        </table>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
