// Stand-in for the push channel's AppInstallListener: told when apps are installed or removed.
// There is no push channel here; no listener is ever told.
package com.alibaba.tcms.vconn;

public interface AppInstallListener {
}
