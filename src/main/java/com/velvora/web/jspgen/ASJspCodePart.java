/*
 * Holds one code part of a generated page: its serial number, its body text and a fixed table of
 * name/value attribute pairs for Editable, CodeAreaID and Describe, whose values start empty.
 */
package com.velvora.web.jspgen;

/**
 * ASJspCodePart <br>
 * 
 * 包内类 <br>
 */

class ASJspCodePart {
    public String sSerialNo = "";
    public String sCodeText = "";
    public String attributes[][] = {
        { "Editable","" },
        { "CodeAreaID","" },
        { "Describe","" }
    };

    public ASJspCodePart(String SerialNo) {
        sSerialNo = SerialNo;
    }

    public ASJspCodePart(String SerialNo,String Editable,String CodeAreaID,String Describe) {
        sSerialNo = SerialNo;
        this.attributes[0][1] = Editable;
        this.attributes[1][1] = CodeAreaID;
        this.attributes[2][1] = Describe;
    }

    public String getAttribute(String AttributeID) {
        // Scans the table from the end and returns the first value whose name exactly equals
        // AttributeID, or null when no name matches.
        for (int i = attributes.length; i-- > 0; ) {
            if (AttributeID.equals(this.attributes[i][0])) {
                return this.attributes[i][1];
            }
        }
        
        return null;
    }

}
