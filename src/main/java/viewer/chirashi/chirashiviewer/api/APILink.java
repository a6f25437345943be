/*
 * Parses index/link.xml into a map from page number to that page's tappable areas, each a map of
 * the adress, x, y, w and h strings. It reports completion to a ChirashiViewLinkHolder. start
 * fetches the file through APIBase. startElement opens a new list for each <link page=...> and
 * adds qualifying <item> elements. endElement stores the list under its page, and getPageList_
 * reads the map afterwards.
 */
package viewer.chirashi.chirashiviewer.api;

import android.content.Context;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import viewer.chirashi.chirashiviewer.holder.ChirashiViewLinkHolder;
import viewer.chirashi.chirashiviewer.model.Chirashi;

/**
 * リンクのXMLを読み込むクラスです。
 */
public class APILink extends APIBase implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Not serialized, so it is null after deserialization.
	 */
	transient ChirashiViewLinkHolder holder_;
	Chirashi chirashi_;
	String urlString_;
	private boolean linkTagStarted_;
	private int page_;
	/**
	 * Filled as each </link> closes; a repeated page number replaces the earlier list.
	 */
	private HashMap<Integer, List<HashMap<String, String>>> linkList_;
	private List<HashMap<String, String>> pageList_;
	
	public APILink(Context context, 
			ChirashiViewLinkHolder holder,
			Chirashi chirashi) {
		super(context);
		holder_ = holder;
		chirashi_ = chirashi;
		urlString_ = chirashi_.contentURI_ + "index/link.xml";
		linkTagStarted_ = false;
		linkList_ = new HashMap<Integer, List<HashMap<String,String>>>();
	}
	
	/**
	 * 内部ハンドラを呼び出す
	 * @throws MalformedURLException
	 */
	public void start() throws MalformedURLException{
		doAPI(urlString_);
	}
	
	/* (非 Javadoc)
	 * @see viewer.chirashi.chirashiviewer.api.APIBase#endAPI(java.lang.Exception)
	 */
	@Override
	protected void endAPI(Exception exception) {
		// Any <link> seen counts as success even if parsing failed later. APIBase drops errors for
		// link.xml URLs, so the exception passed otherwise is null.
		if(linkTagStarted_){
			holder_.linkDidLoad(null, chirashi_);
		}
		else{
			holder_.linkDidLoad(exception, chirashi_);
		}
	}
	
	/* (非 Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		/* 基本的にAPIBase中に文字列読み込みのロジックは保存されているので,通常
		 * ここのtagメソッドの中でかくロジックはAttributes系のみになるかと思います。
		 */
		if("link".equals(localName)){
			linkTagStarted_ = true;
			pageList_ = new ArrayList<HashMap<String,String>>();
			// parseInt throws if page is missing or non-numeric, which ends the parse; pages
			// stored earlier remain.
			page_ = Integer.parseInt(attributes.getValue("page"));
			return;
		}
		else if(!linkTagStarted_ ){
			return;
		}
		else if("item".equals(localName)){
			try{
				/* httpまたはtelで始まるアドレスのみ保持する */
				String adress = attributes.getValue("adress");
				// A missing address or one shorter than four characters throws, and the catch
				// skips the item. Checking the first four characters for http also admits https.
				if(("http".equals(adress.substring(0,4)) ||
					adress.startsWith("tel"))){
					HashMap<String, String> iteminfo = new HashMap<String, String>();
					iteminfo.put("adress", attributes.getValue("adress"));
					iteminfo.put("x", attributes.getValue("x"));
					iteminfo.put("y", attributes.getValue("y"));
					iteminfo.put("w", attributes.getValue("w"));
					iteminfo.put("h", attributes.getValue("h"));
					pageList_.add(iteminfo);
				}
			}catch (Exception e) {}
		}
		stringBuilder_.setLength(0);
	}
	
	/* (非 Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if("link".equals(localName)){
			linkList_.put(page_, pageList_);
		}
	}
	
	/**
	 * 引数のページ番号のリンク要素を応答します
	 * @param indexContentsPlusIndex 調べたいページ番号
	 * @return リンク情報の入ったリスト
	 */
	public List<HashMap<String, String>> getPageList_(int indexContentsPlusIndex) {
		// Returns null for a page that had no <link> element.
		return linkList_.get(indexContentsPlusIndex);
	}
}
