/*
 * Filter decoration tool with no behaviour of its own beyond setting its type to
 * DECORATETYPE_FILTER.
 */
package jp.co.dradanor.Snapeee.view;

public class DecorationToolFilter extends DecorationTool {
	public DecorationToolFilter(DecorationView owner) {
		super(owner);
		mDecorateType = DECORATETYPE_FILTER;
		if (mCurrentAtt != null)
			mCurrentAtt.setIsActive(false);
	}
}
