/*
 * Reads whether the launcher lets this app create shortcuts, choosing a probe by substring of
 * DeviceInfo.manufacturer. The probes are a reflective permission-manager call, a reflective
 * app-ops check, a secure-settings row and a launcher favorites table. Each probe maps what it
 * reads to 0, -1 or 1 and keeps 2 when nothing usable is read. Two further manufacturer matches
 * get 0 without any probe. The checks are ordered, and the first matching branch decides the
 * result.
 */
package app.browser2;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;

import app.device.DeviceInfo;
import timber.log.Timber;

public class ShortcutPermissionChecker implements Callable {
	public final BrowserFragment browser;
	public ShortcutPermissionChecker(BrowserFragment browser) {
		this.browser = browser;
	}
	// Returns the launcher's shortcut permission state for this app; 2 when it cannot be determined.
	@Override
	public final Object call() {
		int result;
		Context context = browser.requireContext();
		// Only the reflective permission-manager branch sets this flag.
		boolean canSendBroadcast = false;
		// Comparisons are case-sensitive, so the manufacturer string only matches when it is
		// already in lower case.
		if (!DeviceInfo.manufacturer.contains("huawei")) {
			if (DeviceInfo.manufacturer.contains("xiaomi")) {
				// Preset so that any failure of the reflective call, swallowed below, leaves the
				// result at 2.
				result = 2;
				try {
					String pkgName = context.getApplicationContext().getPackageName();
					int uid = context.getApplicationInfo().uid;
					// Calls the hidden checkOpNoThrow method through reflection with a fixed op
					// code, this app's uid and its package name. The returned mode is then
					// compared as text.
					Object invokeStatic = Class.forName(AppOpsManager.class.getName()).getDeclaredMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class}).invoke((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE), 10017, uid, pkgName);
					// A null return keeps the preset 2.
					if (invokeStatic != null) {
						String mode = invokeStatic.toString();
						// only mode "5" maps to 0, every other reported mode maps to -1
						result = mode.equals("5") ? 0 : -1;
					}
				} catch (Exception e) {
				}
			} else {
				Cursor cursor = null;
				// Two of these names match as substrings; the third matches only as an exact
				// value.
				if (DeviceInfo.manufacturer.contains("oppo") || DeviceInfo.manufacturer.contains("realme") || DeviceInfo.manufacturer.equals("oneplus")) {
					result = 2;
					ContentResolver localContentResolver = context.getContentResolver();
					String[] projection = {"value"};
					if (localContentResolver != null) {
						try {
							// A failed query is logged and leaves cursor null, so the result stays
							// 2.
							cursor = localContentResolver.query(Uri.parse("content://settings/secure/launcher_shortcut_permission_settings"), projection, null, null, null);
						} catch (Exception e) {
							Timber.d(e);
						}
						if (cursor != null && cursor.getCount() > 0) {
							// Rows are scanned until one contains this app's package entry
							// followed by 1 (result 0) or by 0 (result -1). Rows that contain
							// neither are skipped.
							while (cursor.moveToNext()) {
								String string = cursor.getString(0);
								if (string.contains("pridelin.blink, 1")) {
									result = 0;
									break;
								} else if (string.contains("pridelin.blink, 0")) {
									result = -1;
									break;
								}
							}
							cursor.close();
						}
					}
				} else {
					if (DeviceInfo.manufacturer.contains("vivo")) {
						int permission = 2;
						ContentResolver resolver = context.getContentResolver();
						if (resolver != null) {
							try {
								// Selects favorites rows of item type 30 whose intent starts with
								// this app's package, reading only the shortcutPermission column.
								cursor = resolver.query(Uri.parse("content://com.bbk.launcher2.settings/favorites"), new String[]{"shortcutPermission"}, "itemType = ? and intent like ?", new String[]{"30", "pridelin.blink/%"}, null);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (cursor != null && cursor.getCount() > 0) {
								while (true) {
									if (!cursor.moveToNext()) {
										// Reaching the last row without a known value closes the
										// cursor and keeps 2.
										cursor.close();
										break;
									}
									int value = cursor.getInt(0);
									// The mapping is: 1 or 17 gives -1, 16 gives 0, and 18 gives
									// 1. Any other value moves on to the next row, so rows holding
									// 5 and then 16 yield 0.
									if (value == 1 || value == 17) {
										cursor.close();
										permission = -1;
										break;
									} else if (value == 16) {
										cursor.close();
										permission = 0;
										break;
									} else if (value == 18) {
										cursor.close();
										permission = 1;
										break;
									}
								}
							}
						}
						result = permission;
					} else if (DeviceInfo.manufacturer.contains("samsung") || DeviceInfo.manufacturer.contains("meizu")) {
						// These manufacturers get 0 without any query.
						result = 0;
					} else {
						result = 2;
					}
				}
			}
		} else {
			// The intent only carries the shortcut-creation action for the canSendBroadcast check;
			// it is not sent.
			Intent intent = new Intent("android.intent.action.CREATE_SHORTCUT");
			try {
				Class<?> cls = Class.forName("com.huawei.hsm.permission.PermissionManager");
				// The class object is passed as the receiver, so the method is called statically.
				// A null Boolean return throws NullPointerException on unboxing, which is caught
				// below and gives 2.
				if (((Boolean) cls.getDeclaredMethod("canSendBroadcast", new Class[]{Context.class, Intent.class}).invoke(cls, new Object[]{context, intent})).booleanValue()) {
					canSendBroadcast = true;
				}
				if (canSendBroadcast) {
					result = 0;
				} else {
					result = -1;
				}
			} catch (ClassNotFoundException e) {
				Timber.d(e);
				result = 2;
			} catch (IllegalAccessException e) {
				Timber.d(e);
				result = 2;
			} catch (NoSuchMethodException e) {
				Timber.d(e);
				result = 2;
			} catch (NullPointerException e) {
				Timber.d(e);
				result = 2;
			} catch (InvocationTargetException e) {
				Timber.d(e);
				result = 2;
			}
		}
		return Integer.valueOf(result);
	}
}
