/*
 * Carries a topic type, topic id and rating value, and parses one from JSON with Gson.
 */
package masd.mobi.excar.models.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import masd.mobi.excar.enums.TopicTypeEnum;
import masd.mobi.excar.models.BaseModel;

public class RateTopicRequest extends BaseModel {
    public TopicTypeEnum type;
    public String id;
    /**
     * Primitive int, so a rating is always written, 0 when never set.
     */
    public int rate;

    public RateTopicRequest(TopicTypeEnum type) {
        this.type = type;
    }

    public static RateTopicRequest fromJSON(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, RateTopicRequest.class);
    }
}
