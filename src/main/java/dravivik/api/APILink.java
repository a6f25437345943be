/*
 * Loads the link.xml under a chirashi's content URI and collects, for each page, the item links
 * whose adress begins with http or tel, as maps of adress, x, y, w and h strings. start passes the
 * URL to the inherited doAPI. The SAX callbacks fill a per-page list between link tags and store
 * it under the page number. endAPI reports to the holder, which can then read a page through
 * getPageList_.
 */
package dravivik.api;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dravivik.ChirashiViewLinkHolder;
import dravivik.entities.Chirashi;

/**
 * Link.xmlを解析しリンクを返すAPI
 * 
 *
 */
public class APILink extends APIBase implements Serializable {
	/**
	 * Because this field is transient, a deserialized instance has holder_ null until it is set
	 * again.
	 */
	transient ChirashiViewLinkHolder holder_;
	Chirashi chirashi_;
	String urlString_;
	private boolean linkTagStarted_;
	// link.xml<link page="1">開始時
	private int page_;
	// 各ページのリンクのリスト（キーはページ番号）
    private HashMap<Integer,List<HashMap<String,String>>> linkList_;
	private List<HashMap<String,String>> pageList_;
	// シリアライズ用
	private static final long serialVersionUID = 1L;

	public APILink(ChirashiViewLinkHolder holder, Chirashi chirashi) {
		holder_ = holder;
		chirashi_ = chirashi;
		// The path is appended with no separator, so contentURI_ must end with a slash.
		urlString_ = chirashi_.contentURI_ + "index/link.xml";
		linkTagStarted_ = false;
		linkList_ = new HashMap<Integer, List<HashMap<String,String>>>();
	}

	public void start() throws MalformedURLException {
		doAPI(urlString_);
	}

	@Override
	protected void endAPI(Exception e) {
		// Success is judged by whether any link tag was seen, not by e. Once a link was seen, a
		// null error is reported even if e is set.
		if (linkTagStarted_) {
			holder_.linkDidLoad(null, chirashi_);
		} else {
			holder_.linkDidLoad(e, chirashi_);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("link".equals(localName)) {
			linkTagStarted_ = true;
			pageList_ = new ArrayList<HashMap<String,String>>();
			// A missing or non-numeric page attribute makes parseInt throw NumberFormatException,
			// which is not caught here.
			page_ = Integer.parseInt(attributes.getValue("page"));
		} else {
			// まだlinkタグが出現していない(link.xml以外かもしれない)なら
			if (!linkTagStarted_) {
				// Tags before the first link are skipped, and the buffer is not cleared for them.
				return;
			}
			if ("item".equals(localName)) {
				try {
					// adress番号の部分の文字列を検査し、そもそもURLでないなら何もしない。
					String judge = attributes.getValue("adress");
					judge = judge.substring(0, 4);
					if ("http".equals(judge) || judge.startsWith("tel")) {
						// 各ページの含むリンクのリストにこれまで取得したリンクをとりあえず追加
						HashMap<String,String> instanceLink = new HashMap<String,String>();
						instanceLink.put("adress",attributes.getValue("adress"));
						instanceLink.put("x",attributes.getValue("x"));
						instanceLink.put("y",attributes.getValue("y"));
						instanceLink.put("w",attributes.getValue("w"));
						instanceLink.put("h",attributes.getValue("h"));
						// Any of x, y, w or h that is absent is stored as null.
						pageList_.add(instanceLink);
					}
				} catch (Exception e) {
					// 不正なリンクは無視する
				}
			}
		}
		stringBuilder_.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// If a page number repeats, the later list replaces the earlier one.
		if ("link".equals(localName)) {
			// ページ数をキーにし値はリストの(HashMap)のリスト
			linkList_.put(page_,pageList_);
		}
	}
	public List<HashMap<String,String>> getPageList_(int i) {
		// A page with no link element returns null, not an empty list.
		return linkList_.get(i);
	}
}
