/*
 * ChirashiViewerItem gathers shop and content ids, URLs, colours, tracking strings and three
 * listener callbacks for one viewer session. It is created only through newInstance, which returns
 * an inner Builder bound to a new item. Each builder method writes directly into that item's
 * fields, and build hands back the same object rather than a copy. Fields the builder never sets
 * stay null, 0 or false. After construction the only change that can be made outside the builder
 * is clearContentId.
 */
package viewer.chirashi.chirashiviewer.model;

import java.io.Serializable;

import viewer.chirashi.chirashiviewer.listener.OnConnectListener;
import viewer.chirashi.chirashiviewer.listener.OnFavoriteButtonClickListener;
import viewer.chirashi.chirashiviewer.listener.chirashi.OnChirashiViewerEventListener;

public class ChirashiViewerItem implements Serializable {

    private String mShopId;
    private String mContentId;
    private String mUpdates;
    private String mShopDetailXmlUrl;
    /**
     * Colours are plain ints that default to 0 when they are never given to the builder.
     */
    private int mBaseColor;
    private int mSubColor;
    private String mSuId;
    private String mMd5Id;
    private String mLogUrl;
    private String mCooperationId;
    private boolean mIsAbbreviatedBrandName;
    /**
     * Listeners are held by reference and returned to callers unchanged.
     */
    private OnFavoriteButtonClickListener mOnFavoriteButtonClickListener;
    private String mUserAgent;
    private OnConnectListener mOnShopDetailConnectListener;
    private OnChirashiViewerEventListener mOnChirashiViewerEventListener;

    /**
     * The private constructor means the only way to get an instance is through newInstance and its
     * Builder.
     */
    private ChirashiViewerItem() {}

    /**
     * The qualified `outer.new Builder()` ties the builder to this particular new item, so all
     * builder calls fill in that item.
     */
    public static Builder newInstance() {
        return (new ChirashiViewerItem()).new Builder();
    }

    public String getShopId() {
        return mShopId;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getUpdates() {
        return mUpdates;
    }

    public String getShopDetailXmlUrl() {
        return mShopDetailXmlUrl;
    }

    public int getBaseColor() {
        return mBaseColor;
    }

    public int getSubColor() {
        return mSubColor;
    }

    public String getSuId() {
        return mSuId;
    }

    public String getMd5Id() {
        return mMd5Id;
    }

    public String getLogUrl() {
        return mLogUrl;
    }

    public String getCooperationId() {
        return mCooperationId;
    }

    public boolean isAbbreviatedBrandName() {
        return mIsAbbreviatedBrandName;
    }

    public OnFavoriteButtonClickListener getOnFavoriteButtonClickListener() {
        return mOnFavoriteButtonClickListener;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public OnConnectListener getOnShopDetailConnectListener() {
        return mOnShopDetailConnectListener;
    }

    public OnChirashiViewerEventListener getOnChirashiViewerEventListener() {
        return mOnChirashiViewerEventListener;
    }

    /**
     * After this call getContentId returns null. Nothing else in the class resets a field after
     * the item has been built.
     */
    public void clearContentId() {
        mContentId = null;
    }

    /**
     * Builder is a non-static inner class, so its methods write into the enclosing item. Each one
     * returns the builder for chaining. No field is required, and when a setter is called twice
     * the last call wins.
     */
    public class Builder {
        public Builder shopId(String shopId) {
            mShopId = shopId;
            return this;
        }

        public Builder contentId(String contentId) {
            mContentId = contentId;
            return this;
        }

        public Builder updates(String updates) {
            mUpdates = updates;
            return this;
        }

        public Builder shopDetailXmlUrl(String shopDetailXmlUrl) {
            mShopDetailXmlUrl = shopDetailXmlUrl;
            return this;
        }

        public Builder baseColor(int baseColor) {
            mBaseColor = baseColor;
            return this;
        }

        public Builder subColor(int subColor) {
            mSubColor = subColor;
            return this;
        }

        public Builder suId(String suId) {
            mSuId = suId;
            return this;
        }

        public Builder md5Id(String md5Id) {
            mMd5Id = md5Id;
            return this;
        }

        public Builder logUrl(String logUrl) {
            mLogUrl = logUrl;
            return this;
        }


        public Builder cooperationId(String cooperationId) {
            mCooperationId = cooperationId;
            return this;
        }

        public Builder isAbbreviatedBrandName(boolean isAbbreviatedBrandName) {
            mIsAbbreviatedBrandName = isAbbreviatedBrandName;
            return this;
        }

        public Builder onFavoriteButtonClickListener(OnFavoriteButtonClickListener onFavoriteButtonClickListener) {
            mOnFavoriteButtonClickListener = onFavoriteButtonClickListener;
            return this;
        }

        public Builder userAgent(String userAgent) {
            mUserAgent = userAgent;
            return this;
        }

        public Builder onShopDetailConnectListener(OnConnectListener onConnectListener) {
            mOnShopDetailConnectListener = onConnectListener;
            return this;
        }

        /**
         * Despite its name, this method sets the field that getOnChirashiViewerEventListener
         * returns.
         */
        public Builder onChirashiChangedListener(OnChirashiViewerEventListener onChirashiViewerEventListener) {
            mOnChirashiViewerEventListener = onChirashiViewerEventListener;
            return this;
        }

        /**
         * No validation or copy happens here. For example, after
         * newInstance().shopId("a").build(), calling shopId("b") on the same builder makes the
         * built item's getShopId return "b".
         */
        public ChirashiViewerItem build() {
            return ChirashiViewerItem.this;
        }
    }
}
