package com.dalrator.sdk.tools.imagecache;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * The photo of one address-book contact, read through the contacts provider.
 */
public class ContactImage implements SmartImage {

	private long contactId;

	public ContactImage(long contactId) {
		this.contactId = contactId;
	}

	/** Null when the contact has no photo or the provider cannot be read. */
	@Override
	public Bitmap getBitmap(Context context) {
		Bitmap bitmap = null;
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream input = null;
		try {
			input = ContactsContract.Contacts.openContactPhotoInputStream(
					context.getContentResolver(), uri);
			if (input != null) {
				// decodeStream also returns null for data it cannot decode.
				bitmap = BitmapFactory.decodeStream(input);
			}
		} catch (Exception e) {
			// Every exception ends in a null result, for example a provider refusing access, so
			// nothing escapes to the loading thread.
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					// Closed even after a failed decode, so the provider's stream is not leaked.
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}
