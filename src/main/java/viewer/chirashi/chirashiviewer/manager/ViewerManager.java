/*
 * Loads a shop's flyer list from a detail XML URL, then fetches the contents of one flyer and
 * hands back a view for it. A Builder collects the URL, the shop id, an optional content id to
 * focus and three optional callbacks; build() returns an inner binder that reads those fields
 * directly. requestChirasiView starts the XML request, endListDetailXmlAPI turns its beans into
 * Chirashi objects and picks the flyer to load, and endAPIContents forwards the contents result
 * and wraps it in a ChirashiContainerView. The last load request is kept so that retryApiContents
 * can repeat it.
 */
package viewer.chirashi.chirashiviewer.manager;

import android.app.Activity;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import viewer.chirashi.chirashiviewer.api.APIContents;
import viewer.chirashi.chirashiviewer.api.APIShopDetailXML;
import viewer.chirashi.chirashiviewer.constants.Constants;
import viewer.chirashi.chirashiviewer.model.Chirashi;
import viewer.chirashi.chirashiviewer.model.ChirashiTableBean;
import viewer.chirashi.chirashiviewer.model.ShopTableBean;
import viewer.chirashi.chirashiviewer.util.ViewerLogger;
import viewer.chirashi.chirashiviewer.view.ChirashiContainerView;

public class ViewerManager {

    /**
     * Entry point: the URL is used later by requestChirasiView, and the shop id is passed on to
     * the XML request.
     */
    public static Builder newChirasiViewBuilder(String detailXmlUrl, String shopId) {
        return new Builder(detailXmlUrl, shopId);
    }

    /**
     * Receives the converted flyer list together with the raw beans, or an exception; on failure
     * the flyer list argument is null.
     */
    public interface ApiDetailXmlListener {
        void endListDetailXmlAPI(List<Chirashi> chirashiList, ArrayList<ChirashiTableBean> chirashiTableBeans, ArrayList<ShopTableBean> shopTableBeans, Exception e);
    }

    /**
     * Receives the contents result for one flyer; it is also called with nulls and an exception
     * when the flyer list is empty.
     */
    public interface ApiContentsListener {
        void endAPIContents(APIContents apiContents, Chirashi chirashi, Exception e);
    }

    public interface CreateChirashiViewListener {
        void onChirashiContentsViewCreated(ChirashiContainerView chirashiContainerView);
    }

    public static class Builder {
        private String mDetailXmlUrl;
        private String mShopId;
        /**
         * Content id of the flyer to open first; if unset or not found, the first flyer is loaded.
         */
        private String mContentsId;
        /**
         * Passed unchanged to the detail XML request.
         */
        private String mUpdates;
        private ApiDetailXmlListener mApiDetailXmlListener;
        private ApiContentsListener mApiContentsListener;
        private CreateChirashiViewListener mCreateChirasiViewListener;

        private Builder(String detailXmlUrl, String shopId) {
            mDetailXmlUrl = detailXmlUrl;
            mShopId = shopId;
        }

        public Builder setContentsId(String contentsId) {
            mContentsId = contentsId;
            return this;
        }

        public Builder setUpdates(String updates) {
            mUpdates = updates;
            return this;
        }

        public Builder setApiDetailXmlListener(ApiDetailXmlListener l) {
            mApiDetailXmlListener = l;
            return this;
        }

        public Builder setApiContentsListener(ApiContentsListener l) {
            mApiContentsListener = l;
            return this;
        }

        public Builder setCreateChirasiViewListener(CreateChirashiViewListener l) {
            mCreateChirasiViewListener = l;
            return this;
        }

        /**
         * Each call returns a new binder, but all binders from one Builder share its fields,
         * including the content id that the first successful list load clears.
         */
        public ChirashiDataBinder build() {
            return new ChirashiDataBinder();
        }

        /**
         * Acts as the listener for both API classes, so their results return here and are passed
         * on to the Builder's callbacks. mDoApiRunnable holds the last contents request for
         * retries, and mActivity holds the activity given to requestChirasiView, which later
         * contents requests and views reuse.
         */
        public class ChirashiDataBinder implements APIShopDetailXML.ViewerAPIShopDetailXmlListener, APIContents.APIContentsHolder {
            private Runnable mDoApiRunnable;
            private Activity mActivity;

            private ChirashiDataBinder() {
            }

