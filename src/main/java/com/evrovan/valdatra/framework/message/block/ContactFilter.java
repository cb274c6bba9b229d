/*
 * Scores message text for contact details: domain and URL fragments, and runs of 7 to 12
 * digit-like characters. A run containing circled digits, the letters I, l, o or O, or fullwidth
 * digits scores 255 and is reported with info 17. A domain fragment, or a plain digit run that
 * does not appear in the original as an amount or a time, scores 50. Every other result, including
 * 0, goes out with info 6 and a pingback flag of 0.
 */
package com.evrovan.valdatra.framework.message.block;

public class ContactFilter implements MessageFilter {
	private static final int DEFAULT_WEIGHT=50;
	@Override
	public MessageFilerDict getWeight(String sender,String body,String oriBody,int msg_type) {
		int weight=hitcontact_information(body,oriBody);
		return weight==255?new MessageFilerDict(weight,17,0):new MessageFilerDict(weight,6,0);
	}
	public int hitcontact_information(String body,String oriBody){
		int weight=0;
		String lowerBody=body.toLowerCase();
		String lowerOriBody=oriBody.toLowerCase();
		String[] realm_name = { ".com", ".cn", ".net", ".hk", ".tw", ".us",
				"http:", "https:","www." };
		for (int i = 0; i < realm_name.length; i++) {
			String str = realm_name[i];
			// A match in either text sets the weight to 50, and further fragment hits do not add
			// to it.
			if(lowerBody.contains(str)||lowerOriBody.contains(str)){
				weight=DEFAULT_WEIGHT;
			}
		}
		int numberwei=getContinuousWheight(body,oriBody);
		weight=Math.max(weight, numberwei);
		return weight;
	}
	
	private int getContinuousWheight(String body,String oriBody) {
		int result=isHaveContinuous(body,oriBody);
		if(result==0){
			// The original text is scanned only when the formatted body scores 0.
			result=isHaveContinuous(oriBody,oriBody);
		}
		return result;
	}
	private int isHaveContinuous(String body,String oriBody) {
		int returnWeight=0;
		int numberCount = 0;
        String number = "0123456789";
        String numberWeird="①②③④⑤⑥⑦⑧⑨IloO";
        StringBuilder numberStr =new StringBuilder();
        char[] chars = body.toCharArray();
        int i = 0;
        boolean isWeird=false;
        char tempChar;
        while(i < chars.length){
            tempChar = chars[i++];
            // Digits and lookalikes both extend the current run, and a single lookalike marks the
            // whole run.
            if(number.contains(tempChar+"")){
                numberStr.append(tempChar);
                numberCount++;
            }
            else if(numberWeird.contains(tempChar+"")||isQuanjiao(tempChar)){
            	numberStr.append(tempChar);
                numberCount++;
                isWeird=true;
            }
            else {
                // A run ends at any other character, and only runs of 7 to 12 characters are
                // judged. For example, "12345678" is checked, while a 13-digit run is simply
                // dropped.
                if(isContinuesNumber(numberCount)){
                	if(isWeird){
                    	// A lookalike run stops the scan at once with the top score.
                    	returnWeight=255;
                    	numberCount=0;
                    	break;
                    }else{
                    	// A plain run that reads as an amount or a time scores nothing. Otherwise
                    	// 50 is kept and scanning continues, because a later lookalike run can
                    	// still raise the score to 255.
                    	if(!isUsefulInfo(numberStr.toString(),oriBody)){
                    		returnWeight= 50;
                    		numberCount=0;
                    		numberStr.delete(0,numberStr.length());
                    		continue;
                    	}
                    	numberCount=0;
                    	numberStr.delete(0,numberStr.length());
                    }
                }else{
               	 	numberCount=0;
                    isWeird=false;
               	 	numberStr.delete(0,numberStr.length());
                }
            }
        }
        // Judges a run that reaches the end of the text with no separator after it.
        if(numberCount!=0&&isContinuesNumber(numberCount)){
        if(isWeird){
        	returnWeight=255;
        }else{
        	if(!isUsefulInfo(numberStr.toString(),oriBody)){
        		returnWeight= 50;
        	}
        }
        }
		return returnWeight;
	}
	private boolean isQuanjiao(char s){
    	// Fullwidth digits U+FF10 to U+FF19.
    	return  s>= '\uff10' && s<= '\uff19';
    }
	private boolean isContinuesNumber(int number){
		return number>=7&&number<=12;
	}
	private boolean isUsefulInfo(String str,String oriBody){
		// A length of 7 or more also keeps every substring taken in isMoney and isTime within
		// range.
		if(str.length()<7||str.length()>12)
			return true;
		return isMoney(str,oriBody)||isTime(str,oriBody);
	}
	private boolean isMoney(String str,String oriBody){
		// Inserts a dot before the last two digits, so "1234567" becomes "12345.67".
		String monry=str.substring(0, str.length()-2)+"."+str.substring(str.length()-2, str.length());
		return oriBody.contains(monry);
	}
	private boolean isTime(String str,String oriBody){
		StringBuilder sb=new StringBuilder();
		// Builds prefix:dd-dd:dd from the end, so "12345678" becomes "12:34-56:78". The second
		// form below, prefix:dd-d:dd, turns the same run into "123:45-6:78".
		sb.insert(0, str.subSequence(str.length()-2, str.length()));
		sb.insert(0, ':');
		sb.insert(0, str.subSequence(str.length()-4, str.length()-2));
		sb.insert(0, '-');
		sb.insert(0, str.subSequence(str.length()-6, str.length()-4));
		sb.insert(0, ':');
		sb.insert(0, str.substring(0, str.length()-6));
		if(oriBody.contains(sb.toString())){
			return true;
		}
		sb.delete(0, sb.length());
		sb.insert(0, str.subSequence(str.length()-2, str.length()));
		sb.insert(0, ':');
		sb.insert(0, str.subSequence(str.length()-3, str.length()-2));
		sb.insert(0, '-');
		sb.insert(0, str.subSequence(str.length()-5, str.length()-3));
		sb.insert(0, ':');
		sb.insert(0, str.substring(0, str.length()-5));
		if(oriBody.contains(sb.toString())){
			return true;
		}
		return false;
	}
	class ContactInfo{
		public int numberCount;
        public boolean isWerid=false;
	}
}
