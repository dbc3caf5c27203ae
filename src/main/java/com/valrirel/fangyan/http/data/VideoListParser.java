/*
 * Parses a JSON response into a VideoList when "ok" is true and "data" is an array, converting
 * each element with VideoParser.parse. Null results are dropped without logging, so the list can
 * be shorter than the array. A non-object element throws and yields null, as do null input, a
 * false "ok" and a missing array.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IDataParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListParser implements IDataParser<VideoList>{

    @Override
    public VideoList parse(String orig) {
        VideoList vods = null;
        if(orig != null){
            try {
                JSONObject objData = new JSONObject(orig);
                if(objData.optBoolean("ok")){
                    JSONArray arData = objData.optJSONArray("data");
                    if(arData != null){
                        final int size = arData.length();
                        VideoList videos = new VideoList(size);
                        VideoData task;
                        JSONObject objTask;
                        for(int i=0; i<size; ++i){
                            objTask = arData.getJSONObject(i);
                            task = VideoParser.parse(objTask);
                            if(task != null){
                                videos.add(task);
                            }
                        }
                        vods = videos;
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return vods;
    }
}
