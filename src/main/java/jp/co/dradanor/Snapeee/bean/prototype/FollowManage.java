/*
 * Declares a follow flag that implementing beans can read and set.
 */
package jp.co.dradanor.Snapeee.bean.prototype;

public interface FollowManage {

	public boolean isFollow();
	public void setFollow(boolean isFollow);
}
