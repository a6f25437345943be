/*
 * Shows one or two flyer pages side by side in a pannable, zoomable container whose single Matrix
 * mMatrix is applied to the canvas in dispatchDraw, so the pages and the link rectangles drawn
 * over them share book coordinates. onSizeChanged sets the fit scale, the minimum scale and the
 * starting matrix. Touch input goes first to a GestureDetector (scroll, fling, double-tap zoom,
 * single-tap link check) and otherwise to pinch handling; each path edits mMatrix and then calls
 * chirashiInvalidate. Dragging past the padding limits notifies the swipe-for-end listener once
 * per gesture, gated by mChangeContainerFlg, and a Timer repaints every 1750 ms until cancelTimer
 * is called.
 */
package viewer.chirashi.chirashiviewer.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import viewer.chirashi.chirashiviewer.R;
import viewer.chirashi.chirashiviewer.api.APIContents;
import viewer.chirashi.chirashiviewer.api.APILink;
import viewer.chirashi.chirashiviewer.listener.chirashi.OnChirashiSingleTapListener;
import viewer.chirashi.chirashiviewer.listener.chirashi.OnChirashiSwipeForEndListener;
import viewer.chirashi.chirashiviewer.listener.chirashi.OnChirashiTileLoadListener;
import viewer.chirashi.chirashiviewer.util.DialogUtil;

public class ChirashiContainerView extends LinearLayout {
    /**
     * Reusable 9-element buffers for Matrix.getValues; each getter overwrites its buffer on every
     * call, so a read value must be copied before another getter runs.
     */
    private float[] mOrgValuesArray = new float[9];
    private float[] mMinValuesArray = new float[9];
    private float[] mMatrixValuesArray = new float[9];

    /**
     * mOrgMatrix holds the fit-to-screen scale, mMinMatrix the smallest pinch scale allowed, and
     * mMatrix the live transform drawn and edited by the gestures.
     */
    private Matrix mOrgMatrix;
    private Matrix mMinMatrix;
    private Matrix mMatrix;
    private ChirashiView mChirashiViewLeft, mChirashiViewRight;

    private APIContents mApiContents;
    private APILink mApiLink;
    private int mPageCount;

    private OnChirashiSwipeForEndListener mOnMoveChirashiListener;
    private OnChirashiSingleTapListener mOnChirashiSingleTapListener;

    /**
     * Created on the thread that constructs the view; RefreshTimerTask posts here so that redraws
     * leave the Timer thread.
     */
    Handler mHandler = new Handler();
    private Timer mTimer;
    /**
     * While true, the next clamp at a pan limit may call the swipe-for-end listener; it is set
     * false after one call and set true again on ACTION_UP and at the start of a fling.
     */
    private boolean mChangeContainerFlg = true;

    /**
     * How far, in pixels, the content may be dragged past a view edge: 55% of the display size,
     * e.g. 594 for a 1080-pixel-wide display.
     */
    public int mPaddingX, mPaddingY;
    private GestureDetector mGestureDetector;
    /**
     * True while a second pointer is down; pinch scaling in ACTION_MOVE runs only while it is set,
     * and isZooming reports it.
     */
    private boolean twoTap_;

    private Activity mActivity;
    private int mIndex;

    /**
     * Color strings are parsed with Integer.decode, which reads the "0x" prefix as hexadecimal;
     * the style codes "5" and "6" are compared with getLinkStyle() in dispatchDraw.
     */
    private static final String LINK_AREA_BORDER_COLOR = "0xFF0000";
    private static final float LINK_AREA_BORDER_WIDTH = 1;
    private static final int LINK_AREA_BORDER_ALPHA = 179;
    private static final String LINK_AREA_BACK_COLOR = "0xDC2E1A";
    private static final int LINK_AREA_BACK_ALPHA  = 60;
    private static final String LINK_STYLE_BOLD = "5";
    private static final String LINK_STYLE_TRANSPARENT = "6";
    private static final float LINK_BOLD_WIDTH = 5;

    /**
     * Leaves the content, pages, matrices, gestures and timer unset; only the three-argument
     * constructor prepares them.
     */
    public ChirashiContainerView( Context context ) {
        super( context );
    }

