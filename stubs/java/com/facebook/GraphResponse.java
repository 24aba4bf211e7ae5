// Stand-in for the Facebook SDK's GraphResponse: the stand-in Graph request hands its result as a JSONObject alone.
package com.facebook;

public class GraphResponse {
}
