/*
 * Splits a generated page's text into code parts and keeps them in CodeParts in file order. Each
 * part is a begin header, then a body, then an end marker. The bracketed section of the header
 * supplies the part's attribute values, and preview joins one attribute from every part.
 */
package com.velvora.web.jspgen;

import com.velvora.are.util.StringFunction;

import java.util.Vector;

/**
 * ASJsp <br>
 * 
 * 基本元素: <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;sPageID <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;sURL <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;sAbsolutePath <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;sCodeContent <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;CodeParts <br>
 */
public class ASJsp {
    public String sPageID = "";
    public String sURL = "";
    public String sAbsolutePath = "";
    public String sCodeContent = "";
    public Vector CodeParts = new Vector();

    public ASJsp(String PageID) {
        sPageID = PageID;
    }

    public ASJsp(String PageID,String sFileText) {
        sPageID = PageID;
        parseFile(sFileText);
    }

    public void parseFile(String sFileText) {
        ASJspCodePart cpTemp;
        int iCountParts = 0;
        int iCurPart = 0;
        int iCurPos = 0;
        int iBeginPointer = 0;
        int iEndPointer = 0;
        int iCodeBeginPointer = 0;
        int iCodeEndPointer = 0;
        int i = 0;
        String sTemp = "";
        // The count of begin headers sets how many parts are read; each pass searches from
        // iCurPos, just past the previous end marker.
        iCountParts = StringFunction.getOccurTimes(sFileText,"<%/*~BEGIN~");
        for (iCurPart = 0; iCurPart<iCountParts; iCurPart++) {
            cpTemp = new ASJspCodePart(String.valueOf(iCurPart));
            iBeginPointer = sFileText.indexOf("<%/*~BEGIN~",iCurPos);
            iEndPointer = sFileText.indexOf("~*/%>",iBeginPointer);
            iCodeBeginPointer = iEndPointer+5;
            iCodeEndPointer = sFileText.indexOf("<%/*~END~*/%>",iCodeBeginPointer);

            sTemp = sFileText.substring(iBeginPointer,iEndPointer);
            // Keeps the header from its first [ up to, but not including, the first ], so the [
            // stays in the text given to getProfileString.
            sTemp = sTemp.substring(sTemp.indexOf("["),sTemp.indexOf("]"));
            for (i=0; i<cpTemp.attributes.length; i++) {
                cpTemp.attributes[i][1] = StringFunction.getProfileString(sTemp,cpTemp.attributes[i][0]);
            }

            sTemp = sFileText.substring(iCodeBeginPointer,iCodeEndPointer);
            cpTemp.sCodeText = sTemp;

            CodeParts.addElement(cpTemp);

            iCurPos = iCodeEndPointer+13;
        }
    }
    
    public String preview() {
    	StringBuffer sbCodePreview = new StringBuffer("");

        // Walks the parts from last to first, so the Editable values come out in reverse file
        // order.
        for (int i = (CodeParts.size()-1); i >= 0; i--) {
            ASJspCodePart curCodePart = (ASJspCodePart) CodeParts.get(i);
            sbCodePreview.append(curCodePart.attributes[0][1]);
        }
        
        return sbCodePreview.toString();
    }

}
