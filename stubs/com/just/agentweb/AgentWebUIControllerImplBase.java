// Stand-in for AgentWeb (com.just.agentweb): the app's hook for AgentWeb's own dialogs and messages.
package com.just.agentweb;

public class AgentWebUIControllerImplBase {
}
