package com.melnovan.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * Places calls through a CALL intent and ends the current call through the hidden ITelephony
 * interface, reached by reflection.
 */
public class CallApplication
{
	private static final String com_android_internal_telephony_ITelephony = "com.android.internal.telephony.ITelephony";
	private static final String android_os_ServiceManager = "android.os.ServiceManager";
	private static final String android_os_ServiceManagerNative = "android.os.ServiceManagerNative";

	private static final String PHONE_NUMBER_PREFIX = "tel:";

	private static Class _telephonyClass;
	private static Class _telephonyStubClass;
	private static Class _serviceManagerClass;
	private static Class _serviceManagerNativeClass;
	private static Method _telephonyCallMethod;
	private static Method _telephonyEndCallMethod;
	private static Method _telephonyAnswerCallMethod;
	private static Method _silenceRingerMethod;
	private static Method _getServiceMethod;
	private static Method _asInterfaceMethod;
	private static Method _callServiceMethod;

	// Resolves the hidden telephony and service manager APIs through reflection
	private static void initTelephonyService()
	{
		try
		{
			// Each handle is resolved only while it is null, so later calls reuse it; a lookup
			// that throws leaves it and every later handle null until the next call. The call
			// and answer methods, absent on some releases, are left null without stopping the rest.
			if(_telephonyClass == null)
				_telephonyClass = Class.forName(com_android_internal_telephony_ITelephony);

			if(_telephonyStubClass == null) {
				// The nested class named Stub is taken as the stub whose asInterface wraps the
				// phone binder.
				for (Class nested : _telephonyClass.getClasses())
					if (nested.getSimpleName().equals("Stub"))
						_telephonyStubClass = nested;
			}

			if(_serviceManagerClass == null)
				_serviceManagerClass = Class.forName(android_os_ServiceManager);

			if(_serviceManagerNativeClass == null)
				_serviceManagerNativeClass = Class.forName(android_os_ServiceManagerNative);

			if(_getServiceMethod == null)
				_getServiceMethod = _serviceManagerClass.getMethod("getService", String.class);

			if(_asInterfaceMethod == null)
				_asInterfaceMethod = _serviceManagerNativeClass.getMethod("asInterface", IBinder.class);

			if(_callServiceMethod == null)
				_callServiceMethod = _telephonyStubClass.getMethod("asInterface", IBinder.class);

			if(_telephonyCallMethod == null)
				try
				{
					_telephonyCallMethod = _telephonyClass.getMethod("call", String.class);
				} catch (NoSuchMethodException e) {
				}

			if(_telephonyEndCallMethod == null)
				_telephonyEndCallMethod = _telephonyClass.getMethod("endCall");

			if(_telephonyAnswerCallMethod == null)
				try
				{
					_telephonyAnswerCallMethod = _telephonyClass.getMethod("answerRingingCall");
				} catch (NoSuchMethodException e) {
				}

			if(_silenceRingerMethod == null)
				_silenceRingerMethod = _telephonyClass.getMethod("silenceRinger");
		} catch (Exception e) {
		}
	}

	public static void end()
	{
		initTelephonyService();
		try
		{
			// Obtain the "phone" service binder and wrap it as an ITelephony instance
			Binder binder = new Binder();
			binder.attachInterface(null, "fake");
			// Static methods are invoked with a null receiver; getService then runs on the
			// returned service manager object.
			Object serviceManagerObject = _asInterfaceMethod.invoke(null, binder);
			IBinder retbinder = (IBinder) _getServiceMethod.invoke(serviceManagerObject, "phone");
			Object telephonyObject = _callServiceMethod.invoke(null, retbinder);
			// The ringer is silenced, where the platform has silenceRinger, before the call is ended.
			if(_silenceRingerMethod != null)
				_silenceRingerMethod.invoke(telephonyObject);
			_telephonyEndCallMethod.invoke(telephonyObject);
		} catch (Exception e) {
		}
	}

	/**
	 * A null or empty number does nothing; otherwise "5551234" becomes "tel:5551234", and
	 * startActivity failures propagate.
	 */
	public static void launch(Context c, String phoneNbr) throws Exception
	{
		if (phoneNbr != null && phoneNbr.length() > 0)
		{
			Intent myIntentDial = new Intent(Intent.ACTION_CALL);

			myIntentDial.setData(Uri.parse(PHONE_NUMBER_PREFIX+Uri.encode(phoneNbr)));
			c.startActivity(myIntentDial);
		}
	}
}
