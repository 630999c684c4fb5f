/*
 * Static file helpers. One recursively deletes files while leaving directories in place, one
 * copies one file's bytes to another, and one overwrites a file with a string. A static
 * application context is kept through setAppContext.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
	private static Context appContext;

    /**
     * Deletes all files under the given path recursively; directories themselves are kept.
     * @param f
     */
    public static void deleteRecursively(File f) {
        // A path that does not exist is ignored.
        if (f.exists()) {
            if (f.isDirectory()) {
                for (File child : f.listFiles()) {
                    deleteRecursively(child);
                }
                // Returns after visiting the children, so directories survive and only plain files
                // are deleted.
                return;
            }
            f.delete();
        }
    }
    
    /**
    * 复制一个文件  
     */
    public static boolean copyFile(File fromFile, File toFile){
        long  start  =  System.currentTimeMillis();
        // A missing source skips copying and returns false.
        if  (fromFile.exists()){
            FileInputStream fosfrom  =  null;
            FileOutputStream fosto  =  null;
            try  {
                fosfrom  =  new  FileInputStream(fromFile);
                fosto  =  new  FileOutputStream(toFile);
                byte  buffer[]  =  new  byte[2048];
                int  count;
                while  ((count  =  fosfrom.read(buffer))  !=  -1){
                    fosto.write(buffer, 0, count);
                }
                // The finally block still runs after this return, so both streams are closed
                // before the method exits.
                return  true;
            }
            catch  (IOException ioe) {
                
            }
            finally  {
                // Each stream is closed in its own try, so a failing close on the input does not
                // skip closing the output.
                try  {
                    if  (fosfrom  !=  null)
                        fosfrom.close();
                }
                catch  (IOException ioe)  {
                }
                try  {
                    if  (fosto  !=  null)
                        fosto.close();
                }
                catch  (IOException ioe)  {
                }
            }
        }
        return  false;
    }

	public static void setAppContext(Context context) {
		appContext = context;
	}
	
	public static boolean writeTextFile(String pathString, String text) {
		FileWriter out = null;
		try {
			// FileWriter replaces any existing content. An IOException from opening or writing
			// returns false.
			out = new FileWriter(pathString);
			out.write(text);
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException ioe) {
			}
		}
	}
}
