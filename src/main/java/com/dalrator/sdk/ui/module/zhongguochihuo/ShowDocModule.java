/*
 * Reads the plain text of a .docx asset and shows it in a padded TextView. setAndStart takes the
 * asset name from the Transmit JSON under docName_key, shows that name in an OK dialog and then
 * calls displayDocUi, which calls readDOCX only when a name was found. readDOCX copies the asset
 * to a temporary file, opens it as a zip, walks word/document.xml with a pull parser and joins the
 * text of every t element, one per line.
 */
package com.dalrator.sdk.ui.module.zhongguochihuo;

import android.content.Context;
import android.util.Xml;
import android.widget.TextView;

import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.FileUtil;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShowDocModule extends SpotliveModule {
	
	public ShowDocModule(Context context) {
		super(context);
	}

	private void displayDocUi() {
		TextView textView = new TextView(context);
		// The padding is an eightieth of the screen width, using integer division, so 1080 px
		// gives 13 px.
		int padding = SpotliveTabBarRootActivity.getScreenWidth()/80;
		textView.setPadding(padding, padding, padding, padding);
		
		showSlidelayout();

		hasSlideCurrentLayout.addView(textView, params);
	    String content = docName != null ? readDOCX(docName) : null;
	    // When no content is returned, the TextView is added but stays empty.
	    if(content != null){
	    	textView.setText(content);
	    }
	}
	public String readDOCX(String docName) {  
        InputStream is;
        String text = "";  
        try {  
        	is = context.getAssets().open(docName);
        	FileUtil fileUtil = new FileUtil();
            // ZipFile needs a real file, so the asset stream is first written under the SD path
            // from FileUtil, and that file is deleted once parsing finishes.
            File tempFile = fileUtil.write2SDFromInput(fileUtil.getSDPATH(), docName, is);
            
            ZipFile docxFile = new ZipFile(tempFile);  
            
            InputStream document = docxFile.getInputStream(docxFile  
                    .getEntry("word/document.xml"));  
            
            XmlPullParser pullParserFactory;  
  
            pullParserFactory = Xml.newPullParser();
            pullParserFactory.setInput(document, "utf-8");  
            int event = pullParserFactory.getEventType();  
            while (event != XmlPullParser.END_DOCUMENT) {  
                switch (event) {  
                case XmlPullParser.START_DOCUMENT:  
  
                    break;  
                case XmlPullParser.START_TAG:  
                    // Each t element adds its text plus a newline, so two runs "Hello" and "World"
                    // yield "Hello\nWorld\n".
                    if (pullParserFactory.getName().equalsIgnoreCase("t")) {  
                        text += pullParserFactory.nextText() + "\n";  
                    }  
                    break;  
                case XmlPullParser.END_TAG:  
  
                    break;  
                }  
                event = pullParserFactory.next();  
            }  
            MousekeTools.deleteFile(tempFile);
        } catch (ZipException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        } catch (XmlPullParserException e) {  
            e.printStackTrace();  
        }
        if(text == null)
        	text = "解析文件出现问题";
		return text;  
    } 
	private String docName;
	public static final String docName_key = "docName_key";
	@Override
	public void setAndStart(AyTransaction aTransaction) {
		// getObject is cast to Transmit. When it is null, or its JSON lacks docName_key, docName
		// stays null.
		Transmit transmit = (Transmit)getObject();
		if(transmit != null){
			try {
				JSONObject jsonObject = new JSONObject(transmit.jsonString);
				if(jsonObject.has(docName_key)){
					docName = jsonObject.getString(docName_key);
					AyDialog.showSimpleMsgOnlyOk(context,docName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        // Runs even when no name was found, in which case no document is read.
        displayDocUi();
	}
}
