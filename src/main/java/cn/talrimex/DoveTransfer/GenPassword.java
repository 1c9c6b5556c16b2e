/*
 * Produces random passwords whose alphabet and length depend on a level constant from
 * SettingActivity. Each character is drawn independently from the concatenated seed strings using
 * one shared SecureRandom.
 */
package cn.talrimex.DoveTransfer;

import java.security.SecureRandom;
import java.util.Random;

public class GenPassword {
	/**缺省生成密码的字符个数*/
	public static final int DEFAULT_LEN = 2;
	
	/**使用的密码等级:0,表示小写字母(默认),1,表示大写字母,2 ,表示数字,3，表示特殊字符*/	
	public static String usingPasswdLevel = SettingActivity.LEVEL_EASE_USE;
	
	/** 小写字母候选字符,choose one */
	private static final String lowLetterSeed = "abcdefghijklmnopqrstuvwxyz";
	/** 大写字母候选字符,choose one */
	private static final String upperLetterSeed = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/** 数字候选字符,choose one */
	private static final String numberSeed = "0123456789";
	/** 特殊字符候选字符,choose one */
	private static final String symbolSeed = "~!@#$%^&*()_=+\\/";
  /**用于生成密码的实例*/
  private static Random rand = new SecureRandom();
  
  /**
   * 
   * @param seed 生成密码的随机字符串
   * @param len 生成密码的长度
   * @return 生成len长度的密码
   */
  private static String letterPassword(String seed,int len){
		// Each of the len characters comes from an index picked uniformly in [0, seed.length()),
		// so characters may repeat; a len of 0 yields an empty string.
		StringBuilder build = new StringBuilder(len);
	  for (int i=0;i<len;i++){
			char nextChar = seed.charAt(rand.nextInt(seed.length()));
			build.append(nextChar);
		}
	  return build.toString();
  }
	
  /**
	 * 根据设定的密码等级,生成样式密码
	 */
	public static String newPassword(String passwdLevel){
		String tempPasswd;
		// The levels give 2 characters from 26 lowercase letters, 5 from 52 letters, 8 from 62
		// letters and digits, or 8 from those plus the 16 symbols. An unknown or null level gives
		// an empty string.
		if (SettingActivity.LEVEL_EASE_USE.equals(passwdLevel)){
			tempPasswd = letterPassword(lowLetterSeed, DEFAULT_LEN);
		}else if (SettingActivity.LEVEL_WEAK.equals(passwdLevel)){
			tempPasswd = letterPassword(lowLetterSeed+upperLetterSeed, DEFAULT_LEN+3);
		}else if (SettingActivity.LEVEL_MIDDLE.equals(passwdLevel)){
			tempPasswd = letterPassword(lowLetterSeed+upperLetterSeed+numberSeed, DEFAULT_LEN+6);
		}else if (SettingActivity.LEVEL_STRONG.equals(passwdLevel)){
			tempPasswd = letterPassword(lowLetterSeed+upperLetterSeed+numberSeed+symbolSeed, DEFAULT_LEN+6);
		}else{
			tempPasswd = "";
		}
		return tempPasswd;
	}
}
