/*
 * Builds an ACTION_SEND intent from an Email bean and opens a chooser titled with the app name, so
 * the user picks a mail app. Recipients, CC, BCC and the attachment are added only when set, while
 * subject and body are always put.
 */
package jp.co.dradanor.Snapeee.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.Email;

public class Mailer {

    public static void send(Email email, Activity activity) {
    	send(email, activity, 0);
    }

    /**
     * A requestCode of 0 starts the chooser without expecting a result, and any other value uses
     * startActivityForResult with that code, so the two-argument overload never asks for a result.
     */
    public static void send(Email email, Activity activity, int requestCode) {
		final Intent mEmailIntent = new Intent(Intent.ACTION_SEND);

		if (email.getReceiver() != null) {
			mEmailIntent.putExtra(Intent.EXTRA_EMAIL,email.getReceiver());
		}
		if (email.getCc() != null) {
			mEmailIntent.putExtra(Intent.EXTRA_CC, email.getCc());
		}
		if (email.getBcc() != null) {
			mEmailIntent.putExtra(Intent.EXTRA_BCC, email.getBcc());
		}
		if (email.getAttachmentPath() != null) {
			mEmailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(email.getAttachmentPath())));
			mEmailIntent.setType("application/octet-stream");
		} else {
			mEmailIntent.setType("plain/text");
		}
		mEmailIntent.putExtra(Intent.EXTRA_SUBJECT, email.getSubject());
		mEmailIntent.putExtra(Intent.EXTRA_TEXT, email.getText());
		if(requestCode == 0)
			activity.startActivity(Intent.createChooser(mEmailIntent, activity.getResources().getString(R.string.app_name)));
		else
			activity.startActivityForResult(Intent.createChooser(mEmailIntent, activity.getResources().getString(R.string.app_name)), requestCode);

    }
}
