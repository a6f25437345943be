package dravivik.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 画像用のキャッシュデータを保持するクラス<br>
 * 保持するデータ件数の上限は本クラス変数 MAX_NUMにより決定する、static {@link Map}である.<br>
 * 本クラスを利用する全てのクラスで共有される.<br>
 * 
 * <p>
 * 本クラスのキャッシュへのアクセスは{@link Integer#hashCode()}に依存する.<br>
 * </p>
 * 
 * */
public class ImageDataCache {
		
	/**
	 * キャッシュ保持件数上限.
	 */
	public static int MAX_NUM = 20;
	
	/** キャッシュデータ. */
	private static Map<Integer, ImageData> cache = new HashMap<Integer, ImageData>(MAX_NUM);

	/**
	 * キャッシュデータが存在するか否かを返却<br>
	 * 
	 * <p>
	 * キーに該当するエントリが存在しても、データがnullまたは0byteだった場合は<br>
	 * エントリを削除し、データ不在とみなす.<br>
	 * </p>
	 *
	 * @param key キー
	 * @return データ有無
	 * */
	public static boolean contain(Integer key){
		// Entries holding null or empty data are removed here, so checking can shrink the cache.
		if( ! cache.containsKey( key ) ) return false;
		if( cache.get( key ) == null || cache.get( key ).data == null || cache.get( key ).data.length == 0 ){
			cache.remove( key );
			return false;
		}
		return true;
	}
	
	/**
	 * データを返却する.<br>
	 * 
	 * <p>
	 * データが存在していない場合は、 {@link NullPointerException}が発生する.<br>
	 * アクセス前に{@link ImageDataCache#contain(Integer)}で存在有無を確認しておく必要がある.
	 * </p>
	 * 
	 * @param key キー
	 * @return キーに該当するデータを返却する
	 * */
	public static byte[] get(Integer key){
		
		// Reading clears the dust flag, so an entry read after being flagged survives the next
		// eviction.
		doSetDustFlag( key , false );
		// Throws NullPointerException when the key is absent.
		return cache.get( key ).data;
	}
	
	/**
	 * キーに該当するデータの削除対象フラグを設定する.
	 * @param key キー
	 * @param flag 削除対象の場合はtrue
	 */
	public static void doSetDustFlag(Integer key ,boolean flag){
		
		if(cache.containsKey(key))cache.get( key ).dustFlag = flag;
	}
	/**
	 * {@link ImageDataCache}にデータを登録する.<br>
	 * 同一キーのデータは上書きする.<br>
	 * 
	 * <p>
	 * 登録件数が許容件数{@link ImageDataCache#MAX_NUM}を超えたときは、削除対象フラグが立っているデータを削除する.<br>
	 * それでも超えている場合は{@link RuntimeException}を投げる.
	 * </p>
	 * 
	 * @param key キー
	 * @param data データ
	 * */
	public static void add( Integer key , byte [] data){
		// ImageData is an inner class, so an outer instance is needed to create it.
		ImageDataCache dataCache = new ImageDataCache();
		ImageData imgData = dataCache.new ImageData();
		imgData.data = data;
		imgData.dustFlag = false;
		
		cache.put(key, imgData);
		// Eviction runs after put and removes only flagged entries. With 21 entries and none
		// flagged, the exception is thrown and the new entry stays cached.
		if(cache.size()>MAX_NUM){
			List<Integer> dustKey = new ArrayList<Integer>();
			// 毎回クリーンするタイプのゴミ検出手法
			for(Map.Entry<Integer, ImageData> entry : cache.entrySet()){
				if(entry.getValue().dustFlag)dustKey.add( entry.getKey() );
			}
			for(Integer k : dustKey) cache.remove( k );
		}
		
		if(cache.size()>MAX_NUM){
			throw new RuntimeException("image data cache is too many. size="+cache.size());
		}
	}
	
	/**
	 * キャッシュを全てクリアする.
	 */
	public static void clearAll(){
		cache.clear();
	}
	
	class ImageData{
		
		/** 削除対象であればtrueになるフラグ. */
		private boolean dustFlag;
		
		/** 本体データ. */
		private byte[] data;
	}
}
