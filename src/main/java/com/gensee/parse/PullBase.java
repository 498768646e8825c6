package com.gensee.parse;

import android.util.Xml;

import com.gensee.utils.GenseeLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.StringReader;

/**
 * Base of the pull parsers: parser() walks the document and hands each event to the hooks. A hook
 * may read ahead with nextEventType; the event it stops on is then handed on, not skipped.
 */
public abstract class PullBase {
    private static final String TAG = "PullBase";

    protected XmlPullParser builXmlPullParser(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml == null ? "" : xml));
            return parser;
        } catch (Exception e) {
            GenseeLog.e(TAG, "builXmlPullParser " + e.getMessage());
            return null;
        }
    }

    protected XmlPullParser builXmlPullParser(InputStream stream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            return parser;
        } catch (Exception e) {
            GenseeLog.e(TAG, "builXmlPullParser " + e.getMessage());
            return null;
        }
    }

    protected void parser(XmlPullParser parser) {
        if (parser == null) {
            return;
        }
        try {
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                int depth = parser.getDepth();
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        onStartDoc(parser);
                        break;
                    case XmlPullParser.START_TAG:
                        onStartTag(parser.getName(), parser);
                        break;
                    case XmlPullParser.TEXT:
                        onStartText(parser);
                        break;
                    case XmlPullParser.END_TAG:
                        onEndTag(parser.getName(), parser);
                        break;
                    default:
                        break;
                }
                // a hook that read ahead left the parser on an event not handled yet
                boolean moved = parser.getEventType() != type || parser.getDepth() != depth;
                type = moved ? parser.getEventType() : parser.next();
            }
            onEndDoc(parser);
        } catch (Exception e) {
            GenseeLog.e(TAG, "parser " + e.getMessage());
        }
    }

    /** The next event, or END_DOCUMENT when the document is broken. */
    protected int nextEventType(XmlPullParser parser) {
        try {
            return parser.next();
        } catch (Exception e) {
            GenseeLog.e(TAG, "nextEventType " + e.getMessage());
            return XmlPullParser.END_DOCUMENT;
        }
    }

    /** The attribute's value, "" when missing. */
    protected String getAttrStrValue(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? "" : value;
    }

    /** 0 when missing or not a number. */
    protected long getAttrLongValue(XmlPullParser parser, String name) {
        try {
            return Long.parseLong(getAttrStrValue(parser, name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 0 when missing or not a number. */
    protected int getAttrIntValue(XmlPullParser parser, String name) {
        try {
            return Integer.parseInt(getAttrStrValue(parser, name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A time given in seconds (fractions allowed, "12.5") as milliseconds; 0 when missing or bad. */
    protected long getAttrLongMcValue(XmlPullParser parser, String name) {
        try {
            return Math.round(Double.parseDouble(getAttrStrValue(parser, name).trim()) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected abstract void onStartDoc(XmlPullParser parser);

    protected abstract void onStartTag(String nodeName, XmlPullParser parser);

    protected abstract void onStartText(XmlPullParser parser);

    protected abstract void onEndTag(String nodeName, XmlPullParser parser);

    protected abstract void onEndDoc(XmlPullParser parser);

    public abstract <T> T toParse(InputStream inputStream);
}
