/*
 * Sets one audio URI as the default sound for each sound type whose bit is set in a mask. It goes
 * either through a vendor audio-profile service or through RingtoneManager. initTypeParams reads
 * extra type constants from RingtoneManager by reflection into static fields, which setRingTone
 * uses for bits 0x20, 0x40 and 0x80; setRingTone runs that step itself until it succeeds. The
 * profile service is reached by looking up a named binder through ServiceManager and wrapping it
 * with its Stub's asInterface, and the result is cached in sService. System properties read by
 * reflection answer the device checks, and most failures are logged rather than thrown.
 */
package com.melnodex.util;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.util.log.Logger;

public class GioneeAudioUtil {
	/**
	 * Set only after all three type fields were read. If any lookup fails it stays false, so
	 * setRingTone retries on each call, and fields not yet read keep their default of 0.
	 */
	private static boolean typeParamsReady = false;
	private static int ringtone2Type; // 0x20 in mask
	private static int mmsType; // 0x40 in mask
	private static int mms2Type; // 0x80 in mask
	/**
	 * Calls the static ServiceManager.getService by reflection, so the created instance only
	 * serves as an ignored receiver. Any exception leaves binder null, including a
	 * NullPointerException from isBinderAlive when no such service is registered.
	 */
	private static IBinder getAudioProfileBinder() {
		IBinder binder = null;
		try {
			Class c = Class.forName("android.os.ServiceManager");
			Method m = c.getMethod("getService", String.class);
			Object o = c.newInstance();
			binder = (IBinder) m.invoke(o, "audioprofile_service");
			Logger.debug("GioneeUtil", "isBinderAlive : " + binder.isBinderAlive());
		} catch (Exception e) {
			Logger.debug("GioneeUtil", "e : " + e);
		}
		Logger.debug("GioneeUtil", "binder : " + binder);
		return binder;
	}

	/**
	 * Holds the wrapped profile service once found. A null result is not cached, so every later
	 * call repeats the lookup until one succeeds.
	 */
	private static Object sService = null;

	private static Object getAudioProfileService() {
		if (null != sService)
			return sService;
		try {
			Class c;
			c = Class.forName("com.gionee.common.audioprofile.IAudioProfileService");
			Logger.debug("GioneeUtil", "c : " + c);
			IBinder binder = getAudioProfileBinder();
			// The Stub is located by scanning the interface's nested classes for its exact binary
			// name, and its static asInterface is then invoked with the binder.
			Class[] nestedClasses = c.getDeclaredClasses();
			for (int i = 0; i < nestedClasses.length; i++) {
				Logger.debug("GioneeUtil", "element : " + nestedClasses[i]);
				Logger.debug("GioneeUtil",
						"element getName : " + nestedClasses[i].getName());
				if (nestedClasses[i].getName().equals(
						"com.gionee.common.audioprofile.IAudioProfileService$Stub")) {
					Method m = nestedClasses[i].getMethod("asInterface", IBinder.class);
					Logger.debug("GioneeUtil", "o[i].newInstance() ");
					sService = m.invoke(nestedClasses[i], binder);
					Logger.debug("GioneeUtil", "sService : " + sService);
				}
			}
		} catch (Exception e) {
			Logger.debug("GioneeUtil", "e : " + e);
		}
		return sService;
	}

	/**
	 * The dual-SIM and profile-mode checks here are only logged; they do not change what gets
	 * stored. A missing field throws NoSuchFieldException and skips the remaining reads, so
	 * typeParamsReady stays false.
	 */
	public static void initTypeParams() {
		if (isDualSim()) {
			Logger.info("GioneeUtil", "initTypeParam in : is dual sim");
		} else {
			Logger.info("GioneeUtil", "initTypeParam in: not dual sim");
		}

		if (hasAudioProfileMode()) {
			Logger.info("GioneeUtil", "hasAudioProfileMode:true");
		} else {
			Logger.info("GioneeUtil", "hasAudioProfileMode:false");
		}

		try {
			Class c = Class.forName("android.media.RingtoneManager");
			Field ringtone2TypeField = c.getField("TYPE_RINGTONE2");
			// Field.get returns the int constant boxed as an Integer, which is unboxed by this
			// cast.
			ringtone2Type = (Integer) ringtone2TypeField.get(null);

			Field mmsTypeField = c.getField("TYPE_MMS");
			mmsType = (Integer) mmsTypeField.get(null);

			Field mms2TypeField = c.getField("TYPE_MMS2");
			mms2Type = (Integer) mms2TypeField.get(null);

			Logger.info("GioneeUtil", "ringtonemanager_type_ringtone2:"
					+ ringtone2Type);
			Logger.info("GioneeUtil", "ringtonemanager_type_mms:" + mmsType);
			Logger.info("GioneeUtil", "ringtonemanager_type_mms2:" + mms2Type);

			typeParamsReady = true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Logger.logException(e);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logger.logException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logger.logException(e);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			Logger.logException(e);
		}
		Logger.info("GioneeUtil", "initTypeParam out");
	}