    /**
     * The context must be an Activity because of the cast. The left page is always added and the
     * right one only when the container has two pages; both are laid out bookW by bookH, so the
     * right page starts at x = bookW, the offset used for right-page links.
     */
    public ChirashiContainerView(Context context, APIContents apiContents, int index ) {
        super( context );
        mActivity = (Activity)context;

        mApiContents = apiContents;
        mApiLink = mApiContents.getAPILink();
        mIndex = index;

        setBackgroundColor( Color.DKGRAY );
        mPaddingX = (int)( mActivity.getWindowManager().getDefaultDisplay().getWidth() * 0.55 );
        mPaddingY = (int)( mActivity.getWindowManager().getDefaultDisplay().getHeight() * 0.55 );

        mChirashiViewLeft = new ChirashiView( getContext(), this, mApiContents, mApiContents.leftPageInContainer( index ), true );
        addView( mChirashiViewLeft, mApiContents.getBookW(), mApiContents.getBookH() );
        mPageCount = mApiContents.pagesInContainer( index );

        if ( 2 == mPageCount ) {
        mChirashiViewRight = new ChirashiView( getContext(), this, mApiContents, mApiContents.rightPageInContainer( index ), false );
        addView( mChirashiViewRight, mApiContents.getBookW(), mApiContents.getBookH() );
        }

        // The detector receives events only through ChirashiOnTouchListener, which skips it once a
        // pinch starts.
        mGestureDetector = new GestureDetector( getContext(), new ChirashiOnGestureListener() );
        setOnTouchListener( new ChirashiOnTouchListener() );
        mMinMatrix = new Matrix();
        mOrgMatrix = new Matrix();
        mMatrix = new Matrix();
        // Identity scale until onSizeChanged replaces it with the fit scale.
        mMatrix.setScale( 1, 1 );

        mTimer = new Timer();
        // Runs RefreshTimerTask at once and then every 1750 ms on the Timer's own thread until
        // cancelTimer stops it.
        mTimer.schedule( new RefreshTimerTask(), 0, 1750);

    }

