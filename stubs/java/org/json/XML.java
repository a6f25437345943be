// Replacement for org.json's XML converter: Android's org.json has no XML class, and the served
// org.json can't sit beside the platform's. toJSONObject turns an XML document into a JSONObject
// as org.json does: an element becomes a key, repeated elements an array, attributes keys of
// their element, text beside attributes or children "content", and numbers and booleans typed.
package org.json;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XML {

    private static final Pattern NUMBER = Pattern.compile("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");

    public static JSONObject toJSONObject(String xml) throws JSONException {
        final JSONObject root = new JSONObject();
        final Deque<JSONObject> objects = new ArrayDeque<>();
        final Deque<StringBuilder> texts = new ArrayDeque<>();
        objects.push(root);
        texts.push(new StringBuilder());
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    JSONObject element = new JSONObject();
                    for (int i = 0; i < attributes.getLength(); i++) {
                        try {
                            element.accumulate(attributes.getQName(i), stringToValue(attributes.getValue(i)));
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                    objects.push(element);
                    texts.push(new StringBuilder());
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    texts.peek().append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    JSONObject element = objects.pop();
                    // All text inside one element is joined into a single trimmed content value.
                    // org.json's XML instead adds each run of text between children as its own
                    // content entry.
                    String text = texts.pop().toString().trim();
                    try {
                        Object value;
                        if (element.length() == 0) {
                            value = stringToValue(text);
                        } else {
                            if (!text.isEmpty()) {
                                element.accumulate("content", stringToValue(text));
                            }
                            value = element;
                        }
                        objects.peek().accumulate(qName, value);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        } catch (Exception e) {
            throw new JSONException(String.valueOf(e.getMessage()));
        }
        return root;
    }

    /**
     * Unlike org.json's XML.stringToValue, this one keeps the text null as a string rather than
     * turning it into JSONObject.NULL.
     */
    private static Object stringToValue(String string) {
        if ("true".equalsIgnoreCase(string)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(string)) {
            return Boolean.FALSE;
        }
        if (NUMBER.matcher(string).matches()) {
            try {
                if (string.contains(".") || string.contains("e") || string.contains("E")) {
                    return Double.valueOf(string);
                }
                long value = Long.parseLong(string);
                return value == (int) value ? (Object) (int) value : (Object) value;
            } catch (NumberFormatException e) {
                return string;
            }
        }
        return string;
    }
}
