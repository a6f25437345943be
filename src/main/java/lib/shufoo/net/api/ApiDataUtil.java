/*
 * Normalizes API response text to JSON. Text that already parses as a JSON object or array passes
 * through unchanged. XML is converted with org.json, and its numeric character references are
 * turned back into characters. The two static flags control what xml2json logs; the Builder in
 * BaseRetrofitApi sets them for the whole process.
 */
package lib.shufoo.net.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * APIでほしいデータをまとめています.
 */
class ApiDataUtil {

    public static boolean isXmlLogEnabled = false;
    public static boolean isJsonLogEnabled = true;

    /**
     * xmlをjsonデータに変換する.
     * 既にjsonの場合はそのまま返す.
     *
     * @param xml 変換元のxmlデータ
     * @return
     */
    public static String xml2json(final String xml) {
        final String json;
        final String tmpJson;
        try {
            // The parsed objects are discarded; only whether parsing throws matters.
            new JSONObject(xml);
            return xml;
        } catch (JSONException e) {
            try {
                new JSONArray(xml);
                return xml;
            } catch (JSONException e1) {
                // pass
            }
        }
        try {
            final JSONObject xmlJSONObj = XML.toJSONObject(xml);
            // The compact form is returned with empty values turned into null, so {"a":""} comes
            // out as {"a":null}.
            json = decode(xmlJSONObj.toString()).replaceAll(":\"\"", ":null");
            // This indented copy is used only for the debug log.
            tmpJson = decode(xmlJSONObj.toString(4));
        } catch (JSONException e) {
            Logger.error(e);
            return xml;
        }

        if (isXmlLogEnabled) {
            Logger.debug(xml);
        }
        if (isJsonLogEnabled) {
            Logger.debug(tmpJson);
        }

        return json;
    }

    public static String decode(String s) {
        // Matches decimal or hex character references, e.g. "&#65;" and "&#x41;" both become "A".
        Pattern p = Pattern.compile("&#(\\d+);|&#x?([\\da-fA-F]+);");
        Matcher m = p.matcher(s);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            // Digit-only references take the decimal branch. A number too large for int, or an
            // invalid code point, throws here, and xml2json catches only JSONException.
            String c = m.group(1) != null ? new String(Character.toChars(Integer.parseInt(
                    m.group(1)))) : new String(Character.toChars(Integer.parseInt(m.group(2), 16)));
            m.appendReplacement(out, Matcher.quoteReplacement(c));
        }
        m.appendTail(out);
        String str = out.toString();
        Logger.debug("decode before:" + s);
        Logger.debug("decode  after:" + str);
        return str;
    }


}
