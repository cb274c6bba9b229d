package com.chinamobile.contacts.im.org.kxml.parser;

/**
 * One event of XmlParser: its type, the tag name of a start or end tag, and the text of a text
 * event.
 */
public class ParseEvent {

    // Type codes as in kXML 1.
    public static final int COMMENT = 2;
    public static final int DOCTYPE = 4;
    public static final int END_DOCUMENT = 8;
    public static final int END_TAG = 16;
    public static final int PROCESSING_INSTRUCTION = 32;
    public static final int START_TAG = 64;
    public static final int TEXT = 128;
    public static final int WHITESPACE = 256;

    private final int type;
    private final String name;
    private final String text;

    ParseEvent(int type, String name, String text) {
        this.type = type;
        this.name = name;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    /**
     * Tag name of a start or end tag, else null.
     */
    public String getName() {
        return name;
    }

    /**
     * Text of a text, whitespace, comment or processing-instruction event, else null.
     */
    public String getText() {
        return text;
    }
}
