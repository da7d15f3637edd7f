// Stand-in for the IM SDK's YWTribeMember: one member of a tribe, as tribe change listeners are
// told about it.
package com.alibaba.mobileim.gingko.model.tribe;

public class YWTribeMember {
}
