package com.ralritor.lfe.rendering;

// Passed to an XliffRenderer when rendering an Xliff document,
//  which keeps it for the duration of the rendering.


public class XliffRendererProgress {

}
