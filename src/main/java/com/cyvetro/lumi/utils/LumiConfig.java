package com.cyvetro.lumi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.cyvetro.lumi.R;

/**
 * LumiConfig class Which used to store important configuration data inside app level
 *
 */
public class LumiConfig {
	/**
	 * Axis to mirror in flipImage. BOTH mirrors both axes, which is the same as a 180-degree
	 * rotation.
	 */
	public enum Direction {
		VERTICAL,
		HORIZONTAL,
		BOTH
	}

	public static final String BLE_FIRMWARE_VERSION = "0.9";
	public static final String STM_FIRMWARE_VERSION = "1.16";

	public static final String RESOURCE_STRING = "string";
	public static final String RESOURCE_DRAWABLE = "drawable";
	public static final String RESOURCE_RAW = "raw";


	public static final int FIRMWARE_RESOURCE = R.raw.lumi_stm32v1_16;
	public static final int BOOTLOADER_BOOTLOADER_RAW_FILE = R.raw.lumi_nrf51_v09_20160601;

	/**
	 * getResourceIdFromName lowercases this name and drops everything from the first dot, so it
	 * resolves to the same raw resource as BOOTLOADER_BOOTLOADER_RAW_FILE.
	 */
	public static final String BOOTLOADER_BOOTLOADER_FILE = "lumi_nrf51_v09_20160601.hex";

	public static LumiConfig instance = null;

	public float driveSpeed;
	public float turnSpeed;

	/**
	 * Created lazily on the first call. The field is public, so other code can also replace or
	 * clear the shared instance directly.
	 */
	public static LumiConfig getInstance() {
		if (instance == null) {
			instance = new LumiConfig();
		}

		return instance;
	}

	/**
	 * Gets the string resource id by string name
	 *
	 * @param context
	 *            The application context
	 * @param stringName
	 *            The string name
	 * @return string id, if it is failed to get string id, 0 will be returned
	 */
	public int getStringResourceByName(Context context, String stringName) {
		return context.getResources().getIdentifier(stringName, RESOURCE_STRING, context.getPackageName());
	}

	/**
	 * Gets the image resource id by image name
	 *
	 * @param context
	 *            The application context
	 * @param imageName
	 *            The image name
	 * @return image id, if it is failed to get image id, 0 will be returned
	 */
	public int getImageResourceByName(Context context, String imageName) {
		// Removes ".png" and ".jpg" wherever they occur, not only at the end: "a.png_b.jpg"
		// becomes "a_b". Returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(imageName.replace(".png", "").replace(".jpg", ""), RESOURCE_DRAWABLE, context.getPackageName());
	}

	/**
	 * Gets the image resource id by language setting
	 *
	 * @param context
	 *            The application context
	 * @param imageName
	 *            The image name
	 * @return The image resource id
	 */
	public int getImageResourceByLanguage(Context context, String imageName) {
	    // Appends the current locale's alias to the base name, so each language needs its own
	    // drawable named as the base plus that alias.
	    return context.getResources().getIdentifier(imageName + LocaleLoader.getInstance().getAlias(),
	            RESOURCE_DRAWABLE, context.getPackageName());
	}

    /**
     * Gets the resource id by its filename, for example: filename is "hero_bootloader.hex"
     * It will return R.raw.hero_bootloader
     *
     * @param context
     *            The context
     * @param filename
     *            The filename
     * @param resType
     *            The resource type
     * @return The resource id
     */
    public int getResourceIdFromName(Context context, String filename, String resType) {
        // -1 means filename was null. 0 comes from getIdentifier when no resource matches.
        int resourceId = -1;
        if (filename != null) {
            String resourceName = filename.toLowerCase();
            // Cuts at the first dot, so "Lumi.v1.hex" looks up "lumi". A name that starts with a
            // dot keeps it, because indexOf must be greater than 0.
            if (resourceName.indexOf(".") > 0) {
                resourceName = resourceName.substring(0, resourceName.indexOf("."));
            }
            resourceId = context.getResources().getIdentifier(resourceName , resType, context.getPackageName());
        }

        return resourceId;
    }

