// Stand-in for AgentWeb (com.just.agentweb): may refuse a permission a page asks for.
package com.just.agentweb;

public interface PermissionInterceptor {
    boolean intercept(String url, String[] permissions, String action);
}
