// Stand-in for the IM SDK's ITribe: a tribe as the SDK's tribe lists see it.
package com.alibaba.mobileim.gingko.model.tribe;

public interface ITribe {
    YWTribeType getTribeType();
}
