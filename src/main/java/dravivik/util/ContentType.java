/*
 * Parses a Content-Type string such as "text/html; charset=UTF-8" into a type, a subtype and a map
 * of parameters, and builds text/html header values. parse passes one StringReader through
 * parseType, then parseSubType, then parseParameter repeatedly. Each step reads up to its
 * delimiter and returns the character it stopped on, so the caller knows whether more follows. The
 * getters only read fields that parse filled in, so they give null or false until parse has run.
 * The parameter map is created only when a ';' follows the subtype.
 */
package dravivik.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

/**
 * HTTPのContent-Typeフィールドを解析して、各項目を取得できるようにするデータクラスです。
 */
public class ContentType {

	/** HTMLのタイプ. */
	private static final String TYPE_TEXT = "text";
	/** HTMLのサブタイプ. */
	private static final String SUBTYPE_HTML = "html";
	/** XHTMLのタイプ. */
	private static final String TYPE_APPLICATION = "application";
	/** XHTMLのサブタイプ. */
	private static final String SUBTYPE_XHTML = "xhtml";
	/**
	 * Treated as XHTML by isHtmlCompatible, in addition to the plain xhtml subtype.
	 */
	private static final String SUBTYPE_XHTML_XML = "xhtml+xml";

	/** 文字コードパラメータ. */
	private static final String PARAMETER_CHARSET = "charset";
	
	/** 区切り文字(/). */
	private static final int SUBTYPE_OF_TYPE = 0x2F;
	/** 区切り文字(;). */
	private static final int SUBTYPE_OF_SUBTYPE = 0x3B;
	/** 区切り文字(=). */
	private static final int SUBTYPE_OF_VALUE = 0x3D;
	/** 区切り文字(スペース). */
	private static final int SPACE = 0x20;
	
	/** MIMEのタイプ部分. */
	private String type = null;
	/** MIMEのサブタイプ部分. */
	private String subType = null;
	/** MIMEのパラメータ部分. */
	private Map<String, String> parameterMap = null;
	
	/**
	 * HTMLフォーマットのApplication Typeを取得します。
	 * @return HTMLフォーマットのApplication Type。
	 */
	public static String getHtmlContentType() {
		return new StringBuffer().
			append(TYPE_TEXT).append((char) SUBTYPE_OF_TYPE).append(SUBTYPE_HTML).toString();
	}

	/**
	 * HTMLフォーマットのApplication Typeを取得します。
	 * @param encoding 文字コード。
	 * @return HTMLフォーマットのApplication Type。
	 */
	public static String getHtmlContentType(String encoding) {
		// Builds "text/html; charset=" followed by the encoding, with one space after the
		// semicolon; a null encoding is appended by StringBuffer as the text "null".
		return new StringBuffer().
			append(TYPE_TEXT).append((char) SUBTYPE_OF_TYPE).append(SUBTYPE_HTML).
			append((char) SUBTYPE_OF_SUBTYPE).append(' ').
			append(PARAMETER_CHARSET).append((char) SUBTYPE_OF_VALUE).
			append(encoding).toString();
	}

	/**
	 * このContent-TypeはHTMLに変換可能か否かを取得します。
	 * @return HTMLに変換可能か否か。
	 */
	public boolean isHtmlCompatible() {
		// Before a successful parse both fields are null, so the answer is false.
		if (null == type || null == subType) {
			return false;
		}
		// Comparison ignores case: "TEXT/HTML" counts, while "text/plain" gives false.
		if (type.equalsIgnoreCase(TYPE_TEXT)) {
			return subType.equalsIgnoreCase(SUBTYPE_HTML);
		}
		else if (type.equalsIgnoreCase(TYPE_APPLICATION)) {
			return subType.equalsIgnoreCase(SUBTYPE_XHTML) ||
				subType.equalsIgnoreCase(SUBTYPE_XHTML_XML);
		}
		return false;
	}
	
	/**
	 * Content Typeの完全名(タイプ及びサブタイプ)を取得します。
	 * <p>{@link ContentType#parse(String)}を利用して、解析済みの場合のみ取得可能です。
	 * @return タイプ及びサブタイプの完全名。
	 */
	public String getTypeWithSubType() {
		// Both parts must be set; each is stored trimmed, so the input " text / html" yields
		// "text/html".
		if (null != this.type && null != this.subType) {
			return new StringBuffer().
				append(this.type).append((char) SUBTYPE_OF_TYPE).
				append(this.subType).toString();
		}
		return null;
	}

