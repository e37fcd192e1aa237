/*
 * Builds a reusable title bar from an inflated layout, exposes its child views as public fields,
 * and routes their taps to optional one-method listeners. getLayoutId names the layout, and
 * initViews looks up each child by id and registers this view as the click handler. Callers then
 * set text, visibility and listeners through the setters and setStyle. onClick first drops rapid
 * repeat taps, then dispatches by view id. A tap on the back container is replayed as a
 * back-button click, so both reach the same listener.
 */
package com.quavatro.tenon.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.ingkee.base.ui.view.CustomBaseViewRelative;
import com.quavatro.tenon.login.R;

import com.galleza.common.util.ViewClickUtils;

public class GlobalTitleBar extends CustomBaseViewRelative implements View.OnClickListener
{
    /**
     * Root of the bar, returned by getContainer so callers can change the whole bar, for example
     * its background.
     */
    public RelativeLayout titleBar;
    public ImageView backButton;
    public ImageView quitButton;
    public TextView cancelButton;
    public TextView titleText;
    public ImageView rbtnButton;
    public ImageView subButton;
    public TextView subTitleText;
    //返回按钮新Layout
    public FrameLayout backContainer;
    /**
     * Host for setSubView; every view added here is sized to fill it.
     */
    public FrameLayout subLayout;
    /**
     * Stays in whatever state the layout gives it until setDistanceText receives a non-empty
     * string.
     */
    public TextView distanceText;

    /**
     * Shown or removed from layout by setVisibleTitleBarView.
     */
    public View newTitleBarView;

    /**
     * Each listener stays null until its setter runs; onClick checks for null, so a tap with no
     * listener does nothing.
     */
    public SubTitleClickListener subTitleClickListener;
    public SubClickListener subClickListener;
    public RbtnClickListener rbtnClickListener;
    public BackClickListener backClickListener;
    public CancelClickListener cancelClickListener;
    public QuitClickListener quitClickListener;

    /**
     * The back listener fires for taps on both the back button and the back container.
     */
    public void setOnClick(BackClickListener click)
    {
        this.backClickListener = click;
    }
    public void setOnCancelClick(CancelClickListener click)
    {
        this.cancelClickListener = click;
    }

    public void setOnQuitClick(QuitClickListener click)
    {
        this.quitClickListener =click;
    }

    public void setOnSubClick(SubClickListener onClickListener)
    {
        this.subClickListener = onClickListener;
    }
    public void setOnRbtnClick(RbtnClickListener onClickListener)
    {
        this.rbtnClickListener = onClickListener;
    }
    public void setOnSubTitleClick(SubTitleClickListener onClickListener)
    {
        this.subTitleClickListener = onClickListener;
    }

    public GlobalTitleBar(Context context) {
        super(context);
    }

    public GlobalTitleBar(Context context, AttributeSet attrs) {
        super( context, attrs );
    }

    /**
     * Every id looked up here must exist in the layout from getLayoutId, because the following
     * setOnClickListener calls would throw NullPointerException on a missing view. titleText,
     * distanceText, subLayout and newTitleBarView get no click handler, so taps on them never
     * reach onClick.
     */
    @Override
    public void initViews() {
        titleBar = (RelativeLayout)findViewById(R.id.titlebar);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        quitButton = (ImageView) findViewById(R.id.quit);
        quitButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        subButton = (ImageView) findViewById( R.id.sub_btn );
        subButton.setOnClickListener( this );
        rbtnButton = (ImageView) findViewById( R.id.rbtn );
        rbtnButton.setOnClickListener( this );
        subTitleText = (TextView) findViewById(R.id.sub_title);
        subTitleText.setOnClickListener( this );
        distanceText = (TextView) findViewById(R.id.tv_below_title);

        backContainer = (FrameLayout)findViewById( R.id.back_container );
        // The container gives the back arrow a larger touch area; onClick forwards its taps to
        // backButton.
        backContainer.setOnClickListener(this);
        subLayout = (FrameLayout) findViewById( R.id.sub_layout );

        newTitleBarView = findViewById(R.id.new_title_bar_view);
    }

