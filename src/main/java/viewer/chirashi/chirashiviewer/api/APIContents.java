/*
 * Loads a flyer's index/contents.xml and, through an APILink, its index/link.xml at the same time,
 * then reports both to an APIContentsHolder. start() resets two completion flags and launches both
 * requests. endAPI and linkDidLoad each set their flag, and whichever runs second makes the
 * callback. The SAX handlers store the page count, image and tile sizes, spread direction and page
 * style. The other methods turn these values into tile counts and map ViewPager containers to
 * pages for three page styles.
 */
package viewer.chirashi.chirashiviewer.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import viewer.chirashi.chirashiviewer.constants.Constants;
import viewer.chirashi.chirashiviewer.holder.ChirashiViewLinkHolder;
import viewer.chirashi.chirashiviewer.model.Chirashi;
import viewer.chirashi.chirashiviewer.model.ChirashiTableBean;

/**
 * contents.xmlとlink.xmlを読み込むAPIクラスです
 */
public class APIContents extends APIBase implements Serializable, ChirashiViewLinkHolder{
	private static final long serialVersionUID = 1L;
	/* コンテンツの基本 */
	private int totalPages_;	///< 総ページ数
	/**
	 * True only when opSpread reads exactly right; it decides which page of a two-page container
	 * sits on the left.
	 */
	private boolean opSpreadIsRight_;	///< 見開きの関係
	private String imgPrefix_;	///< 画像のプレフィックス郡　デフォルトで@"index/img/"が入っています。
	/**
	 * Holds the number of comma-separated entries in scaleSize, not their values.
	 */
	private int scaleSizes_;	///< 画像の倍率の数
	private int bookW_;			///< 画像の横幅
	private int bookH_;			///< 画像の縦幅
	private int sliceW_;		///< 画像の分割横幅
	private int sliceH_;		///< 画像の分割縦幅
	private int pageStyle_;		///< 表示スタイル
	private Activity activity_;
	final private static int SCALE_SIZES_COUNT = 4;	///< 画像倍率の数の上限
	/**
	 * Kept by endAPI so that linkDidLoad, if it finishes last, can pass the contents error on.
	 */
	private Exception endAPIException = null;
	private String linkColor_;	///< linkタグのcolor属性値
	/**
	 * Set once a <contents> element opens; it gates endElement and turns any later parse error
	 * into a success report.
	 */
	private boolean contentsTagStarted_;
	private String pattern_;
	private int link_;
	private boolean timeover_;
	private ArrayList<ChirashiTableBean> chirashiTableBeanList_;
	public Chirashi chirashi_;
	/**
	 * Not serialized, so it is null after deserialization.
	 */
	private transient APIContentsHolder apiContentsHolder_;
	private Context mContext;
	private APILink apiLink_;
	private String mLinkStyle;
	/**
	 * Completion flags for the two requests; the holder is called only when both are true.
	 */
	private boolean contentsLoaded = false;
	private boolean linkLoaded = false;
	
	/**
	 * contents.xmlとlink.xmlの読み込み完了を受け取るクラスが実装する
	 */
	public interface APIContentsHolder{
		/**
		 * contents.xmlとlink.xmlの読み込みが完了した場合呼び出される
		 * @param APIContents_ APIContents
		 * @param chirashi チラシの情報
		 * @param exception エラー
		 */
		void endAPIContents(APIContents APIContents_, Chirashi chirashi, Exception exception);
	};
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param apiContentsHolder_ apiContentsHolder_の設定
	 * @param chirashi URLの設定したいチラシ
	 */
	public APIContents(Context context,  
			APIContentsHolder apiContentsHolder_, 
			Chirashi chirashi) {
		super(context);
		mContext = context;
		this.apiContentsHolder_ = apiContentsHolder_;
		this.chirashi_ = chirashi;
		imgPrefix_ = "index/img/";
	}
	
