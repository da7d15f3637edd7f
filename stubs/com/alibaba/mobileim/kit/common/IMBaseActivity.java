// Stand-in for the IM SDK's IMBaseActivity: the base of the IM SDK's screens.
package com.alibaba.mobileim.kit.common;

import androidx.fragment.app.FragmentActivity;

public class IMBaseActivity extends FragmentActivity {
}