	/**
	 * パラメータの値を取得します。
	 * <p>{@link ContentType#parse(String)}を利用して、解析済みの場合のみ取得可能です。
	 * @param name パラメータの名称。
	 * @return パラメータの値。
	 */
	public String getParameter(String name) {
		// The TreeMap uses natural String order, so lookup is case-sensitive: "Charset" does not
		// find a stored "charset".
		return (null != this.parameterMap) ? this.parameterMap.get(name) : null;
	}

	/**
	 * Content TypeのSuper Typeを解析します。
	 * @param reader Content Typeの文字列からなるReader。
	 * @throws IOException 入出力例外。
	 */
	private void parseType(Reader reader) throws IOException {
		StringBuffer buffer = new StringBuffer();
		int character = reader.read();
		// Reads up to the first '/' or end of input; the '/' itself is consumed but not stored.
		while(character != -1 && character != SUBTYPE_OF_TYPE) {
			buffer.append((char) character);
			character = reader.read();
		}
		if (character == SUBTYPE_OF_TYPE) {
			this.type = buffer.toString().trim();
		}
		else {
			// Input with no '/', for example "text", ends here with an unchecked InternalError.
			throw new InternalError();
		}
	}
	
	/**
	 * Content TypeのSub Typeを解析します。
	 * @param reader Content Typeの文字列からなるReader。
	 * @return SUB_TYPE末端文字。
	 * @throws IOException 入出力例外。
	 */
	private int parseSubType(Reader reader) throws IOException {
		StringBuffer buffer = new StringBuffer();
		int character = reader.read();
		// Everything after '/' up to ';' or end of input becomes the subtype, so input without
		// parameters still sets it.
		while(character != -1 && character != SUBTYPE_OF_SUBTYPE) {
			buffer.append((char) character);
			character = reader.read();
		}
		this.subType = buffer.toString().trim();
		// Returns ';' when parameters follow, or -1 at end of input; parse uses this to decide
		// whether to read parameters.
		return character;
	}
	
	/**
	 * Content Typeのパラメータを解析します。
	 * @param reader Content Typeの文字列からなるReader。
	 * @return パラメータの末端文字。
	 * @throws IOException 入出力例外。
	 */
	private int parseParameter(Reader reader) throws IOException {
		StringBuffer buffer = new StringBuffer();
		int character = reader.read();
		// Reads the name up to '='; a parameter segment with no '=' leads to an InternalError.
		while(character != -1 && character != SUBTYPE_OF_VALUE) {
			buffer.append((char) character);
			character = reader.read();
		}
		if (character != SUBTYPE_OF_VALUE) {
			throw new InternalError();
		}
		String name = buffer.toString().trim();
		buffer = new StringBuffer();
		character = reader.read();
		// The value runs to the next ';' or end of input and is only trimmed, so charset="UTF-8"
		// keeps its quotes.
		while(character != -1 && character != SUBTYPE_OF_SUBTYPE) {
			buffer.append((char) character);
			character = reader.read();
		}
		String value = buffer.toString().trim();
		// A repeated name overwrites the earlier value, because the map holds one value per name.
		this.parameterMap.put(name, value);
		return character;
	}

	/**
	 * Content-Typeを解析します。
	 * @param contentType Content-Type。
	 */
	public void parse(String contentType) {
		StringReader reader = new StringReader(contentType);
		try {
			parseType(reader);
			// Trace for "text/html; charset=UTF-8": type is "text", the subtype stops at ';', then
			// one parameter charset=UTF-8 ends at -1 and the loop stops.
			if (parseSubType(reader) == SUBTYPE_OF_SUBTYPE) {
				// The map exists only when a ';' followed the subtype, which is why getParameter
				// checks it for null.
				this.parameterMap = new TreeMap<String, String>();
				while(parseParameter(reader) == SUBTYPE_OF_SUBTYPE);
			}
		}
		catch(IOException e) {
			// A StringReader reads from memory, so an IOException is not expected; it is rethrown
			// as an unchecked InternalError.
			throw new InternalError();
		}
	}
}
