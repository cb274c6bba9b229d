/*
 * Keeps incremental mark records for phone numbers, each a four-token line of number, tag, count
 * and mode, stored in a crypto-encoded local file. init loads that file into a map keyed by
 * number, and findFromLocal turns a record into a marked number or a delete flag. getMergedBytes
 * merges the local file with a newly downloaded package, with new records replacing old ones for
 * the same number, and encodes the result. saveMergedData writes those bytes back, and they reach
 * lookups only after the next init.
 */
package com.evrovan.valdatra.framework.telephony.query.local;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.crypto.CryptoCoding;
import com.evrovan.valdatra.core.util.crypto.CryptoFileReader;
import com.evrovan.valdatra.core.util.file.FileReader;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.LinesParser;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.core.util.file.PlainFileReader;
import com.evrovan.valdatra.core.util.file.ZipFileReader;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.number.UserMarkedNumber;

import java.util.HashMap;
import java.util.Map;

public class IncreamentLocalNumber  {
	
	/**
	 * Mode token in column 3; parseInfo checks only MODE_DEL, and any other value is read as a
	 * mark.
	 */
	public static final String MODE_ADD = "A";
	public static final String MODE_DEL = "D";
	public static final String MODE_MODIFY = "M";
	
	public static final String LINE_SPLITER = "\r\n";
	
	
	/**
	 * Downloaded packages are zip plus crypto, while the local file is crypto only, matching what
	 * getMergedBytes writes.
	 */
	private FileReader mDownloadedFileReader = new ZipFileReader(new CryptoFileReader(new PlainFileReader()));
	private FileReader mLocalFileReader = new CryptoFileReader(new PlainFileReader());
	private LinesParser mIncreamentFileParser = new LinesParser(4);
	
	private HashMap<String, String[]> incNumberMap = new HashMap<String, String[]>();
	/**
	 * Replaced by the installedPath constructor; the no-argument constructor keeps this data-root
	 * default.
	 */
	private String INCREAMENT_NUMBER = Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), "increament");;
	
	public String INCREAMENT_DIR;
	
	public IncreamentLocalNumber(String installedPath){
		this.INCREAMENT_DIR = Path.appendedString(installedPath, "localNumberIncreamentupdated");
		this.INCREAMENT_NUMBER = Path.appendedString(installedPath, "increament");
	}
	
	public IncreamentLocalNumber(){
		this.INCREAMENT_DIR = Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), "localNumberIncreamentupdated");
	}
	
	/**
	 * Returns null before init (empty map) or when the number has no record.
	 */
	public InCreamentResultItem findFromLocal(PhoneNumber pn, String normedNumber){
		return incNumberMap.isEmpty() ? null : parseInfo(pn, incNumberMap.get(normedNumber));
	}
	
	public void init(){
		incNumberMap.clear();
		loadIncData(getIncreamentFile(), incNumberMap, mLocalFileReader);
	}
	
	public void deInit(){
		incNumberMap.clear();
	}
	
	/**
	 * A MODE_DEL record gives a result with a null number and isDel true; otherwise count is
	 * parsed from column 2 with Integer.parseInt, which throws on a non-numeric token.
	 */
	private InCreamentResultItem parseInfo(PhoneNumber pn, String[] items){
		if(items == null){
			return null;
		}
		UserMarkedNumber result = null; 
		boolean isDel = false;
		if(items[3].equals(MODE_DEL)){
			isDel = true;
		}else{
			result = new UserMarkedNumber(pn);;
			result.setCount(Integer.parseInt(items[2]));
			result.setTag(items[1]);
		}
		
		return new InCreamentResultItem(result, isDel);
	}
	

	private String getIncreamentFile(){
		return Path.appendedString(INCREAMENT_NUMBER, INCREAMENT_NUMBER);
	}
	
	
	/**
	 * Keys records by their first token, so a later line, or a later file loaded into the same
	 * map, replaces an earlier record for that number.
	 */
	private void loadIncData(String file, final Map<String, String[]> result, FileReader reader){
		mIncreamentFileParser.parseUTF8File(file, reader, new LinesParser.OnNewLineListener() {
			
			@Override
			public void onNewLine(String[] tokens) {
				String[] value = new String[]{tokens[0], tokens[1], tokens[2], tokens[3]};
				result.put(tokens[0], value);
			}
		});
	}
	

	/**
	 * 合并增量文件并生成byte数组
	 * @param newFilePath 新的增量包合并到老的更新包
	 * @return byte[]
	 */
	public byte[] getMergedBytes(String newFilePath){
		// The local file is loaded before the new package, so the package's records win for a
		// shared number; null is returned when both are empty.
		byte[] result = null;
		HashMap<String, String[]> merageMap = new HashMap<String, String[]>();
		loadIncData(getIncreamentFile(), merageMap, mLocalFileReader);
		loadIncData(newFilePath, merageMap, mDownloadedFileReader);
		
		if(!merageMap.isEmpty()){
			StringBuilder stringBuilder = new StringBuilder();
			
			// Tokens are joined with tabs and the trailing tab becomes CRLF, e.g.
			// ["123","tag","5","A"] becomes "123\ttag\t5\tA\r\n".
			for (String[] strings : merageMap.values()) {
				for (String string : strings) {
					stringBuilder.append(string);
					stringBuilder.append("\t");
				}
				if(stringBuilder.length() > 0){
					stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), LINE_SPLITER);
				}
			}
			
			// getBytes uses the platform default charset before encoding.
			result = new CryptoCoding().encode(stringBuilder.toString().getBytes());
		}
		
		return result;
	}
	
	/**
	 * 获取到合并后的byte数组后，保存到本地
	 * @param data mergeBytes
	 * @return true set to local success; false, set to local failed
	 */
	public boolean saveMergedData(byte[] data){
		// Null data returns false without writing; otherwise the result is whatever
		// FileUtil.writeBytes reports.
		boolean result = false;
		if(data == null){
			return result;
		}
		result = FileUtil.writeBytes(getIncreamentFile(), data);
		
		return result;
	}
	
	public void delIncreamentFile(){
		FileUtil.deleteFile(getIncreamentFile());
	}
	
	/**
	 * Pairs a marked number with a delete flag; when isDel is true the number is null.
	 */
	public static class InCreamentResultItem{
		private UserMarkedNumber um;
		private boolean isDel;
		public InCreamentResultItem(UserMarkedNumber u, boolean del){
			this.um = u;
			this.isDel = del;
		}
		public UserMarkedNumber getUserMarkedNumber(){
			return this.um;
		}
		public boolean isDel(){
			return this.isDel;
		}
	}
}
