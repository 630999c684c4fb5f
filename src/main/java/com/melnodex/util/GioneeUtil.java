/*
 * Uses reflection on hidden platform classes to read device and dual-SIM system properties, and to
 * set default sounds for a bitmask of sound types. Three extra type constants (second ringtone,
 * message, second message) are read from RingtoneManager fields into static fields, guarded by the
 * initialized flag. setRingTone writes each chosen type into the active profile through an
 * audio-profile service when that service's binder exists. Otherwise it writes through
 * RingtoneManager.setActualDefaultRingtoneUri. The service proxy is built by reflection and cached
 * in a static field after the first non-null result.
 */
package com.melnodex.util;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GioneeUtil {
    /**
     * Type codes filled by initRingtoneTypes. They stay 0 until that reflection succeeds, and
     * setRingTone passes them on as they are.
     */
    private static int ringtone2Type = 0;
    private static int mmsType = 0;
    private static int mms2Type = 0;
    /**
     * Set only after all three fields are read, so a failed lookup makes the next setRingTone call
     * try again.
     */
    private static boolean initialized = false;

    /**
     * Logs dual-SIM and audio-profile detection, then copies the three RingtoneManager constants
     * into the static fields. Any reflection failure is logged and leaves initialized false, while
     * fields read before the failure keep their new values.
     */
    public static void initRingtoneTypes()
    {
        if(isDualSim())
        {
            AppLog.debug("GioneeUtil", "initTypeParam in : is dual sim");
        }
        else
        {
            AppLog.debug("GioneeUtil", "initTypeParam in: not dual sim");
        }

        if(hasAudioProfileMode())
        {
            AppLog.debug("GioneeUtil", "hasAudioProfileMode:true");
        }
        else
        {
            AppLog.debug("GioneeUtil", "hasAudioProfileMode:false");
        }

        try {
            Class<?> c = Class.forName("android.media.RingtoneManager");
            // getField finds only public fields. If RingtoneManager lacks one,
            // NoSuchFieldException skips the rest of this block.
            Field  declaredField = c.getField("TYPE_RINGTONE2");
            // getInt(null) reads a static field, so no instance is needed.
            ringtone2Type = declaredField.getInt(null);
            declaredField = c.getField("TYPE_MMS");
            mmsType = declaredField.getInt(null);
            declaredField =  c.getField("TYPE_MMS2");
            mms2Type = declaredField.getInt(null);

            AppLog.debug("GioneeUtil", "ringtonemanager_type_ringtone2:" + ringtone2Type);
            AppLog.debug("GioneeUtil", "ringtonemanager_type_mms:" + mmsType);
            AppLog.debug("GioneeUtil", "ringtonemanager_type_mms2:"+mms2Type);

            initialized = true;
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
            AppLog.logException(e);
        }catch(IllegalArgumentException e){
            e.printStackTrace();
            AppLog.logException(e);
        }catch(IllegalAccessException e) {
            e.printStackTrace();
            AppLog.logException(e);
        }catch(NoSuchFieldException e){
            e.printStackTrace();
            AppLog.logException(e);
        }

        AppLog.debug("GioneeUtil", "initTypeParam out");
    }

    /**
     * Reads ro.product.name through SystemProperties.get(key, default) and returns true only when
     * it matches the expected name, ignoring case. Any exception yields false.
     */
    public static boolean isGionee() {
        AppLog.debug("GioneeUtil", "isGionee in");
        String productName = null;
        try
        {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The default "no" comes back when the property is unset, so an unset property gives
            // false through the comparison, not through the empty check.
            productName = (String) get.invoke(null, new String("ro.product.name"), new String("no"));
            AppLog.debug("GioneeUtil", "ro.product.name:" + productName);
            if (TextUtils.isEmpty(productName))
            {
                AppLog.debug("GioneeUtil", "ro.product.name is empty, is not gionee phone");
                return false;
            }
            else
            {

                boolean ok =  productName.equalsIgnoreCase("GiONEE");
                AppLog.debug("GioneeUtil", "is gionee phone:" + ok);
                return  ok;
            }

        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            AppLog.logException(e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AppLog.logException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            AppLog.logException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            AppLog.logException(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            AppLog.logException(e);
        }
        catch(Exception e){
        }
        // Reached only after an exception, because the successful paths return from inside the
        // try.
        AppLog.debug("GioneeUtil", "exption cache");
        AppLog.debug("GioneeUtil", "isGionee out");
        return false;
    }

    /**
     * Same reflection as isGionee, on ro.gn.gemini.support. Returns true only for "yes" in any
     * case, and false for unset (default "no"), empty, other values or a listed reflection
     * failure. There is no catch-all here, so other runtime exceptions reach the caller.
     */
    public static boolean isDualSim()
    {
        AppLog.debug("GioneeUtil", "isDualSim in");
        try
        {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String geminiSupport = (String) get.invoke(null, new String("ro.gn.gemini.support"), new String("no"));
            AppLog.debug("GioneeUtil", "ro.gn.gemini.support:" + geminiSupport);

            if (TextUtils.isEmpty(geminiSupport))
            {
                AppLog.debug("GioneeUtil", "ro.gn.gemini.support is empty, is not dual sim");
                return false;
            }
            else
            {
                boolean ok =  geminiSupport.equalsIgnoreCase("yes");
                AppLog.debug("GioneeUtil", "is dual sim:" + ok);
                return  ok;
            }
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            AppLog.logException(e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AppLog.logException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            AppLog.logException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            AppLog.logException(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            AppLog.logException(e);
        }

        AppLog.debug("GioneeUtil", "isDualSim out, exception cache");
        return false;
    }

    // type is a bit mask: 1 ringtone, 0x20 ringtone2, 0x40 sms, 0x80 sms2, 2 notification, 4 alarm
    public static void setRingTone(Context context, Uri uri, int type) {
        // Loads the extra type codes before they are used below, and retries on each call while
        // earlier attempts have failed.
        if(!initialized){
            initRingtoneTypes();
        }
        // Each set bit is handled on its own, in the order ringtone, ringtone2, sms, sms2,
        // notification, alarm. Example: type 0x25 sets ringtone (1), ringtone2 (0x20) and alarm
        // (4).
        if (hasAudioProfileMode())
        {
            AppLog.debug("GioneeUtil", "setRingTone, hasAudioProfileMode");
            // The active profile key is fetched once and reused for every set bit. All invocations
            // share one try, so an exception stops the remaining types.
            try {
                Class<?> serviceInterface = Class.forName("com.gionee.common.audioprofile.IAudioProfileService");
                Method getActiveProfileKey =
                        serviceInterface.getMethod("getActiveProfileKey");
                String strActiveProfileKey = (String) getActiveProfileKey
                        .invoke(getAudioProfileService());
                AppLog.info("GioneeUtil","setRingTone,strActiveProfileKey : "+ strActiveProfileKey);
                // setRingtoneUri(profileKey, type, uri) is resolved on the interface and invoked
                // on the cached proxy from getAudioProfileService.
                Method setRingtoneUri = serviceInterface.getMethod("setRingtoneUri",String.class,int.class,Uri.class);
                if((type & RingtoneManager.TYPE_RINGTONE) !=0 )
                {
                    AppLog.debug("GioneeUtil", "setRingTone, type:ringtone");
                    setRingtoneUri.invoke(getAudioProfileService(),strActiveProfileKey,RingtoneManager.TYPE_RINGTONE,uri);
                }

                if((type & 0x20) !=0 )
                {
                    AppLog.debug("GioneeUtil", "setRingTone, type:ringtone2");
                    setRingtoneUri.invoke(getAudioProfileService(),strActiveProfileKey,ringtone2Type,uri);
                }

                if((type & 0x40) !=0 )
                {
                    AppLog.debug("GioneeUtil", "setRingTone, type:sms");
                    setRingtoneUri.invoke(getAudioProfileService(),strActiveProfileKey,mmsType,uri);
                }

                if((type & 0x80) !=0 )
                {
                    AppLog.debug("GioneeUtil", "setRingTone, type:sms2");
                    setRingtoneUri.invoke(getAudioProfileService(),strActiveProfileKey,mms2Type,uri);
                }

                if((type & RingtoneManager.TYPE_NOTIFICATION) != 0)
                {
                    AppLog.debug("GioneeUtil", "setRingTone, type:notification");
                    setRingtoneUri.invoke(getAudioProfileService(),strActiveProfileKey,RingtoneManager.TYPE_NOTIFICATION,uri);
                }

                // Alarm goes through RingtoneManager even in profile mode, not through the profile
                // service.
                if((type & RingtoneManager.TYPE_ALARM) != 0)
                {
                    AppLog.debug("GioneeUtil", "setRingTone, type:alarm");
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                AppLog.logException(e);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                AppLog.logException(e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                AppLog.logException(e);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                AppLog.logException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                AppLog.logException(e);
            }catch(Exception e){
                e.printStackTrace();
                AppLog.logException(e);
            }
            AppLog.debug("GioneeUtil", "setRingTone out");
        }
        else
        {
            AppLog.debug("GioneeUtil", "setRingTone, no audioProfileMode");
            // Each type goes to the system default through RingtoneManager. Only
            // IllegalArgumentException is caught, so other runtime exceptions reach the caller.
            try {
                if((type & RingtoneManager.TYPE_RINGTONE) !=0 )
                {
                    AppLog.debug("GioneeUtil", "setRingTone, type:ringtone");
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                }

                if((type & 0x20) !=0 )
                {
                    AppLog.debug("GioneeUtil", "setRingTone, type:ringtone2");
                    RingtoneManager.setActualDefaultRingtoneUri(context, ringtone2Type, uri);
                }

                if((type & 0x40) !=0 )
                {
                    AppLog.debug("GioneeUtil", "setRingTone, type:sms");
                    RingtoneManager.setActualDefaultRingtoneUri(context, mmsType, uri);
                }

                if((type & 0x80) !=0 )
                {
                    AppLog.debug("GioneeUtil", "setRingTone, type:sms2");
                    RingtoneManager.setActualDefaultRingtoneUri(context, mms2Type, uri);
                }

                if((type & RingtoneManager.TYPE_NOTIFICATION) != 0)
                {
                    AppLog.debug("GioneeUtil", "setRingTone, type:notification");
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                }

                if((type & RingtoneManager.TYPE_ALARM) != 0)
                {
                    AppLog.debug("GioneeUtil", "setRingTone, type:alarm");
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                }
                AppLog.debug("GioneeUtil", "setRingTone out");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                AppLog.logException(e);
            }
        }

    }

    /**
     * True only when ServiceManager.getService("audioprofile_service") returns a non-null binder.
     * Every exception is swallowed, including the one the log call throws for a null binder, so in
     * that case binder stays null and the result is false.
     */
    private static boolean hasAudioProfileMode(){
        IBinder binder = null;
        try{
            Class serviceManagerClass = Class.forName("android.os.ServiceManager");
            // getService is static, so the receiver passed to invoke is ignored.
            binder = (IBinder )serviceManagerClass.getMethod("getService", String.class
            ).invoke(serviceManagerClass.newInstance(),"audioprofile_service");
            AppLog.info("GioneeUtil","isBinderAlive : "+binder.isBinderAlive());
        }catch(Exception e){
        }
        AppLog.info("GioneeUtil","binder : "+binder);
        return binder != null;
    }

    /**
     * Cached proxy for the audio-profile service. It stays null until the Stub lookup succeeds, so
     * later calls retry.
     */
    private static Object  audioProfileService = null;

    /**
     * Same lookup as hasAudioProfileMode, but returns the binder and logs any exception. Returns
     * null when the service is absent.
     */
    private static IBinder getAudioProfileBinder(){
        IBinder binder = null;
        try{
            Class serviceManagerClass = Class.forName("android.os.ServiceManager");
            binder = (IBinder )serviceManagerClass.getMethod("getService", String.class
            ).invoke(serviceManagerClass.newInstance(),"audioprofile_service");
            AppLog.info("GioneeUtil","isBinderAlive : "+binder.isBinderAlive());
        }catch(Exception e){
            AppLog.info("GioneeUtil","e : "+e);
        }
        AppLog.info("GioneeUtil","binder : "+binder);
        return binder;
    }


    /**
     * Builds the proxy the way AIDL clients do: it finds the interface's nested Stub class and
     * calls its static asInterface with the service binder.
     */
    private static Object getAudioProfileService(){

        if(audioProfileService != null){
            return audioProfileService;
        }
        try{
            Class serviceInterface = Class.forName("com.gionee.common.audioprofile.IAudioProfileService");
            AppLog.info("GioneeUtil","c : "+serviceInterface);


            IBinder binder = getAudioProfileBinder();
            // If no nested class matches the Stub name, the cache stays null and null is returned.
            Class[] nestedClasses = serviceInterface.getDeclaredClasses();
            for (int i = 0; i < nestedClasses.length; i++)
            {
                AppLog.info("GioneeUtil","element : "+nestedClasses[i]);
                AppLog.info("GioneeUtil","element getName : "+nestedClasses[i].getName());
                if (nestedClasses[i].getName().equals("com.gionee.common.audioprofile.IAudioProfileService$Stub"))
                {
                    Method method =  nestedClasses[i].getMethod("asInterface", IBinder.class);
                    AppLog.info("GioneeUtil", "o[i].newInstance() ");

                    // asInterface is static, so the class passed as receiver is ignored. Generated
                    // asInterface returns null for a null binder, and then nothing is cached.
                    GioneeUtil.audioProfileService = method.invoke(nestedClasses[i], binder);
                    AppLog.info("GioneeUtil", "sService : "+GioneeUtil.audioProfileService);
                }

            }

        }catch(Exception e){
            AppLog.info("GioneeUtil","e : "+e);
        }
        return audioProfileService;
    }

}
