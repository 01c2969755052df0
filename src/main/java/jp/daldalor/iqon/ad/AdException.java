package jp.daldalor.iqon.ad;

/**
 * <p>iQON AD の処理で発生する例外.</p>
 * 
 */
public class AdException extends Exception{

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public String getMessage() {
		// Returns null for instances thrown by Controller.load, which sets no message.
		return super.getMessage();
	}

}
