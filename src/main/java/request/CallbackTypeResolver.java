/*
 * Builds the reflective Type used to parse a response for a given callback. The payload type comes
 * from the callback's generic arguments and is wrapped as the single argument of a raw type looked
 * up from this resolver's own class, producing, for example, ApiResult<User>.
 */
package request;

import androidx.annotation.NonNull;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import api.ApiResult;
import okhttp3.ResponseBody;
import result.AppResult;
import util.TypeUtils;

public class CallbackTypeResolver<T extends ApiResult<R>, R> {

    RequestCallback<R> callback;

    public CallbackTypeResolver(@NonNull RequestCallback<R> callback) {
        this.callback = callback;
    }

    public RequestCallback getCallback() {
        return callback;
    }

    public Type getRawResultType() {
        return callback.getRawType();
    }

    public Type createType() {
        //获取callback泛型类型
        Type genType = ResponseBody.class;
        // Without a callback, the payload stays ResponseBody, so the body is left unparsed.
        if (callback != null) {
            Type rawType = callback.getRawType();
            //判断第一个泛型是否为列表或Map
            if (List.class.isAssignableFrom(TypeUtils.getTypeClass(rawType, 0))
                    || Map.class.isAssignableFrom(TypeUtils.getTypeClass(rawType, 0))) {
                // For a List or Map the whole type from getType() is kept, so element types such
                // as List<User> survive.
                genType = callback.getType();
            } else if (AppResult.class.isAssignableFrom(TypeUtils.getTypeClass(rawType, 0))) {
                //如果第一个泛型是AppResult,则获取其泛型参数类型
                genType = TypeUtils.getParameterType(callback.getType(), 0);
            } else {
                genType = TypeUtils.getTypeClass(callback.getType(), 0);
            }
        }
        //获取ApiResult泛型元素类型
        Type type = TypeUtils.getGenericType(this.getClass());
        if (type instanceof ParameterizedType) {
            // Reduced to the raw type so the new type carries exactly one argument, genType, and
            // not the old ones.
            type = ((ParameterizedType) type).getRawType();
        }

        return $Gson$Types.newParameterizedTypeWithOwner(null, type, genType);
    }
}