    /**
     * Recomputes the padding from the current display size and installs a new detector and touch
     * listener, which drops any stored fling, drag or pinch state.
     */
    public void changePadding(){
        mPaddingX = (int)( mActivity.getWindowManager().getDefaultDisplay().getWidth() * 0.55 );
        mPaddingY = (int)( mActivity.getWindowManager().getDefaultDisplay().getHeight() * 0.55 );

        mGestureDetector = null;
        setOnClickListener( null );
        mGestureDetector = new GestureDetector( getContext(), new ChirashiOnGestureListener() );
        setOnTouchListener( new ChirashiOnTouchListener() );
    }
    @Override
    protected void onSizeChanged( int w, int h, int ow, int oh ) {
        final float scaleOrgX;
        final float scaleMinX;
        final float scaleMinY;

        // The branch follows the configured orientation, not a comparison of w and h.
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
            // オリエンテーションが縦固定の場合、高さにあわせて拡大縮小率を設定する
            scaleOrgX = (float)h / mApiContents.getBookH();
            scaleMinX = (float)w / ( mApiContents.getBookW() * mApiContents.pagesInContainer( mIndex ));
            scaleMinY = scaleMinX;
            if ( mApiContents.getOpSpreadIsRight() ) {
                // ＯＰは右開始の場合は、右にあわせる
                float bookWidth = mApiContents.getBookW() * mApiContents.pagesInContainer( mIndex );
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale( scaleOrgX, scaleOrgX );
                Matrix translateMatrix = new Matrix();
                // setConcat(scale, translate) applies the translation first, then the scale, so
                // the final x offset is w - bookWidth*scaleOrgX, which puts the content's right
                // edge on the view's right edge. Example: w 1080, h 1920, bookH 1000, bookW 800,
                // two pages: scaleOrgX 1.92, content 3072 wide, offset 1080 - 3072 = -1992.
                translateMatrix.postTranslate( (-bookWidth) + (w/scaleOrgX), 0 );
                mMatrix.setConcat( scaleMatrix, translateMatrix );
                mMinMatrix.set( mMatrix );
                // setScale replaces the whole matrix, so the min matrix ends up as a pure scale
                // with no translation.
                mMinMatrix.setScale( scaleMinX, scaleMinY );
                mOrgMatrix.set( mMatrix );
                chirashiInvalidate();
                return;
            }
        } else {
            // オリエンテーションが横固定の場合、幅にあわせて拡大縮小率を設定する
            // もし縮小した結果高さが長い場合は縮小を高さにあわせる
            scaleOrgX = (float)w / ( mApiContents.getBookW() * mApiContents.pagesInContainer( mIndex ));
            final float scaleOrgY = (float)h / mApiContents.getBookH();
            scaleMinX = Math.min( scaleOrgY, scaleOrgX );
            scaleMinY = scaleMinX;
        }
        // Pure scales put the content's top-left at the view's top-left.
        mMinMatrix.setScale( scaleMinX, scaleMinY );
        mOrgMatrix.setScale( scaleOrgX, scaleOrgX );
        mMatrix.setScale( scaleOrgX, scaleOrgX );
    }

    @Override
    public void dispatchDraw( Canvas canvas ) {
        // Any exception while drawing is logged and dropped so one frame's failure does not escape
        // the draw pass.
        try {
            // Concatenating before children draw makes the pages and the link rectangles move and
            // zoom together.
            canvas.concat( mMatrix );
            super.dispatchDraw( canvas );

            // link表示
            if ( mApiContents.getLink() == 1 ) {
                String linkColor = mApiContents.getLinkColor();
                // The fill uses the content's link color, or the default fill constant when none
                // is set. Masking and dividing picks out each byte, e.g. 0xDC2E1A gives r 220, g
                // 46, b 26.
                int colorInt = linkColor != null ? Integer.decode( linkColor ) : Integer.decode( LINK_AREA_BACK_COLOR );
                int r = ( colorInt & 0x00FF0000 ) / 0x00010000;
                int g = ( colorInt & 0x0000FF00 ) / 0x00000100;
                int b = ( colorInt & 0x000000FF );
                // Bold and transparent styles draw no fill; any other style fills at alpha 60 of
                // 255.
                int a = (LINK_STYLE_BOLD.equals( mApiContents.getLinkStyle() ) || LINK_STYLE_TRANSPARENT.equals( mApiContents.getLinkStyle() )) ? 0 : LINK_AREA_BACK_ALPHA;
                // The border shares the link color when one is set and otherwise uses its own
                // default constant.
                int b_colorInt = linkColor != null ? Integer.decode( linkColor ) : Integer.decode( LINK_AREA_BORDER_COLOR );
                int b_r = ( b_colorInt & 0x00FF0000 ) / 0x00010000;
                int b_g = ( b_colorInt & 0x0000FF00 ) / 0x00000100;
                int b_b = ( b_colorInt & 0x000000FF );
                int b_a;
                float b_width;
                // Bold draws a 5-unit border at alpha 179, transparent a 1-unit border at alpha 0
                // (invisible), and any other style a 1-unit border at alpha 179.
                if ( LINK_STYLE_BOLD.equals( mApiContents.getLinkStyle() ) ) {
                    b_a = LINK_AREA_BORDER_ALPHA;
                    b_width = LINK_BOLD_WIDTH;
                } else if ( LINK_STYLE_TRANSPARENT.equals( mApiContents.getLinkStyle() ) ) {
                    b_a = 0;
                    b_width = LINK_AREA_BORDER_WIDTH;
                } else {
                    b_a = LINK_AREA_BORDER_ALPHA;
                    b_width = LINK_AREA_BORDER_WIDTH;
                }
                if(mApiLink != null)
                {
                    // Left-page link rectangles are already in the left page's coordinates. Each
                    // map needs "x", "y", "w" and "h"; a missing key passes null to parseFloat,
                    // whose exception is caught per link, so a bad entry skips only itself.
                    List< HashMap< String, String > > list = mApiLink.getPageList_( mApiContents.leftPageInContainer( mIndex ));
                    if ( list != null ) {
                        for ( int index = 0; index < list.size(); index++ ) {
                            try {
                                HashMap< String, String > map = list.get( index );
                                float x = Float.parseFloat( map.get("x") );
                                float y = Float.parseFloat( map.get("y") );
                                float w = Float.parseFloat( map.get("w") );
                                float h = Float.parseFloat( map.get("h") );

                                float rx = x + w;
                                float by = y + h;
                                RectF rect = new RectF();
                                // The fill is inset half a unit on each side, while the border
                                // below is stroked on the full rectangle.
                                rect.set( x + 0.5f, y + 0.5f, rx - 0.5f, by - 0.5f );
                                Paint paint = new Paint();
                                paint.setColor( Color.argb( a, r, g, b ));
                                paint.setStyle( Paint.Style.FILL );
                                canvas.drawRect( rect, paint );//draw background color

                                RectF rect2 = new RectF();
                                rect2.set( x, y, rx, by );
                                Paint paint2 = new Paint();
                                paint2.setStrokeWidth( b_width );
                                paint2.setColor( Color.argb( b_a, b_r, b_g, b_b ));
                                paint2.setStyle( Paint.Style.STROKE );
                                canvas.drawRect( rect2, paint2 );
                            } catch ( NumberFormatException e ) {
                                Log.e( "Shufoo", "", e );
                            } catch ( NullPointerException e ) {
                                Log.e( "Shufoo", "", e );
                            }
                        }
                    }

                    if ( 2 == mPageCount ) {
                        List< HashMap< String, String > > listr = mApiLink.getPageList_( mApiContents.rightPageInContainer( mIndex ) );
                        //右側描写
                        if ( listr != null ) {
                            for ( int index = 0; index < listr.size(); index++ ) {
                                try {
                                    HashMap< String, String > map = listr.get( index );
                                    // The right page sits bookW to the right of the left one, so
                                    // its link x values are shifted by bookW.
                                    float x = mApiContents.getBookW() + Float.parseFloat( map.get("x") );
                                    float y = Float.parseFloat( map.get("y") );
                                    float w = Float.parseFloat( map.get("w") );
                                    float h = Float.parseFloat( map.get("h") );

                                    float rx = x + w;
                                    float by = y + h;
                                    RectF rect = new RectF();
                                    rect.set( x + 0.5f, y + 0.5f, rx - 0.5f, by - 0.5f );
                                    Paint paint = new Paint();
                                    paint.setColor( Color.argb( a, r, g, b ));
                                    paint.setStyle( Paint.Style.FILL );
                                    canvas.drawRect( rect, paint );//draw background color

                                    RectF rect2 = new RectF();
                                    rect2.set( x, y, rx, by );
                                    Paint paint2 = new Paint();
                                    paint2.setStrokeWidth( b_width );
                                    paint2.setColor( Color.argb( b_a, b_r, b_g, b_b ));
                                    paint2.setStyle( Paint.Style.STROKE );
                                    canvas.drawRect( rect2, paint2 );
                                } catch ( NumberFormatException e ) {
                                    Log.e( "Shufoo", "", e );
                                } catch ( NullPointerException e ) {
                                    Log.e( "Shufoo", "", e );
                                }
                            }
                        }
                    }
                }

            }
        } catch ( Exception e ) {
            Log.e( "Shufoo", "", e );
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so after this call the periodic repaint stops
     * for this container for good.
     */
    public void cancelTimer() {
        mTimer.cancel();
    }

    public void setOnChirashiSwipeForEndListener( OnChirashiSwipeForEndListener listener ) {
        mOnMoveChirashiListener = listener;
    }

    public void setOnChirashiSingleTapListener( OnChirashiSingleTapListener listener ) {
        mOnChirashiSingleTapListener = listener;
    }

    public void setOnChirashiTileLoadListener( OnChirashiTileLoadListener listener ) {
        // The right page view is null for single-page containers, hence the checks.
        if ( mChirashiViewLeft != null ) {
            mChirashiViewLeft.setOnChirashiTileLoadListener( listener );
        }

        if ( mChirashiViewRight != null ) {
            mChirashiViewRight.setOnChirashiTileLoadListener( listener );
        }
    }

    /**
     * Reads only MSCALE_X; every scale change in this class is uniform, so it also stands for the
     * y scale.
     */
    public float getScale() {
        mMatrix.getValues( mMatrixValuesArray );
        return mMatrixValuesArray[Matrix.MSCALE_X];
    }

    /**
     * Overridden to return the content's x translation in pixels from mMatrix rather than the
     * view's position; setNewPoint and showDialogOnLinkTap depend on this meaning, as they do on
     * getY.
     */
    @Override
    public float getX() {
        mMatrix.getValues( mMatrixValuesArray );
        return mMatrixValuesArray[Matrix.MTRANS_X];
    }

    @Override
    public float getY() {
        mMatrix.getValues( mMatrixValuesArray );
        return mMatrixValuesArray[Matrix.MTRANS_Y];
    }

    public float getMinScale() {
        mMinMatrix.getValues( mMinValuesArray );
        return mMinValuesArray[Matrix.MSCALE_X];
    }

    public float getOrgScale() {
        mOrgMatrix.getValues( mOrgValuesArray );
        return mOrgValuesArray[Matrix.MSCALE_X];
    }

    public float getMaxScale() {
        // Each scale size allows one doubling, e.g. org 1.2 with getScaleSizes() 2 gives a maximum
        // of 4.8.
        return getOrgScale() * (float)Math.pow( 2, mApiContents.getScaleSizes() );
    }

    /**
     * Distance between pointers 0 and 1; callers check for at least two pointers first.
     */
    public float getLength( MotionEvent event ) {
        float x = event.getX( 1 ) - event.getX( 0 );
        float y = event.getY( 1 ) - event.getY( 0 );

        return (float)Math.sqrt( x * x + y * y );
    }

    private PointF getMiddle( MotionEvent event ) {
        PointF pointF = new PointF( event.getX( 0 ) + event.getX( 1 ),
            event.getY( 0 ) + event.getY( 1 ));
        return new PointF( pointF.x / 2, pointF.y / 2 );
    }

    public boolean isZooming() {
        return twoTap_;
    }

    public int getLayoutWidth() {
        return getWidth();
    }

    public int getLayoutHeight() {
        return getHeight();
    }

    private void chirashiInvalidate() {
        invalidate(); //onDraw呼び出し
        // After redrawing, each page view is asked to update its tile visibility for the current
        // matrix.
        mChirashiViewLeft.setTilesVisibility();
        if ( mChirashiViewRight != null ) {
            mChirashiViewRight.setTilesVisibility();
        }
    }

    // リンクタップ時の処理
    private boolean showDialogOnLinkTap( MotionEvent e, List< HashMap< String, String > > links, int offsetX ) {
       // Maps each link rectangle to screen pixels as translation + scale * book coordinate and
       // returns true at the first one containing the tap. Example: getX() -100, scale 2, x 60, w
       // 40 gives a screen span of 20 to 100. offsetX is bookW for right-page links. A null list,
       // or no hit, returns false.
       float tx = e.getX();
       float ty = e.getY();
      //タップ座標のリンクチェック
      if ( links != null ) {
          for ( int index = 0; index < links.size(); index++ ) {
              try {
                  HashMap< String, String > map = links.get( index );
                  float x = offsetX + Float.parseFloat( map.get("x") );
                  float y = Float.parseFloat( map.get("y") );
                  float w = Float.parseFloat( map.get("w") );
                  float h = Float.parseFloat( map.get("h") );
                  // A missing "adress" key leaves null, and the startsWith below then throws,
                  // which is caught so that link is skipped and the loop goes on.
                  final String adress = map.get("adress");

                  float dleft = getX() + ( getScale() * x );
                  float dright = getX() + (( x + w ) * getScale() );
                  float dtop = getY() + ( getScale() * y );
                  float dbottom = getY() + (( y + h ) * getScale() );
                  if ( tx >= dleft && tx <= dright && ty >= dtop && ty <= dbottom ) { //リンクがタップされた

                      String message;
                      // For "tel" addresses the first four characters are dropped from the shown
                      // text, so a "tel:" prefix is not displayed; the full address is still what
                      // gets opened.
                      if ( adress.startsWith("tel")) {
                          //電話
                          message = getResources().getString( R.string.lib_v_message_id_q_004_a_02 ) + adress.substring( 4 );
                       } else {
                          //メール＆HTTPリンク
                          //ユーザー確認
                          message = getResources().getString( R.string.lib_v_message_web_access ) + adress;
                      }
                      // Only the listener passed after the yes label opens the address, through an
                      // ACTION_VIEW intent with FLAG_ACTIVITY_NEW_TASK; the no button has no
                      // listener.
                      DialogUtil.showAlert(
                          mActivity, "",
                          message,
                          getResources().getString( R.string.lib_v_dialog_button_no ), null,
                          getResources().getString( R.string.lib_v_dialog_button_yes ),
                          new DialogInterface.OnClickListener() {

                          public void onClick( DialogInterface dialog, int which ) {
                              Uri uri = Uri.parse( adress );
                              Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                              intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                              mActivity.startActivity( intent );
                          }
                      }, null, true);

                      return true;
                  }
              }
              catch( NumberFormatException e1){
                  Log.e( "Shufoo", "", e1 );
              } catch ( NullPointerException e1 ) {
                  Log.e( "Shufoo", "", e1 );
              }
          }
      }
      return false;
    }

    /**
     * run() executes on the Timer thread, so the redraw is posted to mHandler to run on the view's
     * thread.
     */
    private class RefreshTimerTask extends TimerTask {
        public void run() {
            mHandler.post( new Runnable() {
                public void run() {
                    chirashiInvalidate();
                }
            });
        }
    }

    /**
     * Handles scrolling, fling inertia, stepped double-tap zoom and single-tap link checks;
     * mPointF, the last finger point, is shared by onScroll, the fling steps and setNewPoint.
     */
    private class ChirashiOnGestureListener implements GestureDetector.OnGestureListener,
                GestureDetector.OnDoubleTapListener, Animation.AnimationListener {
        private static final float DECELERATE_ADAPT = 0.9f;
        private static final int VELOCITY_ADAPT = 100;
        private static final int INIT_MOVE_X = -1;
        private static final int INIT_MOVE_Y = -1;
        /**
         * Per-step fling movement in pixels, with -1 meaning idle; volatile because the fling
         * thread reads it while handler-posted steps write it.
         */
        private volatile float mMoveX = INIT_MOVE_X, mMoveY = INIT_MOVE_Y;
        private PointF mPointF = new PointF();
        private Matrix mScaleMatrix = new Matrix();
        /**
         * Shadows the outer mHandler and is bound to the thread that creates this listener.
         */
        private Handler mHandler = new Handler();
        /**
         * Milliseconds to wait after the zoom animation before the final matrix is committed.
         */
        private int mDelay;

        public boolean onDown( MotionEvent e ) {
            // Each new touch resets the drag origin and the fling state.
            mPointF.set( e.getX(), e.getY() );
            mMoveX = mMoveY = INIT_MOVE_X;
            return false;
        }

        public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
            // Both steps are 0 only after a top or bottom end listener stopped movement, and then
            // no fling starts.
            if ( mMoveX == 0 && mMoveY == 0 ) {
                return true;
            }

            // Velocity is scaled to a per-step move, e.g. 3000 px/s gives 30 px; with 0.9 decay
            // every 16 ms it drops to 1 px or less after about 33 steps, roughly half a second.
            mMoveX = velocityX / VELOCITY_ADAPT;
            mMoveY = velocityY / VELOCITY_ADAPT;

            new Thread( new Runnable() {
                public void run() {
                    while ( Math.abs( mMoveX ) > 1 || Math.abs( mMoveY ) > 1 ) {
                        mHandler.post( new Runnable() {
                            public void run() {
                                // Each step is applied relative to mPointF, which setNewPoint
                                // advances, so the content moves by exactly the step unless a
                                // limit clamps it.
                                setNewPoint( mMoveX + mPointF.x, mMoveY + mPointF.y );
                                mMoveX = mMoveX * DECELERATE_ADAPT;
                                mMoveY = mMoveY * DECELERATE_ADAPT;
                            }
                        });
                        try {
                            Thread.sleep( 16 );
                        } catch ( InterruptedException error ) {
                            error.printStackTrace();
                        }
                    }
                    mMoveX = mMoveY = INIT_MOVE_X;
                }
            }).start();

            // Arms the end callback so the fling can report reaching an edge.
            mChangeContainerFlg = true;
            return true;
        }

        public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {
            // Uses the absolute finger position; setNewPoint takes the delta from mPointF.
            setNewPoint( e2.getX(), e2.getY() );
            return true;
        }

        private void setNewPoint( float x, float y ) {
            // Clamps the delta so the content's left edge stays at most mPaddingX right of the
            // view's left edge and its right edge at most mPaddingX left of the view's right edge,
            // with the same rule vertically. Example: width 1080, padding 594, content 3072 wide
            // gives a minimum x translation of 1080 - 3072 - 594 = -2586. On the first clamp while
            // armed, the end listener is told; a false answer reverses the fling step and halves
            // it to bounce.
            float dx = x - mPointF.x;
            float dy = y - mPointF.y;

            if ( getX() + dx > mPaddingX && dx > 0 ) {
                dx = mPaddingX - getX();
            	if ( mChangeContainerFlg ) {
            		mChangeContainerFlg = false;
            		if ( mOnMoveChirashiListener != null ) {
            			if ( mOnMoveChirashiListener.onChirashiLeftEndArrived() ) {
            			}
            			else {
            			    mMoveX = mMoveX * -1;
            			    mMoveX = mMoveX / 2;
            			    mMoveY = mMoveY / 2;
            			}
            		}
            	}
            }
            if (getX() + dx < getLayoutWidth()
            		- (mApiContents.getBookW() * mPageCount * getScale()) - mPaddingX
            		&& dx < 0) {
                   dx = getLayoutWidth() -
                           (mApiContents.getBookW() * mPageCount * getScale())
                           - mPaddingX - getX();
             	if ( mChangeContainerFlg ) {
            		mChangeContainerFlg = false;
            		if ( mOnMoveChirashiListener != null ) {
            			if ( mOnMoveChirashiListener.onChirashiRightEndArrived() ) {
            			}
            			else {
            			    mMoveX = mMoveX * -1;
            			    mMoveX = mMoveX / 2;
            			    mMoveY = mMoveY / 2;
            			}
            		}
            	}
            }

            if ( getY() + dy > mPaddingY && dy > 0 ) {
                dy = mPaddingY - getY();
             	if ( mChangeContainerFlg ) {
            		mChangeContainerFlg = false;
                    if ( mOnMoveChirashiListener != null ) {
                        // Only the vertical limits stop the fling outright when the listener
                        // returns true.
                        if ( mOnMoveChirashiListener.onChirashiTopEndArrived() ) {
                            //ここだけmMoveX,mMoveY = 0.0f;
                            mMoveX = mMoveY = 0;
                        }
                        else {
                            mMoveY = mMoveY * -1;
                            mMoveX = mMoveX / 2;
                            mMoveY = mMoveY / 2;
                        }
                    }
            	}
            }
            if ( getY() + dy < getLayoutHeight()
            		- (mApiContents.getBookH() * getScale()) - mPaddingY
            		&& dy < 0) {
                dy = getLayoutHeight() -
                	(mApiContents.getBookH() * getScale()) - mPaddingY - getY();
            	if ( mChangeContainerFlg ) {
            		mChangeContainerFlg = false;
                    if ( mOnMoveChirashiListener != null ) {
                        if ( mOnMoveChirashiListener.onChirashiBottomEndArrived() ) {
                            mMoveX = mMoveY = 0;
                        }
                        else {
                            mMoveY = mMoveY * -1;
                            mMoveX = mMoveX / 2;
                            mMoveY = mMoveY / 2;
                        }
                    }
            	}
            }
            //座標にあわせて描写位置を移動
            mMatrix.postTranslate( dx, dy );

            // Stores the raw point, not the clamped one, so the next delta is measured from the
            // finger.
            mPointF.set( x, y );
            chirashiInvalidate();

        }


        public boolean onDoubleTap( MotionEvent e ) {
            // Steps the zoom: below org scale back to org, below 1.8 times org to 2 times (if at
            // least two scale sizes), below 3.8 times to 4 times (if at least three), else back to
            // org. Example: org 1.2, current 2.4 and three scale sizes give a target of 4.8, a
            // factor of 2.
            float currentScale = getScale();
            float orgScale = getOrgScale();
            mDelay = 20;

            if ( currentScale < orgScale ) { //チラシ引き目のときは原寸大まで
        	  //nop
            }
            else if ( currentScale / orgScale < 1.8 && mApiContents.getScaleSizes() > 1 ) {
                orgScale = orgScale * 2;
            }
            else if ( currentScale / orgScale < 3.8 && mApiContents.getScaleSizes() > 2 ) {
                orgScale = orgScale * 4;
            }
            else {
            	mDelay = 15;
            }

            // On API 14 and later the commit delay is halved, to 10 or 7 ms.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
            	mDelay = mDelay / 2;
            }
            float scale = orgScale / currentScale;
            // The view animation and mScaleMatrix use the same factor and pivot, so the committed
            // matrix matches the animation's last frame.
            ScaleAnimation animation = new ScaleAnimation(
                1, scale, 1, scale, e.getX(), e.getY());

            animation.setDuration( 300 );
            animation.setInterpolator( new LinearInterpolator());
            animation.setAnimationListener( this );
            mScaleMatrix.set( mMatrix );
            mScaleMatrix.postScale( scale, scale, e.getX(), e.getY() );
            startAnimation( animation );
            return true;
        }

        @Override
        public void onAnimationEnd( Animation animation ) {
            //アニメーションの最中は実際のMatrixを書き換えない
            Runnable runnable = new Runnable() {
                public void run() {
                    // Runs mDelay ms after the animation ends; the target matrix replaces the live
                    // one only now.
                    mMatrix.set( mScaleMatrix );
                    chirashiInvalidate();
                }
            };
            mHandler.postDelayed( runnable, mDelay );
        }

        @Override
        public void onAnimationRepeat( Animation animation ) { }
        @Override
        public void onAnimationStart( Animation animation ) { }

        public void onShowPress( MotionEvent e ) { }
        public boolean onSingleTapUp( MotionEvent e ) { return false; }
        /**
         * Checks left-page links with offset 0, then right-page links with offset bookW; if no
         * link is hit, the single-tap listener is notified. It always reports the tap as handled.
         */
        public boolean onSingleTapConfirmed( MotionEvent e ) {
            //リンク表示が有効か判定
            if ( mApiContents.getLink() == 1 && mApiLink != null ) {
                // 左ページにおけるタップ座標のリンクチェック
                List< HashMap< String, String > > listl = mApiLink.getPageList_( mApiContents.leftPageInContainer( mIndex ) );
                if (showDialogOnLinkTap(e, listl, 0)) return true;                  // 左ページのリンクチェック

                if ( mPageCount == 2 ) {
					// 右ページにおけるタップ座標のリンクチェック
					List<HashMap<String, String>> listr = mApiLink.getPageList_(mApiContents.rightPageInContainer(mIndex));
					if (showDialogOnLinkTap(e, listr, mApiContents.getBookW())) return true; //右ページのリンクチェック
				}
            }
            if ( mOnChirashiSingleTapListener != null ) {
                mOnChirashiSingleTapListener.onChirashiSingleTapped();
            }
            return true;
        }
        public void onLongPress( MotionEvent e ) { }
        public boolean onDoubleTapEvent( MotionEvent e ) { return false; }
    }

    /**
     * Sends events to the gesture detector until a second finger goes down; touching_ then stays
     * true until ACTION_UP, so the detector sees nothing more from that gesture.
     */
    private class ChirashiOnTouchListener implements View.OnTouchListener {
        float lastLength_;
        PointF middle_;
        boolean touching_;
        public boolean onTouch( View view, MotionEvent event ) {
            if ( !touching_ && mGestureDetector.onTouchEvent( event )) {
                return true;
            }
            // getAction() is not masked, so ACTION_POINTER_2_DOWN and ACTION_POINTER_2_UP match
            // only pointer index 1 going down or up.
            switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                touching_ = false;
                twoTap_ = false;
                // Re-arms the end callback for the next gesture.
                mChangeContainerFlg = true;
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
            	twoTap_ = true;
                touching_ = true;
            	if ( event.getPointerCount() < 2 ) {
                    return false;
                }
                lastLength_ = getLength( event );
                middle_ = getMiddle( event );
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
                twoTap_ = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if ( ! twoTap_ ) {
                    return false;
                }
                if ( event.getPointerCount() < 2 ) {
                    return false;
                }
                float length = getLength( event );
                // The ratio is relative to the last applied spread, e.g. 300 px after 250 px gives
                // 1.2. If the result falls outside the min to max range, the step is skipped and
                // lastLength_ stays, so the next ratio is measured from the last accepted spread.
                float zoom = length / lastLength_;
                if (( getScale() * zoom ) < getMinScale()
                    || ( getScale() * zoom ) > getMaxScale() ) {
                    break;
                }
                // The pivot is the midpoint from the previous event; it is updated afterwards.
                mMatrix.postScale( zoom, zoom, middle_.x, middle_.y );
                mMatrix.getValues( mMatrixValuesArray );
                lastLength_ = length;
                middle_ = getMiddle( event );

                chirashiInvalidate();

                break;
            default:
                // Other actions are reported as unhandled.
                return false;
            }
            return true;
        }
    }
}
