/*
 * Carries a topic type with optional id, province, brand and page, and parses one from JSON with
 * Gson.
 */
package masd.mobi.excar.models.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import masd.mobi.excar.enums.TopicTypeEnum;
import masd.mobi.excar.models.BaseModel;

public class TopicRequest extends BaseModel {
    public TopicTypeEnum type;
    public String id;
    public Integer provinceID;
    public Integer brandID;
    /**
     * Unlike the Integer filters, the primitive page is always written, 0 by default.
     */
    public int pageNext;

    public TopicRequest(TopicTypeEnum type) {
        this.type = type;
    }

    public static TopicRequest fromJSON(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, TopicRequest.class);
    }
}