	/**
	 * Repeats the binder lookup without caching and reports true only when getService returned a
	 * non-null binder. Any exception is swallowed silently and counts as false.
	 */
	private static boolean hasAudioProfileMode() {
		IBinder service = null;
		try {
			Class c;
			c = Class.forName("android.os.ServiceManager");
			Method m = c.getMethod("getService", String.class);
			Object o = c.newInstance();
			service = (IBinder) m.invoke(o, "audioprofile_service");
			Logger.debug("GioneeUtil",
					"isBinderAlive : " + service.isBinderAlive());
		} catch (Exception e) {

		}
		Logger.debug("GioneeUtil", "binder : " + service);
		return service != null;
	}

	/**
	 * SystemProperties.get returns the second argument, "no", when the property is unset, so an
	 * unset property gives false. Only the value "yes", in any case, gives true, and every
	 * reflection failure falls through to false.
	 */
	public static boolean isDualSim() {
		Logger.info("GioneeUtil", "isDualSim in");
		try {
			Class c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);

			Object o = null;
			String value = (String) get.invoke(o, new String(
					"ro.gn.gemini.support"), new String("no"));
			Logger.info("GioneeUtil", "ro.gn.gemini.support:" + value);
			if (TextUtils.isEmpty(value)) {
				Logger.info("GioneeUtil",
						"ro.gn.gemini.support is empty, is not dual sim");
				return false;
			} else {
				boolean result = value.equalsIgnoreCase("yes");
				Logger.info("GioneeUtil", "is dual sim:" + result);
				return result;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logger.logException(e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Logger.logException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logger.logException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logger.logException(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Logger.logException(e);
		}
		Logger.info("GioneeUtil", "isDualSim out, exception cache");
		return false;
	}

	/**
	 * Compares the product-name property case-insensitively against a fixed name. An unset
	 * property yields "no" and therefore false, and the final catch-all also turns unexpected
	 * errors, such as a bad cast, into false.
	 */
	public static boolean isGionee() {
		Logger.info("GioneeUtil", "isGionee in");
		try {
			Class c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);

			Object o = null;
			String value = (String) get.invoke(o, new String(
					"ro.product.name"), new String("no"));
			Logger.info("GioneeUtil", "ro.product.name:" + value);
			if (TextUtils.isEmpty(value)) {
				Logger.info("GioneeUtil",
						"ro.product.name is empty, is not gionee phone");
				return false;
			} else {
				boolean result = value.equalsIgnoreCase("GiONEE");
				Logger.info("GioneeUtil", "is gionee phone:" + result);
				return result;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logger.logException(e);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Logger.logException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logger.logException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logger.logException(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Logger.logException(e);
		} catch (Exception e) {

		}
		Logger.info("GioneeUtil", "exption cache");
		Logger.info("GioneeUtil", "isGionee out");
		return false;
	}

	/**
	 * Sets the given {@link Uri} as the default sound for every type whose
	 * bit is set in the mask.
	 * 
	 * @param context
	 *            A context used for querying.
	 * @param uri
	 *            A {@link Uri} pointing to the audio.
	 * @param types
	 *            Bit mask of the sound types to set.
	 */
	public static void setRingTone(Context context, Uri uri, int types) {
		// Lazy one-time setup of ringtone2Type, mmsType and mms2Type, which the 0x20, 0x40 and
		// 0x80 branches below pass on.
		if (!typeParamsReady) {
			initTypeParams();
		}

		// The path is chosen by a fresh binder lookup on every call, not by a cached result.
		if (hasAudioProfileMode()) {
			Logger.info("GioneeUtil", "setRingTone, hasAudioProfileMode");
			// An exception at any step stops the remaining types, and types already written stay
			// written. If getAudioProfileService returns null, invoking an instance method on it
			// throws NullPointerException, which the final catch handles.
			try {
				Method m;
				Class c;
				String strActiveProfileKey;
				c = Class
						.forName("com.gionee.common.audioprofile.IAudioProfileService");
				// The active profile key is fetched once per call, and every profile write below
				// targets that profile only.
				m = c.getMethod("getActiveProfileKey");
				strActiveProfileKey = (String) m
						.invoke(getAudioProfileService());
				Logger.debug("GioneeUtil", "setRingTone,strActiveProfileKey : "
						+ strActiveProfileKey);
				m = c.getMethod("setRingtoneUri", String.class, int.class,
						Uri.class);
				// Each set bit is handled independently. With the platform values TYPE_RINGTONE=1,
				// TYPE_NOTIFICATION=2 and TYPE_ALARM=4, types=0x21 writes the ringtone and
				// ringtone2 sounds, while types=0x06 writes the notification and alarm sounds.
				if ((types & RingtoneManager.TYPE_RINGTONE) != 0) {
					Logger.info("GioneeUtil", "setRingTone, type:ringtone");
					m.invoke(getAudioProfileService(), strActiveProfileKey,
							RingtoneManager.TYPE_RINGTONE, uri);
				}
				if ((types & 0x20) != 0) {
					Logger.info("GioneeUtil", "setRingTone, type:ringtone2");
					m.invoke(getAudioProfileService(), strActiveProfileKey,
							ringtone2Type, uri);
				}
				if ((types & 0x40) != 0) {
					Logger.info("GioneeUtil", "setRingTone, type:sms");
					m.invoke(getAudioProfileService(), strActiveProfileKey,
							mmsType, uri);
				}
				if ((types & 0x80) != 0) {
					Logger.info("GioneeUtil", "setRingTone, type:sms2");
					m.invoke(getAudioProfileService(), strActiveProfileKey,
							mms2Type, uri);
				}
				if ((types & RingtoneManager.TYPE_NOTIFICATION) != 0) {
					Logger.info("GioneeUtil", "setRingTone, type:notification");
					m.invoke(getAudioProfileService(), strActiveProfileKey,
							RingtoneManager.TYPE_NOTIFICATION, uri);
				}
				// Alarm goes through RingtoneManager even in profile mode, never through the
				// profile service.
				if ((types & RingtoneManager.TYPE_ALARM) != 0) {
					Logger.info("GioneeUtil", "setRingTone, type:alarm");
					RingtoneManager.setActualDefaultRingtoneUri(context,
							RingtoneManager.TYPE_ALARM, uri);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Logger.logException(e);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Logger.logException(e);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				Logger.logException(e);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				Logger.logException(e);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				Logger.logException(e);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logException(e);
			}
			Logger.info("GioneeUtil", "setRingTone out");
		} else {
			Logger.info("GioneeUtil", "setRingTone, no audioProfileMode");
			// Only IllegalArgumentException is caught on this path; any other runtime exception
			// from RingtoneManager propagates to the caller.
			try {
				if ((types & RingtoneManager.TYPE_RINGTONE) != 0) {
					Logger.info("GioneeUtil", "setRingTone, type:ringtone");
					RingtoneManager.setActualDefaultRingtoneUri(context,
							RingtoneManager.TYPE_RINGTONE, uri);
				}
				if ((types & 0x20) != 0) {
					Logger.info("GioneeUtil", "setRingTone, type:ringtone2");
					RingtoneManager.setActualDefaultRingtoneUri(context,
							ringtone2Type, uri);
				}
				if ((types & 0x40) != 0) {
					Logger.info("GioneeUtil", "setRingTone, type:sms");
					RingtoneManager.setActualDefaultRingtoneUri(context,
							mmsType, uri);
				}
				if ((types & 0x80) != 0) {
					Logger.info("GioneeUtil", "setRingTone, type:sms2");
					RingtoneManager.setActualDefaultRingtoneUri(context,
							mms2Type, uri);
				}
				if ((types & RingtoneManager.TYPE_NOTIFICATION) != 0) {
					Logger.info("GioneeUtil", "setRingTone, type:notification");
					RingtoneManager.setActualDefaultRingtoneUri(context,
							RingtoneManager.TYPE_NOTIFICATION, uri);
				}
				if ((types & RingtoneManager.TYPE_ALARM) != 0) {
					Logger.info("GioneeUtil", "setRingTone, type:alarm");
					RingtoneManager.setActualDefaultRingtoneUri(context,
							RingtoneManager.TYPE_ALARM, uri);
				}
				Logger.info("GioneeUtil", "setRingTone out");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Logger.logException(e);
			}
		}
	}
}
