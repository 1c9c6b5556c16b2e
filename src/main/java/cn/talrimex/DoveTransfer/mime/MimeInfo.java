/*
 * Bundles the MIME content type, an action label and a drawable resource id that describe one kind
 * of file.
 */
package cn.talrimex.DoveTransfer.mime;

public class MimeInfo {
	public String contentType;
	public String action;
	public int drawableId;
	
	public MimeInfo(String contentType,String action,int drawableId){
		this.contentType = contentType;
		this.action = action;
		this.drawableId = drawableId;
	}
}
