/*
 * Frame decoration tool that only sets its type to DECORATETYPE_FRAME, so the base isFrame()
 * returns true; touch handling stays the base class's empty methods.
 */
package jp.co.dradanor.Snapeee.view;

/**
 * フレームツールのデコクラス
 * 
 */
public class DecorationToolFrame extends DecorationTool {
	/**
	 * コンストラクタ
	 * 
	 * @param owner
	 *            所有オブジェクト
	 */
	public DecorationToolFrame(DecorationView owner) {
		super(owner);
		mDecorateType = DECORATETYPE_FRAME;
		if (mCurrentAtt != null)
			mCurrentAtt.setIsActive(false);
	}
}
