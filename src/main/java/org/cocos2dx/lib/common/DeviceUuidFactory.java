/*
 * Resolves one process-wide device UUID and caches it in the static uuid field, so later instances
 * reuse it without any lookup. The constructor tries sources in order: the app's private
 * preferences, a checksummed JSON file on external storage, the channel user string, the telephony
 * device ID, the Android ID, and finally a random UUID. It stops at the first source that yields a
 * value. The winner is written back to preferences and to the file, so the next run finds it at
 * the first or second step, and the file steps do nothing on Android 10 and above.
 */
package org.cocos2dx.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 首选从sharedPreferences中读取，如果没有，就试图从File中读取(有读写权限的情况下)
 * 再依次尝试渠道用户id、imei、androidID，最后生成随机ID
 *
 **/
public class DeviceUuidFactory {
    protected static final String PREFS_FILE = "device_uuid.xml";
    protected static final String PREFS_DEVICE_ID = "device_uuid";

    /**
     * Shared by all instances; once set, the constructor skips every lookup and writes nothing.
     */
    protected static UUID uuid;
    protected static final String FILE_NAME = "uuid_file.txt";
    protected static final String DIR_NAME = "/.BADAM_GAME/";

    /**
     * Minimum length a telephony or Android ID must have to be used; shorter values fall through
     * to the next source.
     */
    private static int MIN_LENGTH = 5;
    public DeviceUuidFactory(Context context, String channeluser) {
        if (uuid == null) {
            final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            final String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id != null) {
                // This step has no catch, so a stored string that is not a valid UUID makes
                // fromString throw IllegalArgumentException out of the constructor.
                uuid = UUID.fromString(id);
            }

            if (uuid == null) {
                try {
                	String tmpUUID = getUuidFromFile();
                	// getUuidFromFile returns "" when the file is missing, unreadable or fails its
                	// checksum, and on Android 10+, so only a verified string reaches fromString;
                	// a verified but non-UUID string still throws and is caught below.
                	if (!tmpUUID.equals("")) {
                		uuid = UUID.fromString(tmpUUID);
                	}
                }catch(Exception e) {
                	e.printStackTrace();
                }
            }
            
            if (uuid == null) {
            	try {
            		// The channel user value is used only if it already parses as a UUID; any
            		// other text throws, is logged, and falls through.
            		if (channeluser != null && !channeluser.equals("")) {
            			uuid = UUID.fromString(channeluser);
            		}
            	} catch(Exception e) {
            		e.printStackTrace();
            	}
            }

            if (uuid == null) {
                try {
                    // A missing telephony permission or a null service throws into the catch
                    // below, leaving uuid null for the next step.
                    final String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    if ((deviceId != null) && (deviceId.length() >= MIN_LENGTH)) {
                        // nameUUIDFromBytes builds a name-based (MD5, version 3) UUID, so the same
                        // device ID always maps to the same UUID.
                        uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (uuid == null) {
                try {
                    final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // Besides the length check, one fixed ID value is rejected, so a device
                    // reporting it falls through to the random UUID.
                    if ((androidId != null) && (androidId.length() >= MIN_LENGTH)
                            && !"9774d56d682e549c".equals(androidId)) {
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // as last resort, use a random UUID
            if (uuid == null) {
                uuid = UUID.randomUUID();
            }

            // Persisting runs even when the value came from preferences, so the first construction
            // in each process rewrites both stores.
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREFS_DEVICE_ID, uuid.toString());
            // commit writes synchronously; its boolean result is ignored.
            editor.commit();

            saveUuidToFile(uuid.toString());
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
    
    /**
     * Writes the UUID, wrapped by encodeWithMd5, to DIR_NAME + FILE_NAME under the external
     * storage root, creating the directory if needed. Nothing is written on Android 10+ or unless
     * storage is mounted, readable and writable; write errors are only logged.
     */
    private void saveUuidToFile(String uuidStr) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// Android 10及以上版本，彻底停止写入
			return;
		}


		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		File sdFile  = Environment.getExternalStorageDirectory();
		boolean bCanRead = sdFile.canRead();
		boolean bCanWrite = sdFile.canWrite();

		if (sdCardExist && bCanRead && bCanWrite) {
			File tmpdirfile = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
			if (!tmpdirfile.exists()) {
				tmpdirfile.mkdirs();
			}
			
			File file = new File(Environment.getExternalStorageDirectory(), DIR_NAME
					+ FILE_NAME);
			
			FileOutputStream outStream;
			try {
				// FileOutputStream truncates an existing file, so only the latest value remains.
				outStream = new FileOutputStream(file);
				String uuidMd5 = this.encodeWithMd5(uuidStr);
				// If encodeWithMd5 returns "", an empty file is written; reading it back fails
				// JSON parsing and yields "".
				outStream.write(uuidMd5.getBytes());
				outStream.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
		} else {
			Log.d("<<<", "no access");
		}
	}
	
	/**
	 * Reads back what saveUuidToFile wrote under the same gates, joins all lines without
	 * separators and lets decodeFromMd5 verify the result. Returns "" whenever any step is missing
	 * or fails.
	 */
	private String getUuidFromFile() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// Android 10及以上版本，彻底停止读取
			return "";
		}

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		File sdFile  = Environment.getExternalStorageDirectory();
		boolean bCanRead = sdFile.canRead();
		boolean bCanWrite = sdFile.canWrite();
		
		String fileReadString = "";
		
		// Write access is required even for reading, matching the checks on the write side.
		if (sdCardExist && bCanRead && bCanWrite) {
			try {
				File file = new File(Environment.getExternalStorageDirectory(), DIR_NAME
						 + FILE_NAME);
				if (file.exists()) {
					BufferedReader in = new BufferedReader(
							new FileReader(file));
					StringBuffer result = new StringBuffer();
					String line = null;
					while ((line = in.readLine()) != null) {
						result.append(line);
					}
					fileReadString = decodeFromMd5(result.toString());
					in.close();
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return fileReadString;
	}
	
	/**
	 * Produces JSON {"uuid": s, "md5": hex}, where hex is the MD5 of s followed by the decimal
	 * String.hashCode of s. For example, for s = "ab" the hashCode is 97*31+98 = 3105, so the
	 * digest covers "ab3105". Returns "" if MD5 is unavailable.
	 */
	private String encodeWithMd5(String uuidStr) {
		String message = uuidStr+String.valueOf(uuidStr.hashCode());
		
		// generate MD5 result
		MessageDigest md = null;
		StringBuilder strBuilder = new StringBuilder("");
        try {
			md = MessageDigest.getInstance("MD5");
	    	byte[] r = md.digest(message.getBytes());
	    	for (byte b : r) {
                // Masking with 0xFF maps the signed byte to 0–255, and a single digit gets a
                // leading zero, so each byte is two hex characters, 32 in total.
                String s = Integer.toHexString(b & 0xFF);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                strBuilder.append(s);
            }
	    	
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		String fileContent = "";
		if (strBuilder.length() > 0) {
			JSONObject jsonFileObject = new JSONObject();
			try {
				jsonFileObject.put("uuid", uuidStr);
				jsonFileObject.put("md5", strBuilder.toString());
				
				fileContent = jsonFileObject.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return fileContent;
	}
	
	/**
	 * Inverse of encodeWithMd5: parses the JSON, recomputes the digest from the stored uuid, and
	 * returns that uuid only if it equals the stored md5. A mismatch, missing key or parse error
	 * yields "".
	 */
	private String decodeFromMd5(String fileContent) {
		String uuidStr = "";
		try {
			JSONObject jsonFileObject = new JSONObject(fileContent);
			String md5Str = jsonFileObject.getString("md5");
			uuidStr = jsonFileObject.getString("uuid");
			
			// Must match encodeWithMd5 exactly; changing the message or hex format on either side
			// makes every existing file fail verification.
			String message = uuidStr+String.valueOf(uuidStr.hashCode());
			// generate MD5 result
			MessageDigest md = null;
			StringBuilder strBuilder = new StringBuilder("");
			md = MessageDigest.getInstance("MD5");
	    	byte[] r = md.digest(message.getBytes());
	    	for (byte b : r) {
                String s = Integer.toHexString(b & 0xFF);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                strBuilder.append(s);
            }
	    	
	    	if (!md5Str.equals(strBuilder.toString())) {
	    		uuidStr = "";
	    	} 
		} catch (Exception e) {
			e.printStackTrace();
			uuidStr = "";
		}
		
		return uuidStr;
	}
	
	
}
