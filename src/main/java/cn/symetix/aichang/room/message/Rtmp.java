/*
 * Holds the stream addresses for a room's mics, parsed from a server JSON object. parseRtmp reads
 * the top-level url fields, then builds one RtmpUrls per entry of the "urls" array and marks each
 * one mixed or not from the "streams" object.
 */
package cn.symetix.aichang.room.message;

import android.text.TextUtils;

import cn.symetix.aichang.utils.ULog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rtmp implements Serializable
{
     private static final long serialVersionUID = 5864034354439894629L;
     public String urlaud = null;
     public String urlpub = null;
     public String params = null;
     public String checksum = null;
    
     /**
      * Replaced only when a parse finds a non-empty "urls" array; otherwise the previous entries
      * stay.
      */
     public List<RtmpUrls> urlsList = new ArrayList<RtmpUrls>();
    
     public void parseRtmp(JSONObject jsonObj)
     {
      if(jsonObj == null) return;
       try
      {
           // Missing keys leave these as empty strings, not null.
           urlaud = jsonObj.optString("urlaud","");
           urlpub = jsonObj.optString("urlpub","");
           params = jsonObj.optString("params","");
           checksum = jsonObj.optString("checksum","");

           JSONObject streams = jsonObj.optJSONObject("streams");
           JSONArray arr = jsonObj.optJSONArray("urls");
        if(arr != null && arr.length() > 0)
         {
               urlsList.clear();
               int length = arr.length();
               for(int i = 0; i < length; i++){
                   // Null and JSON null entries are skipped, so a list position can differ from
                   // the array index used for the mix flag.
                   if(arr.get(i) != null && arr.get(i) != JSONObject.NULL){
                       RtmpUrls url = new RtmpUrls();
                       // A non-object entry makes getJSONObject throw; the catch below then ends
                       // the loop and keeps the entries added so far.
                       url.parseUrls(arr.getJSONObject(i));
                       url.isMixStream = getIsMixStream(streams, i);
                       urlsList.add(url);//目前只有两麦
                   }
               }
          ULog.d("SocketRouter", "RtmpUrls=" + urlsList.size());
          if(!urlsList.isEmpty()){
              ULog.d("SocketRouter", "RtmpUrls urlAudio=" + urlsList.get(0).urlAudio);
              ULog.d("SocketRouter", "RtmpUrls urlVideo=" + urlsList.get(0).urlVideo);
          }
          return;
         }
       }
      catch (JSONException e)
      {
          e.printStackTrace();
      }
         
     }

     /**获取麦位流是否为混合流 **/
     private boolean getIsMixStream(JSONObject streams, int micIndex){
         // Only the first two array positions are checked, index 0 against "m1" and 1 against
         // "m2"; e.g. streams {"m1":"mix"} marks position 0 mixed and every other position not.
         if(streams == null) return false;
         if(micIndex == 0){
             return "mix".equals(streams.optString("m1"));
         }else if(micIndex == 1){
             return "mix".equals(streams.optString("m2"));
         }
         return false;
     }

   /**
    * A non-static inner class, so each instance keeps a reference to its enclosing Rtmp, which is
    * serialized along with it.
    */
   public class RtmpUrls implements Serializable
   {
       public String urlAudio = null;
       public String urlVideo = null;
       public String media = null;
       public String uid = null;
       public String host = null;
       public boolean isMixStream = false;

      public void parseUrls(JSONObject jsonObj)
      {
         urlAudio = jsonObj.optString("a","");
         urlVideo = jsonObj.optString("v","");
         // Media defaults to "audio", and "V" in either case becomes "video".
         media = jsonObj.optString("media", "audio");
         if(media.equalsIgnoreCase("V")){
          media = "video";
         }
         uid = jsonObj.optString("uid","");
         host = jsonObj.optString("host");
         // An empty or missing host falls back to a fixed default address.
         if(TextUtils.isEmpty(host)) {
             host = "203.0.113.10:1936";
         }
      }
      
      @Override
      public String toString()
      {
       return "media: " + media + "; uid: " + uid + "; a: " + urlAudio + "; v: " + urlVideo;
      }
   }
}
