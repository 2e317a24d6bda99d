/*
 * Holds the data for one notification: an id, several strings and an image, kept in
 * package-private fields with no behaviour of its own.
 */
package com.tordeno.unityplugin;

import android.graphics.Bitmap;

public class NotificationObject {
	int ID;
	String titr;
	String text;
	String passage;
	String buttonText;
	String URL;
	Bitmap image;

	/**
	 * The argument order differs from the field order: the image comes before URL.
	 */
	public NotificationObject(int notificationID, String notificationTitr, String notificationText, String notificationPassage, String notificationButtonText, Bitmap notificationImage, String notificationURL){
		ID = notificationID;
		titr = notificationTitr;
		text = notificationText;
		image = notificationImage;
		URL = notificationURL;
		passage = notificationPassage;
		buttonText = notificationButtonText;
	}
}
