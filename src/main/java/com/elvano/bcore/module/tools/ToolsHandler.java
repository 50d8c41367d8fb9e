/*
 * Supplies the single ToolsHandler instance, created lazily through its holder class.
 */
package com.elvano.bcore.module.tools;

/**
 * The "tools" module's handler; ToolsModule reaches its public methods by name.
 */
public class ToolsHandler {

    private ToolsHandler() {
    }

    /**
     * The holder class puts off creation until getInstance is first called.
     */
    private static class InstanceImpl {
        private static final ToolsHandler mInstance = new ToolsHandler();
    }

    public static ToolsHandler getInstance() {
        return InstanceImpl.mInstance;
    }
}