            public void requestChirasiView(Activity activity) {
                mActivity = activity;
                // Because this binder is the listener, the results come back through
                // endListDetailXmlAPI; the search type selects the plain shop list XML.
                APIShopDetailXML shopDetailXML = new APIShopDetailXML(activity, this, Constants.SEARCH_TYPE_SHOP_LIST_XML, mShopId, mUpdates);

                try {
                    shopDetailXML.start(mDetailXmlUrl);
                } catch (MalformedURLException e) {
                    ViewerLogger.error(e);

                    if (mApiDetailXmlListener != null) {
                        mApiDetailXmlListener.endListDetailXmlAPI(null, null, null, e);
                    }
                }
            }

            @Override
            public void endListDetailXmlAPI(ArrayList<ChirashiTableBean> resultList, ArrayList<ShopTableBean> shopList, Exception exception) {
                // On failure the raw lists are passed on, but no flyer list is built and no
                // contents request starts.
                if (exception != null) {
                    if (mApiDetailXmlListener != null) {
                        mApiDetailXmlListener.endListDetailXmlAPI(null, resultList, shopList, exception);
                    }
                    return;
                }

                List<Chirashi> chirashiList = new ArrayList<>();

                // Each bean becomes one Chirashi in the same order, so the indices match the bean
                // list.
                for (ChirashiTableBean result : resultList) {
                    chirashiList.add(new Chirashi().convertChirashiTableBeanToChirashi(result));
                }

                if (mApiDetailXmlListener != null) {
                    mApiDetailXmlListener.endListDetailXmlAPI(chirashiList, resultList, shopList, exception);
                }

                // Defaults to the first flyer. For example, with content ids A, B and C and
                // mContentsId set to B, the loop stops at B and focusPosition becomes 1; with no
                // match it stays 0.
                int focusPosition = 0;
                if (mContentsId != null) {
                    for (Chirashi chirashi : chirashiList) {
                        if (mContentsId.equals(chirashi.contentId_)) {
                            focusPosition = chirashiList.indexOf(chirashi);
                            break;
                        }
                    }
                    // Clearing the id here means a later list load on this Builder does not jump
                    // to the same flyer again.
                    mContentsId = null;
                }

                doApiContents(chirashiList, focusPosition);
            }

            private void doApiContents(final List<Chirashi> chirashiList, final int chirashiPosition) {
                // An empty list has no flyer to load, so the contents listener gets an exception
                // instead, and no retry runnable is stored.
                if (chirashiList.size() == 0) {
                    if (mApiContentsListener != null) {
                        mApiContentsListener.endAPIContents(null, null, new Exception("リストが存在しません"));
                    }
                    return;
                }

                // Stored before the thread starts so that retryApiContents can rerun the same list
                // and position.
                mDoApiRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Chirashi chirashi = chirashiList.get(chirashiPosition);

                        doApiContents(chirashi);
                    }
                };

                // The contents request starts off the caller's thread.
                new Thread(mDoApiRunnable).start();
            }

            /**
             * Shared by the list path, changeChirashi and retries. An exception thrown by start is
             * reported to the contents listener with the APIContents object, while normal results
             * arrive through endAPIContents.
             */
            private void doApiContents(Chirashi chirashi) {
                APIContents apiContents = new APIContents(mActivity, this, chirashi);

                try {
                    apiContents.start();
                } catch (Exception e) {
                    if (mApiContentsListener != null) {
                        mApiContentsListener.endAPIContents(apiContents, chirashi, e);
                    }
                }
            }

            /**
             * Does nothing until a contents request has been made; after that it repeats the last
             * request on a new thread.
             */
            public void retryApiContents() {
                if (mDoApiRunnable != null) {
                    new Thread(mDoApiRunnable).start();
                }
            }

            /**
             * Unlike the list path, this runs the request on the caller's thread; the stored
             * runnable only serves retryApiContents.
             */
            public void changeChirashi(final Chirashi chirashi) {
                mDoApiRunnable = new Runnable() {
                    @Override
                    public void run() {
                        doApiContents(chirashi);
                    }
                };

                doApiContents(chirashi);
            }

            @Override
            public void endAPIContents(APIContents apiContents, Chirashi chirashi, Exception e) {
                // The contents listener is told first; then a new container view is built from the
                // same result for the view listener.
                if (mApiContentsListener != null) {
                    mApiContentsListener.endAPIContents(apiContents, chirashi, e);
                }

                if (mCreateChirasiViewListener != null) {
                    ChirashiContainerView containerView = new ChirashiContainerView(mActivity, apiContents, 0);
                    mCreateChirasiViewListener.onChirashiContentsViewCreated(containerView);
                }
            }
        }
    }
}
