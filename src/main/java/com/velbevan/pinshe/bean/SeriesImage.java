/*
 * Converts a series image between a JSONObject and its six string fields in both directions, and
 * is Serializable so the whole object can be passed along. fromJson fills missing keys with empty
 * strings, and toJson writes the same six keys back.
 */
package com.velbevan.pinshe.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SeriesImage implements Serializable {
    public String seriesImageId;
    public String name;
    public String showImage;
    public String exampleImage;
    public String image;
    public String uri;

    public static SeriesImage fromJson(JSONObject json) {
        SeriesImage seriesImage = new SeriesImage();
        seriesImage.seriesImageId = json.optString("seriesImageId", "");
        seriesImage.name = json.optString("name", "");
        seriesImage.showImage = json.optString("showImage", "");
        seriesImage.exampleImage = json.optString("exampleImage", "");
        seriesImage.image = json.optString("image", "");
        seriesImage.uri = json.optString("uri", "");
        return seriesImage;
    }

    public static JSONObject toJson(SeriesImage seriesImage) {
        JSONObject json = new JSONObject();
        try {
            // org.json's put removes the key when the value is null, so a null field is left out
            // here and a later fromJson turns it into an empty string.
            json.put("seriesImageId", seriesImage.seriesImageId);
            json.put("name", seriesImage.name);
            json.put("showImage", seriesImage.showImage);
            json.put("exampleImage", seriesImage.exampleImage);
            json.put("image", seriesImage.image);
            json.put("uri", seriesImage.uri);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the partly built object is dropped and null is returned, so
            // callers must handle a null result.
            return null;
        }
        return json;
    }

    @Override
    public String toString() {
        return "SeriesImage{" +
                "seriesImageId='" + seriesImageId + '\'' +
                ", name='" + name + '\'' +
                ", showImage='" + showImage + '\'' +
                ", exampleImage='" + exampleImage + '\'' +
                ", image='" + image + '\'' +
                ", uri='" + uri + '\'' +
                '}';
    }
}
