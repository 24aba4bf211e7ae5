/*
 * Abstract base whose toJSON serializes the runtime subclass's fields with a default Gson.
 */
package masd.mobi.excar.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract  class BaseModel {
    public String toJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }
}
