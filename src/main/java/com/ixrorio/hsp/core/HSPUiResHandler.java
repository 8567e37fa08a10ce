package com.ixrorio.hsp.core;

/**
 * An HSPResHandler whose onReceive runs on the UI thread.
 */
public abstract class HSPUiResHandler implements HSPResHandler {
}
