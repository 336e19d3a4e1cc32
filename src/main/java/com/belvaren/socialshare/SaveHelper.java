/*
 * Passes a share request's inputs into the save task and carries the saved path back out.
 */
package com.belvaren.socialshare;

import android.content.Intent;

public class SaveHelper {

	public byte[] DATA;
	public String Title;
	public String Message;
	public Intent INTENT;
	public String imgPath;
	public SaveHelper(byte[] data,String Title){
		this.DATA = data;
		this.Title = Title;
	}
}
