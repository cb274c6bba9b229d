/*
 * Signals a parse error with its position. The message is desc, or "ParseException" when desc is
 * null, followed by " @line:column", and printStackTrace also prints the chained cause.
 */
package com.chinamobile.contacts.im.org.kxml.io;

import java.io.IOException;

public class ParseException extends IOException {


    protected int lineNumber=-1;
    protected int columnNumber=-1;
    protected Exception chained;

    public ParseException (String desc,Exception chain, int line, int column) {
        super((desc==null ? "ParseException" : desc)+" @"+line+":"+column);
        chained=chain;
        lineNumber=line;
        columnNumber=column;
    }

    @Override
    public void printStackTrace () {
        super.printStackTrace ();
        if (chained!=null)
            chained.printStackTrace ();
    }
    
    public int getLineNumber() {
  		return lineNumber;
  	}
}
