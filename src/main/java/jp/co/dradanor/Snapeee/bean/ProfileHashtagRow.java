/*
 * Groups ProfileHashtag items into one display row. The row has no sequence key, so getSeq always
 * returns null and setSeq ignores its argument.
 */
package jp.co.dradanor.Snapeee.bean;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;

/**
 * プロフィール画面、ハッシュタグ行
 * ProfileHashtagを行のListとして保持
 */
public class ProfileHashtagRow extends BeanManage {
    /**
     * Capacity 2 is only an initial size. addRow puts no limit on how many items a row holds, and
     * getRow hands out this same list.
     */
    private ArrayList<ProfileHashtag> row = new ArrayList<ProfileHashtag>(2);
    
    @Override
	public String getSeq() {
		return null;
	}
	@Override
	public void setSeq(String seq) {
	}
	
	public ArrayList<ProfileHashtag> getRow() {
		return row;
	}
	public void addRow(ProfileHashtag thumb) {
		row.add(thumb);
	}
}
