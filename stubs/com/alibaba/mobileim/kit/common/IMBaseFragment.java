// Stand-in for the IM SDK's IMBaseFragment: the base of the IM SDK's fragments.
package com.alibaba.mobileim.kit.common;

import androidx.fragment.app.Fragment;

public class IMBaseFragment extends Fragment {
}