	/**
	 * link.xmlとcontents.xmlの読み込みを開始する
	 * @throws MalformedURLException
	 */
	public void start() throws MalformedURLException{
		contentsLoaded = false;
		linkLoaded = false;
		endAPIException = null;
		// A new APILink is made on each call, so getAPILink returns the latest one.
		apiLink_ = new APILink(mContext, this, this.chirashi_);
		try {
			apiLink_.start();
		} catch (Exception e) {
			// If the link request cannot start, it counts as done, so the contents result alone
			// completes the load.
			linkLoaded = true;
		}
		String urlstr = chirashi_.contentURI_ + "index/contents.xml";
		// Reset before the request so a true value left from an earlier load cannot mark this one
		// as successful.
		contentsTagStarted_ = false;
		doAPI(urlstr);
	}
	
	@Override
	protected void endAPI(Exception exception) {
		contentsLoaded = true;
		endAPIException = exception;
		// contentsLoaded was just set, so this waits only on the link request.
		if(contentsLoaded && linkLoaded){
			/* contentsタグが開始されていれば例外なしとする */
			if(contentsTagStarted_){
				apiContentsHolder_.endAPIContents(this, chirashi_, null);
			}
			else{
				apiContentsHolder_.endAPIContents(this, chirashi_, exception);
			}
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
		if("contents".equals(localName)){
			contentsTagStarted_ = true;
		}
		else if("link".equals(localName)){
			linkColor_ = attributes.getValue("color");
			mLinkStyle = attributes.getValue("style");
		}
		// Clears text gathered since the previous tag, so endElement on a leaf element reads only
		// that element's text.
		stringBuilder_.setLength(0);
	}
	
	/* (非 Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// contentsTagStarted_ stays true until the next start(), so values are taken only from
		// elements inside the <contents> root.
		if(!contentsTagStarted_){
			return;
		}
		else if("imgPrefix".equals(localName)){
			imgPrefix_ = stringBuilder_.toString();
		}
		else if("opSpread".equals(localName)){
			opSpreadIsRight_ = "right".equals(stringBuilder_.toString());
		}
		else if("totalPages".equals(localName)){
			// Integer.valueOf throws on empty or non-numeric text, which aborts the parse; endAPI
			// still reports success because <contents> is already open.
			totalPages_ = Integer.valueOf(stringBuilder_.toString());
		}
		else if("scaleSize".equals(localName)){
			// Only the count is kept: "1,2,4" gives 3.
			scaleSizes_ = stringBuilder_.toString().split(",").length;
		}
		else if("bookW".equals(localName)){
			bookW_ = Integer.valueOf(stringBuilder_.toString());
		}
		else if("bookH".equals(localName)){
			bookH_ = Integer.valueOf(stringBuilder_.toString());
		}
		else if("sliceW".equals(localName)){
			sliceW_ = Integer.valueOf(stringBuilder_.toString());
		}
		else if("sliceH".equals(localName)){
			sliceH_ = Integer.valueOf(stringBuilder_.toString());
		}
		else if("pageStyle".equals(localName)){
			/* XML上の値 1→1, 3→2, それ以外→3 に変換する */
			switch (Integer.valueOf(stringBuilder_.toString())) {
			case 1:
				pageStyle_ = Constants.PAGE_STYLE_TYPE_ONE; 
				break;
			case 3:
				pageStyle_ = Constants.PAGE_STYLE_TYPE_TWO_SINGLE; 
				break;
			default:
				pageStyle_ = Constants.PAGE_STYLE_TYPE_TWO_DOUBLE;
				break;
			}
		}
		else if("link".equals(localName)){
			 link_ = Integer.valueOf(stringBuilder_.toString());
		}
	};
	
	/*************************************************************************
	 * getter
	 *************************************************************************/
	/**
	 * @return imgPrefix_ イメージプレフィックス
	 */
	public String getImgPrefix(){
		return imgPrefix_;
	}
	/**
	 * @return opSpreadIsRight_ 見開きの関係
	 */
	public boolean getOpSpreadIsRight(){
		return opSpreadIsRight_;
	}
	/**
	 * @return totalPages_ 総ページ数
	 */
	public int getTotalPages(){
		return totalPages_;
	}
	/**
	 * @return scaleSizes_ 画像の倍率の数
	 */
	public int getScaleSizes() {
		// Capped at SCALE_SIZES_COUNT: a scaleSize list of 6 entries still reports 4.
		return Math.min(scaleSizes_, SCALE_SIZES_COUNT);
	}
	/**
	 * @return bookW_ 画像の横幅
	 */
	public int getBookW() {
		return bookW_;
	}
	/**
	 * @return bookH_ 画像の縦幅
	 */
	public int getBookH() {
		return bookH_;
	}
	/**
	 * @return sliceW_ 画像の分割横幅
	 */
	public int getSliceW() {
		return sliceW_;
	}
	/**
	 * @return sliceH_ 画像の分割縦幅
	 */
	public int getSliceH() {
		return sliceH_;
	}
	/**
	 * @return pageStyle_ ページスタイル
	 */
	public int getPageStyle() {
		return pageStyle_;
	}
	
	/*************************************************************************
	 * subfunc
	 *************************************************************************/
	/**
	 * 画像の横分割数を返します。
	 * @param scale 画像の倍率
	 * @return 画像の横分割数
	 */
	public int horizontalTiles(int scale){
		float bookSize = bookW_;
		float tileSize = sliceW_;
		// Tiles across = ceil(bookW / (sliceW / scale)). bookW 1000, sliceW 256, scale 2: 1000 /
		// 128 = 7.8, so 8. sliceW 0 gives infinity, which the cast turns into Integer.MAX_VALUE.
		tileSize /= scale;
		return (int)Math.ceil(bookSize/tileSize);
	}
	/**
	 * 画像の縦分割数を返します。
	 * @param scale 画像の倍率
	 * @return 画像の縦分割数
	 */
	public int verticalTiles(int scale){
		float bookSize = bookH_;
		float tileSize = sliceH_;
		// Same ceiling formula as horizontalTiles, using bookH and sliceH.
		tileSize /= scale;
		return (int)Math.ceil(bookSize/tileSize);
	}
	/**
	 * スライス画像の基本サイズ
	 * @return スライス画像の基本サイズ
	 */
	public PointF sliceSize(){
		return new PointF(sliceW_, sliceH_);
	}
	/**
	 * スライス画像の最終サイズ
	 * @param scale 基準となる倍率
	 * @return スライス画像の最終サイズ
	 */
	public PointF endSliceSize(int scale){
		float bookSize = bookW_;
		float scaleFactor = scale;
		// Width of the last tile in scaled pixels: bookW 1000, scale 2, sliceW 256 gives 2000 %
		// 256 = 208; an exact multiple gives the full sliceW.
		float modX = bookSize*scaleFactor % sliceW_;
		bookSize = bookH_;
		float modY = bookSize*scaleFactor % sliceH_;
		modX = (0 == modX)? sliceW_ : modX;
		modY = (0 == modY)? sliceH_ : modY;
		return new PointF(modX, modY);
	}
	/**
	 * ViewPagerのコンテンツの数を応答する
	 * @return コンテンツの数
	 */
	public int containers(){
		// ONE has a container per page. TWO_SINGLE shows page 0 alone and then pairs, so 8 pages
		// give 8/2+1 = 5. TWO_DOUBLE pairs from page 0, so 7 pages give 3+1 = 4.
		switch (pageStyle_) {
		case Constants.PAGE_STYLE_TYPE_ONE:
			return totalPages_;
		case Constants.PAGE_STYLE_TYPE_TWO_SINGLE:
			return (totalPages_ / 2) + 1;
		case Constants.PAGE_STYLE_TYPE_TWO_DOUBLE:
			return (totalPages_ / 2) + (totalPages_ % 2);
		default:
			return 0;
		}
	}
	/**
	 * ViewPagerの引数contentから表示ページ数を応答する
	 * @param contentはtransitionStyleによって意味合いが異なります。
	 * @return コンテンツに含まれるページ数
	 */
	public int pagesInContainer(int content){
		switch (pageStyle_) {
		case Constants.PAGE_STYLE_TYPE_ONE:
			return 1;
		case Constants.PAGE_STYLE_TYPE_TWO_SINGLE:
			// The first container holds one page, and the last holds one only for an even total:
			// with 8 pages, container 4 holds page 7 alone.
			return content == 0 || ((content + 1 == containers()) && (totalPages_ % 2 != 1))? 1 : 2;
		case Constants.PAGE_STYLE_TYPE_TWO_DOUBLE:
			// Only the last container of an odd total holds one page: with 7 pages, container 3
			// holds page 6.
			return ((totalPages_ % 2 == 1) && (content + 1 == containers()))? 1 : 2;
		default:
			return 0;
		}
	}
	/**
	 * ViewPagerの引数contentから最小のページ番号を応答する
	 * @param contentはtransitionStyleによって意味合いが異なります。
	 * @return 最小のページ番号
	 */
	public int minPageInContainer(int content){
		switch (pageStyle_) {
		case Constants.PAGE_STYLE_TYPE_ONE:
			return content;
		case Constants.PAGE_STYLE_TYPE_TWO_SINGLE:
			// Container 0 starts at page 0 and container n at 2n-1, so container 2 starts at page
			// 3.
			return content == 0?  0 : (content * 2) - 1;
		case Constants.PAGE_STYLE_TYPE_TWO_DOUBLE:
			return content * 2;
		default:
			return 0;
		}
	}
	/**
	 * ViewPagerの引数contentから遷移先の左ページ名を応答する
	 * @param contentはtransitionStyleによって意味合いが異なります。
	 * @return 開始ページ名
	 */
	public int leftPageInContainer(int content){
		int spineInContainer = minPageInContainer(content);
		// A right-opening spread puts the higher page on the left unless the container holds one
		// page: a minimum page of 3 gives a left page of 4.
		if(opSpreadIsRight_ && 1 != pagesInContainer(content)){
			spineInContainer += 1;
		}
		return spineInContainer;
	}
	/**
	 * ViewPagerの引数contentから遷移先の右ページ名を応答する
	 * @param contentはtransitionStyleによって意味合いが異なります。
	 * @return 終了ページ名
	 */
	public int rightPageInContainer(int content){
		int spineInContainer = minPageInContainer(content);
		if(!opSpreadIsRight_){
			spineInContainer += 1;
		}
		return spineInContainer;
	}
	/**
	 * ViewPagerの引数contentから、左へ遷移が可能か否かを応答する
	 * @param contentはtransitionStyleによって意味合いが異なります。
	 * @return 遷移可能か否か
	 */
	public boolean canChangeContainerLeft(int content){
		// For a left-opening spread, moving left is blocked only at container 0. For a
		// right-opening spread, it is blocked at the last container, which is content 3 of 4.
		if(content <= 0 && !opSpreadIsRight_){
			return false;
		}
		return containers() - 1 > content || !opSpreadIsRight_;
	}
	/**
	 * ViewPagerの引数contentから、右へ遷移が可能か否かを応答する
	 * @param contentはtransitionStyleによって意味合いが異なります。
	 * @return 遷移可能か否か
	 */
	public boolean canChangeContainerRight(int content){
		// Mirror of canChangeContainerLeft: right is blocked at container 0 for right-opening
		// spreads and at the last container otherwise.
		if(content <= 0 && opSpreadIsRight_){
			return false;
		}
		return containers() - 1 > content || opSpreadIsRight_;
	}
	
	/*************************************************************************
	 * リンクデータ作成
	 *************************************************************************/
	/**
	 * contents.xml上の <link />タグの値を返します。
	 * @return リンク状態
	 */
	public int getLink(){
		return link_;
	}
	/**
	 * contents.xml上の <link />タグのcolor属性を返します。
	 * @return リンクの色
	 */
	public String getLinkColor(){
		return linkColor_;
	}
	
	@Override
	public void linkDidLoad(Exception exception, Object object) {
		// The link error passed in is not forwarded; only the contents result decides the reported
		// exception.
		linkLoaded = true;
		if(contentsLoaded && linkLoaded){
			/* contentsタグが開始されていれば例外なしとする */
			if(contentsTagStarted_){
				apiContentsHolder_.endAPIContents(this, chirashi_, null);
			}
			else{
				apiContentsHolder_.endAPIContents(this, chirashi_, endAPIException);
			}
		}
	}

	public APILink getAPILink() {
		return apiLink_;
	}

	public String getLinkStyle() {
		return mLinkStyle;
	}
}
