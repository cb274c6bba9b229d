package com.chinamobile.contacts.im.org.kxml.parser;

import com.chinamobile.contacts.im.org.kxml.io.ParseException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * A small XML pull parser in the manner of kXML 1: read() returns one event at a time. Text
 * between tags comes as TEXT, or WHITESPACE when it is blank; entities are resolved; an empty
 * element such as &lt;a/&gt; gives a start and an end tag; attributes are read and skipped.
 * After END_DOCUMENT, or on malformed input, read() throws ParseException.
 */
public class XmlParser {

    private final Reader reader;
    private int peek = -2;
    private int line = 1;
    private int column = 0;
    private final ArrayList<String> openTags = new ArrayList<String>();
    private String pendingEnd;
    private boolean ended;

    public XmlParser(Reader reader) throws IOException {
        this.reader = reader;
    }

    public ParseEvent read() throws IOException {
        if (pendingEnd != null) {
            String name = pendingEnd;
            pendingEnd = null;
            return new ParseEvent(ParseEvent.END_TAG, name, null);
        }
        if (ended) {
            throw error("read past end of document");
        }
        int c = peekChar();
        if (c == -1) {
            if (!openTags.isEmpty()) {
                throw error("unexpected end of document in <" + openTags.get(openTags.size() - 1) + ">");
            }
            ended = true;
            return new ParseEvent(ParseEvent.END_DOCUMENT, null, null);
        }
        if (c != '<') {
            return readText();
        }
        nextChar();
        c = peekChar();
        if (c == '/') {
            nextChar();
            String name = readName();
            skipBlank();
            expect('>');
            if (openTags.isEmpty() || !openTags.get(openTags.size() - 1).equals(name)) {
                throw error("unexpected </" + name + ">");
            }
            openTags.remove(openTags.size() - 1);
            return new ParseEvent(ParseEvent.END_TAG, name, null);
        }
        if (c == '?') {
            nextChar();
            return new ParseEvent(ParseEvent.PROCESSING_INSTRUCTION, null, readUntil("?>"));
        }
        if (c == '!') {
            nextChar();
            if (peekChar() == '-') {
                expect('-');
                expect('-');
                return new ParseEvent(ParseEvent.COMMENT, null, readUntil("-->"));
            }
            if (peekChar() == '[') {
                nextChar();
                String start = readUntil("[");
                if (!"CDATA".equals(start)) {
                    throw error("unexpected <!" + start + "[");
                }
                return new ParseEvent(ParseEvent.TEXT, null, readUntil("]]>"));
            }
            return new ParseEvent(ParseEvent.DOCTYPE, null, readUntil(">"));
        }
        return readStartTag();
    }

    private ParseEvent readStartTag() throws IOException {
        String name = readName();
        while (true) {
            skipBlank();
            int c = peekChar();
            if (c == '>') {
                nextChar();
                openTags.add(name);
                return new ParseEvent(ParseEvent.START_TAG, name, null);
            }
            if (c == '/') {
                nextChar();
                expect('>');
                pendingEnd = name;
                return new ParseEvent(ParseEvent.START_TAG, name, null);
            }
            readName();
            skipBlank();
            expect('=');
            skipBlank();
            int quote = nextChar();
            if (quote != '"' && quote != '\'') {
                throw error("attribute value must be quoted in <" + name + ">");
            }
            while (true) {
                int v = nextChar();
                if (v == -1) {
                    throw error("unexpected end of document in attribute");
                }
                if (v == quote) {
                    break;
                }
            }
        }
    }

    private ParseEvent readText() throws IOException {
        StringBuilder sb = new StringBuilder();
        boolean blank = true;
        while (true) {
            int c = peekChar();
            if (c == -1 || c == '<') {
                break;
            }
            nextChar();
            if (c == '&') {
                sb.append(readEntity());
                blank = false;
            } else {
                sb.append((char) c);
                if (!Character.isWhitespace(c)) {
                    blank = false;
                }
            }
        }
        return new ParseEvent(blank ? ParseEvent.WHITESPACE : ParseEvent.TEXT, null, sb.toString());
    }

    private String readEntity() throws IOException {
        StringBuilder name = new StringBuilder();
        while (true) {
            int c = nextChar();
            if (c == ';') {
                break;
            }
            if (c == -1 || c == '<' || name.length() > 10) {
                throw error("unterminated entity &" + name);
            }
            name.append((char) c);
        }
        String n = name.toString();
        if (n.equals("lt")) {
            return "<";
        } else if (n.equals("gt")) {
            return ">";
        } else if (n.equals("amp")) {
            return "&";
        } else if (n.equals("quot")) {
            return "\"";
        } else if (n.equals("apos")) {
            return "'";
        } else if (n.startsWith("#")) {
            try {
                int code = n.startsWith("#x") ? Integer.parseInt(n.substring(2), 16)
                        : Integer.parseInt(n.substring(1));
                return new String(Character.toChars(code));
            } catch (IllegalArgumentException e) {
                throw error("bad character reference &" + n + ";");
            }
        }
        throw error("unknown entity &" + n + ";");
    }

    private String readName() throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int c = peekChar();
            if (c == -1 || Character.isWhitespace(c) || c == '>' || c == '/' || c == '='
                    || c == '<' || c == '?') {
                break;
            }
            sb.append((char) nextChar());
        }
        if (sb.length() == 0) {
            throw error("name expected");
        }
        return sb.toString();
    }

    /**
     * Reads up to and past the delimiter and returns what came before it.
     */
    private String readUntil(String delimiter) throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int c = nextChar();
            if (c == -1) {
                throw error("unexpected end of document, " + delimiter + " expected");
            }
            sb.append((char) c);
            if (sb.length() >= delimiter.length()
                    && sb.lastIndexOf(delimiter) == sb.length() - delimiter.length()) {
                return sb.substring(0, sb.length() - delimiter.length());
            }
        }
    }

    private void skipBlank() throws IOException {
        while (peekChar() != -1 && Character.isWhitespace(peekChar())) {
            nextChar();
        }
    }

    private void expect(char expected) throws IOException {
        int c = nextChar();
        if (c != expected) {
            throw error("'" + expected + "' expected");
        }
    }

    private int peekChar() throws IOException {
        if (peek == -2) {
            peek = reader.read();
        }
        return peek;
    }

    private int nextChar() throws IOException {
        int c = peekChar();
        peek = -2;
        if (c == '\n') {
            line++;
            column = 0;
        } else {
            column++;
        }
        return c;
    }

    private ParseException error(String desc) {
        return new ParseException(desc, null, line, column);
    }
}
