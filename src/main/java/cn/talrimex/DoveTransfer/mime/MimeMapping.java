/*
 * Maps file name extensions to MimeInfo records. A static table, filled once when the class loads,
 * is keyed by lower-case extension. getMimeInfo takes the text after the last dot, lower-cases it
 * and looks it up, and returns null for an unknown or missing extension. Four generic MimeInfo
 * constants (text, audio, video, image) serve callers that pick a type by hand. isPicture checks
 * picture suffixes by name alone, without the table.
 */
package cn.talrimex.DoveTransfer.mime;

import cn.talrimex.DoveTransfer.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件扩展名与类型映射关系表
 */
public class MimeMapping {
	/**
	 * All keys are lower-case, so a lookup must lower-case the extension first; a repeated put for
	 * the same key would replace the earlier entry.
	 */
	private static final Map<String, MimeInfo> mimeMap = new HashMap<String, MimeInfo>();
	static{
		init();
	}

    /**
     * Wildcard types used when the user chooses how to open a file, whatever its extension.
     */
    public static final MimeInfo textMime = new MimeInfo("text/*","查看",R.drawable.icon_notes);
    public static final MimeInfo audioMime = new MimeInfo("audio/*","播放",R.drawable.icon_music);
    public static final MimeInfo videoMime = new MimeInfo("video/*","播放",R.drawable.icon_video);
    public static final MimeInfo pictureMime = new MimeInfo("image/*","查看",R.drawable.icon_piture);

    /**
     * Several extensions share one content type, e.g. jpg and jpeg both map to image/jpeg with the
     * picture icon.
     */
    private static void init(){
		mimeMap.put("midi", new MimeInfo("audio/x-midi","播放",R.drawable.icon_music));
		mimeMap.put("mid", new MimeInfo("audio/x-midi","播放",R.drawable.icon_music));
		mimeMap.put("mp1", new MimeInfo("audio/x-mpeg","播放",R.drawable.icon_music));
		mimeMap.put("mp2", new MimeInfo("audio/x-mpeg","播放",R.drawable.icon_music));
		mimeMap.put("mp3", new MimeInfo("audio/x-mpeg","播放",R.drawable.icon_music));
		mimeMap.put("3gp", new MimeInfo("video/3gpp","播放",R.drawable.icon_video));
		mimeMap.put("3gpp", new MimeInfo("video/3gpp","播放",R.drawable.icon_video));
		mimeMap.put("avi", new MimeInfo("video/x-msvideo","播放",R.drawable.icon_video));
		mimeMap.put("mp4", new MimeInfo("video/mp4","播放",R.drawable.icon_video));
		mimeMap.put("mpeg", new MimeInfo("video/mpeg","播放",R.drawable.icon_video));
		mimeMap.put("mpg", new MimeInfo("video/mpeg","播放",R.drawable.icon_video));
		mimeMap.put("wav", new MimeInfo("audio/x-wav","播放",R.drawable.icon_video));
		mimeMap.put("rm", new MimeInfo("application/vnd.rn-realmedia","播放",R.drawable.icon_video));
		mimeMap.put("wmv", new MimeInfo("video/x-ms-wmv","播放",R.drawable.icon_video));
		mimeMap.put("swf", new MimeInfo("application/x-shockwave-flash","播放",R.drawable.icon_video));
		mimeMap.put("htm", new MimeInfo("text/html","查看",R.drawable.icon_default));
		mimeMap.put("html",  new MimeInfo("text/html","查看",R.drawable.icon_default));
		mimeMap.put("txt",  new MimeInfo("text/plain","查看",R.drawable.icon_notes));
		mimeMap.put("pdf",  new MimeInfo("application/pdf","查看",R.drawable.icon_pdf));
		mimeMap.put("xht",  new MimeInfo("application/xhtml+xml","查看",R.drawable.icon_default));
		mimeMap.put("xhtml",  new MimeInfo("application/xhtml+xml","查看",R.drawable.icon_default));
		mimeMap.put("xml",  new MimeInfo("application/xml","查看",R.drawable.icon_default));
		mimeMap.put("xsl",  new MimeInfo("application/xml","查看",R.drawable.icon_default));
		mimeMap.put("xslt",  new MimeInfo("application/xslt+xml","查看",R.drawable.icon_default));
		mimeMap.put("gif",  new MimeInfo("image/gif","查看",R.drawable.icon_piture));
		mimeMap.put("jpg",  new MimeInfo("image/jpeg","查看",R.drawable.icon_piture));
		mimeMap.put("jpeg",  new MimeInfo("image/jpeg","查看",R.drawable.icon_piture));
		mimeMap.put("png",  new MimeInfo("image/png","查看",R.drawable.icon_piture));
		mimeMap.put("zip",  new MimeInfo("application/zip","查看",R.drawable.icon_zip));
		mimeMap.put("doc",  new MimeInfo("application/vnd.ms-word","查看",R.drawable.icon_word));
		mimeMap.put("xls",  new MimeInfo("application/vnd.ms-excel","查看",R.drawable.icon_excel));
		mimeMap.put("ppt",  new MimeInfo("application/powerpoint","查看",R.drawable.icon_powerpoint));
		mimeMap.put("vsd",  new MimeInfo("application/x-visio","查看",R.drawable.icon_default));
		// apk files get an install action label instead of view or play.
		mimeMap.put("apk",  new MimeInfo("application/vnd.android.package-archive","安装",R.drawable.icon_default));
	}
	
	/**
	 * Example: "Song.MP3" gives "MP3", lowered to "mp3", which maps to audio/x-mpeg. "README" has
	 * no dot, so ext is null and the result is null. "notes." gives "", which is not a key, so the
	 * result is also null.
	 */
	public static MimeInfo getMimeInfo(String filename){
		MimeInfo mime = null;
		String ext = getExt(filename);
		if(ext != null){
			ext = ext.toLowerCase();
			mime = mimeMap.get(ext);
		}
		return mime;
	}
	
	/**
	 * Unlike ExtComparator.getExt, this returns null rather than "" when the name has no dot.
	 */
	public static String getExt(String file){
		String ext = null;
		int dotIndex = file.lastIndexOf(".");
		if(dotIndex >= 0){
			ext = file.substring(dotIndex + 1);
		}
		return ext;
	}
	
	/**
	 * Matches only the jpg, jpeg, png and gif suffixes, case-insensitively, without consulting
	 * mimeMap; null gives false.
	 */
	public static boolean isPicture(String f_name){
		return f_name!=null&&(f_name.toLowerCase().endsWith(".jpg") 
				|| f_name.toLowerCase().endsWith(".jpeg")
				|| f_name.toLowerCase().endsWith(".png")
				|| f_name.toLowerCase().endsWith(".gif"));
	}
}
