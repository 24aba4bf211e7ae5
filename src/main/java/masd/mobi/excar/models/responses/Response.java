package masd.mobi.excar.models.responses;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class Response<T> {
    public int code;
    public String description;
    public T response;

    /**
     * responseType must be the full parameterized type, e.g. from TypeToken<Response<X>>, for response
     * to be built as T.
     */
    public static Response initFromJson(String json, Type responseType) {
        Gson gson = new Gson();
        return gson.fromJson(json, responseType);
    }

    /**
     * With the raw class, response is parsed untyped: objects become maps and numbers become
     * Double.
     */
    public static Response initFromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Response.class);
    }
}
