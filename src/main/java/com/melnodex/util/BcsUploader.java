/*
 * Uploads one local file to a cloud storage bucket with a single HTTP PUT and reports whether the
 * server answered 200. uploadFile rebuilds the host from server config on each call and picks a
 * folder by type. It then sends the whole file as the request body and drains and logs the
 * response. A missing file, any non-200 code and any exception all end in a false return.
 */
package com.melnodex.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.log.Logger;

/***
 * 功能描述：上传文件到百度云
 */
public class BcsUploader {

    private static String baseUrl = "http://bj.bcebos.com";


    /**
     * type 0 puts the file under record-ring/ and any other value under edit-ring/; fileName is
     * appended unencoded as the object name.
     */
    public static boolean uploadFile(String filePath, String fileName, int type) {
        Logger.debug("BcsUtils", "putObject in");
        try {
            baseUrl = "http://" + ServerConfig.getInstance().getString("bcs_domain_name");
            Logger.debug("BcsUtils", "url:" + baseUrl + "/melnodex-ring-user-upload" + (type == 0 ? "/record-ring/" : "/edit-ring/"));
            // openConnection does not connect yet, so the existence check below can still return
            // before any network traffic.
            URL url = new URL(baseUrl + "/melnodex-ring-user-upload" + (type == 0 ? "/record-ring/" : "/edit-ring/") + fileName);
            Logger.debug("BcsUtils", "url2:" + baseUrl + "/melnodex-ring-user-upload" + (type != 0 ? "/edit-ring/" : "/record-ring/") + fileName);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            con.setUseCaches(false);
            con.setRequestMethod("PUT");
            File input = new File(filePath);
            if (!input.exists()) {
                return false;
            }
            // The length comes from the file on disk and must match the bytes written below, which
            // are read from the same file in one piece.
            con.setRequestProperty("Content-length", "" + input.length());
            con.setRequestProperty("Accept", "*/*");
            con.setRequestProperty("Content-Type", "binary/octet-stream");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");

            Logger.debug("BcsUtils", "output before");
            BufferedOutputStream output = new BufferedOutputStream(con.getOutputStream());
            try {
                // The whole file is held in memory at once; the close in finally releases the
                // request stream even if the read or write throws.
                byte[] voice = ByteConverter.readFileBytes(input);
                output.write(voice);
                output.flush();
            } finally {
                output.close();
            }
            Logger.debug("BcsUtils", "output flush");

            int responseCode = con.getResponseCode();
            Logger.debug("BcsUtils", "responseCode-----" + responseCode);
            // Only exactly 200 counts as success; the body is read to end of stream just for
            // logging.
            if (200 == responseCode) {
                ByteArrayOutputStream serverResponseData = new ByteArrayOutputStream();
                int byteRead = 0;
                byte[] buffer = new byte[1024];

                while (true) {
                    byteRead = con.getInputStream().read(buffer, 0, 1024);
                    if (byteRead == -1) {
                        break;
                    }
                    serverResponseData.write(buffer, 0, byteRead);
                }
                String responseBody = new String(serverResponseData.toByteArray(), "UTF-8");
                Logger.debug("BcsUtils", "responseBody------------\r\n" + responseBody);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("BcsUtils", "bcs upload exception");
        }
        Logger.debug("cm httppostcore return:", "");
        return false;
    }

}
