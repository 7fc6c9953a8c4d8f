/*
 * Puts added children into an inner container, inflated from resizable_layout, with a bottom and a
 * right drag handle; dragging a handle grows or shrinks this layout's height or width while the
 * container stays above its minimum. mIsPressed and the DOWN point are shared by both handles, so
 * one drag is tracked from DOWN to UP or CANCEL. getDimensions reports the container size as JSON,
 * and introduceControls walks the user through both handles before calling back a listener.
 */
package com.lorlevex.widget.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.lorlevex.widget.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ResizableLayout extends RelativeLayout implements View.OnTouchListener {

    /**
     * Keys of the JSON returned by getDimensions.
     */
    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";
    private boolean mIsPressed = false;
    private RelativeLayout mChildLayout;
    private View mDragBottom, mDragRight;
    /**
     * mDragX and mDragY hold the touch point at DOWN in the handle's coordinates; the minimums are
     * in pixels and apply to the inner container, not this layout.
     */
    private float mDragX, mDragY, mMinHeight, mMinWidth;

    public ResizableLayout(Context context) {
        super(context);
        init();
    }

    public ResizableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.resizable_layout, this);

        mChildLayout = (RelativeLayout)findViewById(R.id.resize_container);
        mDragBottom = findViewById(R.id.drag_bottom);
        mDragRight = findViewById(R.id.drag_right);

        mDragBottom.setOnTouchListener(this);
        mDragRight.setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Returns null if a put fails; both sizes are zero before the first layout.
     */
    public JSONObject getDimensions(){
        JSONObject sizeParams = new JSONObject();
        try {
            sizeParams.put(HEIGHT, mChildLayout.getHeight());
            sizeParams.put(WIDTH, mChildLayout.getWidth());
        } catch (JSONException e) {
            sizeParams = null;
        }
        return sizeParams;
    }

    public void addResizableView(View child){
        mChildLayout.addView(child);
    }

    /**
     * The right handle's width is used as padding on each side, so the handle must be laid out
     * already or it counts as zero. E.g. a minimum of 300 with a 20 px handle sets this layout's
     * height to 340.
     */
    public void setMinHeight(float minHeight) {
        mMinHeight = minHeight;

        int padding = mDragRight.getWidth();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = (int)mMinHeight + padding * 2;
        setLayoutParams(layoutParams);
    }

    public void setMinWidth(float minWidth) {
        mMinWidth = minWidth;

        int padding = mDragRight.getWidth();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = (int)mMinWidth + padding * 2;
        setLayoutParams(layoutParams);
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        boolean result = true;
        // getAction is not masked, so a second finger's pointer events fall to the default branch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN while a drag is active, such as on the other handle, returns false.
                if (!mIsPressed) {
                    mDragX = ev.getX();
                    mDragY = ev.getY();

                    mIsPressed = true;
                } else {
                    result = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                int id = view.getId();

                if (id == mDragBottom.getId()) {
                    // The offset from the DOWN point is added to the current size on each MOVE.
                    // E.g. DOWN at y 10 and MOVE at y 25 on a 400 px tall layout sets the height
                    // to 415.
                    int newHeight = (int) (getHeight() + (ev.getY() - mDragY));
                    int childHeight = (int) (mChildLayout.getHeight() + (ev.getY() - mDragY));
                    // The check uses the container's size but the new value goes to this layout; a
                    // move that would reach or pass the minimum leaves the size as it is.
                    if (childHeight > mMinHeight) {
                        layoutParams.height = newHeight;
                    }
                } else if (id == mDragRight.getId()) {
                    int newWidth = (int) (getWidth() + (ev.getX() - mDragX));
                    int childWidth =(int) (mChildLayout.getWidth() + (ev.getX() - mDragX));
                    if (childWidth > mMinWidth) {
                        layoutParams.width = newWidth;
                    }
                }

                // Set on every MOVE, even when nothing changed, which requests a new layout each
                // time.
                setLayoutParams(layoutParams);
                break;
            // A cancel ends the drag as an UP does, so the next DOWN is taken.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsPressed = false;
                break;
            default:
                result = true;
        }
        return result;
    }

    /**
     * Step one points at the right handle; its button advances to the bottom handle, and the
     * second click hides the showcase and calls the listener, which must not be null.
     */
    public void introduceControls(Activity activity, Button saveButton, final IntroductionFinishedListener listener) {
        final ShowcaseView showcaseView = new ShowcaseView.Builder(activity)
                .setContentTitle(R.string.intro_resize_title)
                .setContentText(R.string.intro_resize_right)
                .setTarget(new ViewTarget(mDragRight))
                .build();

        showcaseView.setButtonText(getResources().getString(R.string.next));
        // A copy of the save button's params, with its rules, so the button itself stays put.
        RelativeLayout.LayoutParams buttonParams = (LayoutParams) saveButton.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = new LayoutParams((MarginLayoutParams) buttonParams);
        // Rules are copied one index at a time, because the MarginLayoutParams constructor copies
        // only the size and margins.
        for (int verb = 0; verb < buttonParams.getRules().length; verb++) {
            layoutParams.addRule(verb, buttonParams.getRules()[verb]);
        }
        // Only the bottom margin is kept, tripled, so the showcase button sits above the save
        // button's place; e.g. 16 px becomes 48.
        layoutParams.setMargins(0, 0, 0, buttonParams.bottomMargin * 3);
        showcaseView.setButtonPosition(layoutParams);
        showcaseView.show();
        showcaseView.overrideButtonClick(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showcaseView.setButtonText(getResources().getString(R.string.got_it));
                showcaseView.setContentText(getResources().getString(R.string.intro_resize_down));
                // The same ShowcaseView is reused, and the next overrideButtonClick replaces the
                // first step's handler.
                showcaseView.setShowcase(new ViewTarget(mDragBottom), true);
                showcaseView.overrideButtonClick(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showcaseView.hide();
                        listener.OnIntroductionFinished();
                    }
                });
            }
        });
    }

    /**
     * Called once the user has clicked through both steps of introduceControls.
     */
    public interface IntroductionFinishedListener {
        public void OnIntroductionFinished();
    }
}
