/*
 * Splits a string into the pieces that lie between repeated copies of its own leading tag, handing
 * back one piece per getStringBetweenTag call while hasNext is true.
 */
package com.dalrator.sdk.beans.merchants;

public class MerStringOperator{
    
    String merJson;
    String shortTag ="----";
    String tag;
    int lastIndex=0;
    
    public MerStringOperator(String json){
        merJson = json;
        tag = initBaseTag(json);
        lastIndex=0;
    }
    
    /**
     * The tag runs from the start through the second "----" found at or after index 4, e.g.
     * "----A----p----A----q" gives "----A----" and pieces "p" then "q"; with no match index is -1
     * and the tag is the first three characters.
     */
    private String initBaseTag(String json){
         int index = json.indexOf(shortTag, shortTag.length());
         return json.substring(0, index+shortTag.length());
    }
    
    
    public String getStringBetweenTag(){
        if(tag==null)
            return "";
        int nextTagStart = merJson.indexOf(tag, lastIndex+tag.length());
        String result = "";
        // On the last piece lastIndex moves so that the tail ends at the end of the string and
        // hasNext becomes false.
        if(nextTagStart==-1){
            result = merJson.substring(lastIndex+tag.length(), merJson.length());
            lastIndex = merJson.length()-tag.length();
            return result;
        }
        result = merJson.substring(lastIndex+tag.length(), nextTagStart);
        lastIndex = nextTagStart;
        return result;
        
    }
    
    public boolean hasNext(){
        return lastIndex +tag.length()<merJson.length();
    }
}