    public View getContainer() {
        return titleBar;
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_title_bar;
    }

    /**
     * Null or empty input is ignored and the previous title stays; to clear it, set the text
     * through getTitle().
     */
    public void setTitle( String title ) {
        if( !TextUtils.isEmpty( title ) )
        {
            titleText.setText( title );
        }
    }

    public TextView getTitle()
    {
        return this.titleText;
    }

    public TextView getRightSubTitle()
    {
        return this.subTitleText;
    }

    public ImageView getRbtn()
    {
        return this.rbtnButton;
    }

    public void setRbtnBg( int resId )
    {
        rbtnButton.setBackgroundResource( resId );
    }

    /**
     * Shows the subtitle only for a non-empty string; null or empty leaves both its text and its
     * visibility unchanged, so this never hides it.
     */
    public void setSubTitle( String str )
    {
        if( !TextUtils.isEmpty( str ) )
        {
            subTitleText.setVisibility( View.VISIBLE );
            subTitleText.setText( str );
        }
    }

    public void setSubTitleStyle(Context context, int resId) {
        subTitleText.setTextAppearance(context, resId);
    }

    public void setDistanceText(String str) {
        if (!TextUtils.isEmpty(str)) {
            distanceText.setVisibility(View.VISIBLE);
            distanceText.setText(str);
        }
    }

    /**
     * Each call adds another child on top of the earlier ones; nothing is removed first.
     */
    public void setSubView( View v )
    {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        subLayout.addView( v,  params );
    }

    /**
     * Only changes visibility: 2 reveals the subtitle, 4 reveals the quit and right buttons, 5
     * swaps the back button for cancel and shows the subtitle. Any other value changes nothing,
     * and views shown by an earlier call stay shown.
     */
    public void setStyle( int style )
    {
        if( style == 2  )
        {
            subTitleText.setVisibility( View.VISIBLE );
        }
        else if( style ==4  )
        {
            quitButton.setVisibility( View.VISIBLE );
            rbtnButton.setVisibility(View.VISIBLE);
        }

        else if(style == 5){
            cancelButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            subTitleText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // When the helper reports a fast repeat tap on this view, the tap is dropped before any
        // listener runs.
        if(ViewClickUtils.isFastClick(v)){
            return;
        }
        int id = v.getId();
        if( id == R.id.back )
        {
            if( backClickListener != null )
            {
                backClickListener.onClick2();
            }
        }
        else if (id == R.id.back_container){
            // performClick re-enters onClick with the back button as the view, so the back
            // listener runs after its own fast-click check.
            backButton.performClick();
        }
        else if (id == R.id.cancel) {
            if (cancelClickListener != null) cancelClickListener.onCancel();
        }
        else if(id == R.id.quit){
            if (quitClickListener != null) quitClickListener.onClick3();
        }
        else if( id == R.id.sub_btn )
        {
            if (subClickListener != null) subClickListener.onClick5();
        }
        else if( id == R.id.rbtn )
        {
            if (rbtnClickListener != null) rbtnClickListener.onClick4();
        }
        else if( id == R.id.sub_title )
        {
            if( subTitleClickListener != null )
            {
                subTitleClickListener.onClick6();
            }
        }
    }

    /**
     * Each interface has one method with a different name, so one object can implement several of
     * them without the methods clashing.
     */
    public interface BackClickListener {
        public void onClick2();
    }
    public interface CancelClickListener{
        public void onCancel();
    }
    public interface QuitClickListener {
        public void onClick3();
    }
    public interface RbtnClickListener {
        public void onClick4();
    }

    public interface SubClickListener {
        public void onClick5();
    }
    public interface SubTitleClickListener
    {
        public void onClick6();
    }

    /**
     * Only View.VISIBLE shows the view; INVISIBLE and every other value map to GONE, so the hidden
     * view takes no space.
     */
    public void setVisibleTitleBarView(int visible){
        if(visible == View.VISIBLE)
            newTitleBarView.setVisibility(View.VISIBLE);
        else
            newTitleBarView.setVisibility(View.GONE);
    }
}
