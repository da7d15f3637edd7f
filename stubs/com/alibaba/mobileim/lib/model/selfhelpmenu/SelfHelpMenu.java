// Stand-in for the IM SDK's SelfHelpMenu: the self-help menu a shop conversation shows under its
// input bar.
package com.alibaba.mobileim.lib.model.selfhelpmenu;

public class SelfHelpMenu {
}