    /**
     * Gets the resource id by its filename and add another postfix, for example: filename is "hero_bootloader.hex"
     * and postfix is "_copy", it will return R.raw.hero_bootloader_copy
     *
     * @param context
     *            The context
     * @param filename
     *            The filename
     * @param addPostfix
     *            The additional postfix
     * @param resType
     *            The resource type
     * @return The resource id
     */
    public int getResourceIdFromName(Context context, String filename, String addPostfix, String resType) {
        int resourceId = -1;
        if (filename != null) {
            String resourceName = filename.toLowerCase();
            if (resourceName.indexOf(".") > 0) {
                resourceName = resourceName.substring(0, resourceName.indexOf("."));
            }
            // The postfix is added after the extension is removed: "hero_bootloader.hex" with
            // "_copy" looks up "hero_bootloader_copy".
            resourceName += addPostfix;
            resourceId = context.getResources().getIdentifier(resourceName , resType, context.getPackageName());
        }

        return resourceId;
    }

	/**
	 * Converts the pixel value to dp value
	 * @param context	Application context
	 * @param px    The px value
	 * @return      The dp value
	 */
	public float dpFromPx(Context context, float px){
		// With density 2.0, 48 px gives 24 dp.
		return px / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Converts the dp value to pixel value
	 * @param context	Application context
	 * @param dp	The dp value
	 * @return  The pixel value
	 */
	public float pxFromDp(Context context, float dp) {
		// With density 2.0, 24 dp gives 48 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Flips the bitmap in the given direction
	 * @param src	The source bitmap
	 * @param type	The flip direction
	 * @return	The flipped bitmap, or null for an unknown direction
	 */
	public Bitmap flipImage(Bitmap src, Direction type) {
		// create new matrix object
		Matrix matrix = new Matrix();

		// if vertical
		if (type == Direction.VERTICAL) {
			// y = y * -1
			matrix.preScale(1.0f, -1.0f);
		}
		// if horizonal
		else if (type == Direction.HORIZONTAL) {
			// x = x * -1
			matrix.preScale(-1.0f, 1.0f);
		} else if (type == Direction.BOTH) {
			// y = y * -1
			matrix.preScale(1.0f, -1.0f);
			// x = x * -1
			matrix.preScale(-1.0f, 1.0f);
		} else {
			// unknown type
			return null;
		}
		// Filtering is on, so the mirrored copy is smoothed. A null src throws here.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * Settings.getFloat returns 1.0 for a key that was never saved, so both speeds start at 1.0.
	 */
	public void loadSpeed(Context context) {
		driveSpeed = Settings.getFloat(context, Settings.SETTINGS_DRIVE_SPEED);
		turnSpeed = Settings.getFloat(context, Settings.SETTINGS_TURN_SPEED);
	}

	public float getDriveSpeed() {
		return driveSpeed;
	}

	/**
	 * Updates the in-memory value and writes it to preferences at once, so loadSpeed reads it back
	 * on the next start.
	 */
	public void setDriveSpeed(Context context, float driveSpeed) {
		this.driveSpeed = driveSpeed;
		Settings.setFloat(context, Settings.SETTINGS_DRIVE_SPEED, driveSpeed);
	}

	public float getTurnSpeed() {
		return turnSpeed;
	}

	public void setTurnSpeed(Context context, float turnSpeed) {
		this.turnSpeed = turnSpeed;
		Settings.setFloat(context, Settings.SETTINGS_TURN_SPEED, turnSpeed);
	}

	/**
	 * Compares two versions, for example:
	 * If firmware version in hardware is 1.4.5, but firmware version in software is 1.5.0, it will return -1
	 * If firmware version in hardware is 1.5.0, but firmware version in software is 1.5.0, it will return 0
	 * If firmware version in hardware is 1.6.0, but firmware version in software is 1.5.0, it will return 1
	 *
	 * @param firmwareVersion      The firmware version from hardware
	 * @param softwareVersion      The software version
	 * @return The compare result:
	 *         -1: teh firmware version is out of date
	 *          0: the firmware version is latest
	 *          1: the firmware version is newer than software version
	 */
	public static int versionCompare(String firmwareVersion, String softwareVersion) {
	    // Every part must parse as an int, otherwise Integer.valueOf throws NumberFormatException.
	    String[] versionParts1 = firmwareVersion.split("\\.");
	    String[] versionParts2 = softwareVersion.split("\\.");

	    int idx = 0;
	    for (; idx < versionParts1.length && idx < versionParts2.length; idx++) {
	        String v1 = versionParts1[idx];
	        String v2 = versionParts2[idx];

	        if (v1.equals(v2)) {
	        	continue;
	        }

	        // Parts are compared as numbers, not text, so "1.10" counts as newer than "1.9".
	        return Integer.signum(Integer.valueOf(v1).compareTo(Integer.valueOf(v2)));
	    }

	    // When all shared parts match, the longer version counts as newer: "1.5.0" against "1.5"
	    // returns 1.
	    return Integer.signum(versionParts1.length - versionParts2.length);
	}
}
