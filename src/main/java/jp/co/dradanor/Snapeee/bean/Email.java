/*
 * A mutable bean holding one mail's recipients, cc, bcc, subject, body text and attachment path,
 * each starting as null.
 */
package jp.co.dradanor.Snapeee.bean;

/**
 * メール送信内容保持Bean（Mailerに渡す）
 *
 * cc・bcc・添付ファイルのパスは設定されない限りnullで、Mailerはnullの項目を付けない。
 */
public class Email {

	// 宛先
	private String[] receiver = null;
	// CC
	private String[] cc = null;
	// BCC
	private String[] bcc = null;
	// 件名
	private String subject = null;
	// 本文
	private String text = null;
	// 添付ファイルのパス
	private String attachmentPath = null;

	public String[] getReceiver() {
		return receiver;
	}

	public void setReceiver(String[] receiver) {
		// Stores the caller's array itself, so later changes to that array show through
		// getReceiver.
		this.receiver = receiver;
	}

	public String[] getCc() {
		return cc;
	}

	public String[] getBcc() {
		return bcc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAttachmentPath() {
		return attachmentPath;
	}
}
