/*
 * Wraps a ListView, expected as this layout's second child, under a header that pull-to-refresh
 * reveals. The header is inserted first and then hidden on the first changed layout by a top
 * margin of minus its height. While the list is at its top, touches move the margin by half the
 * drag, and the status moves from PULL_TO_REFRESH to RELEASE_TO_REFRESH once the header is fully
 * shown. Release starts RefreshingTask or hideHeadViewTask, which step the shared margin on a
 * worker thread and apply it on the UI thread. finishRefreshing hides the header again.
 */
package com.example.tdrjsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.tdrjsdk.R;

@SuppressLint("NewApi") 
public class RefreshListView extends LinearLayout implements View.OnTouchListener {  
  
    public static final int PULL_TO_REFRESH = 1;
    public static final int RELEASE_TO_REFRESH = 2;
    public static final int REFRESHING = 3;
    public static final int FINISH = 4;
  
    /**
     * CurrentStatus is shared with the tasks. lastStatus holds the status last shown by a drag, so
     * updateHeadView redraws only on a change.
     */
    int CurrentStatus = FINISH;  
    int lastStatus = FINISH;  
    float yDown;
    float yUp;
    float yMove;
    private int touchSlop;
    boolean isableToRefresh;
    /**
     * Holds minus the header's height, the top margin that hides it fully; a 150-pixel header
     * gives -150.
     */
    int headViewHeight;
    /**
     * Pixels added to the top margin on each 10 ms step of both tasks; negative values move the
     * header up.
     */
    public int SCROLL_SPEED = -20;
  
    private PullToRefreshListener mListener;  
  
    View headView;                  
    TextView mTitle;  
    ImageView mImageView;  
    ProgressBar mProgressbar;  
    ListView mListView;  
  
    boolean isOnce; 
  
    public LinearLayout.LayoutParams headViewParams;  
  
    public RefreshListView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        initViews(context);  
    }  
  
    public void initViews(Context context) {  

		View headView = LayoutInflater.from(context).inflate(R.layout.head_view, null);
		this.headView = headView;
		mProgressbar = (ProgressBar) headView.findViewById(R.id.progress);
		mImageView = (ImageView) headView.findViewById(R.id.image);
		mTitle = (TextView) headView.findViewById(R.id.title);

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
		// Index 0 puts the header above the children declared in the layout, which is why the list
		// is then found at index 1.
		addView(headView, 0);
    }  
  
    @Override  
    protected void onLayout(boolean changed, int l, int t, int r, int b) {  
        super.onLayout(changed, l, t, r, b);  
        // The header's height is only known after layout, so setup waits for the first changed
        // layout and then runs once.
        if (changed && !isOnce) {  
            headViewHeight = -headView.getHeight();  
            Log.e("info",""+headViewHeight);
            headViewParams = (LinearLayout.LayoutParams) headView.getLayoutParams();  
            headViewParams.topMargin = headViewHeight;  
            // Needs a ListView as the second child; anything else there fails the cast.
            mListView = (ListView) getChildAt(1);  
            mListView.setOnTouchListener(this);  
            isOnce = true;  
        }  
    }  
  
    @Override  
    public boolean onTouch(View v, MotionEvent event) {
    	// False lets the list handle the event as usual; true is returned only while the header is
    	// being pulled.
    	boolean flag=false;
        // Checked again on every event, so touches move the header only while the list is at its
        // top. A gesture that reaches the top measures its pull from there.
        boolean wasAbleToRefresh = isableToRefresh;
        setIsAbleToRefresh();  
        if (isableToRefresh) {  
            if (!wasAbleToRefresh)
                yDown = event.getRawY();
            switch (event.getAction()) {  
            case MotionEvent.ACTION_DOWN:  
                yDown = event.getRawY();  
                break;  
            case MotionEvent.ACTION_MOVE:  
                yMove = event.getRawY();  
                int distance = (int) (yMove - yDown);  
                if(CurrentStatus != REFRESHING) {
	                // Upward drags and drags shorter than the touch slop leave the list to scroll.
	                if (distance < touchSlop)
	                	return flag;  
	                else{
		                // The status is judged from the margin before this move is applied, so it
		                // turns to release only once the header was fully shown on an earlier
		                // move.
		                if (headViewParams.topMargin >= 0) {  
		                    CurrentStatus = RELEASE_TO_REFRESH;  
		                } else {  
		                    CurrentStatus = PULL_TO_REFRESH;  
		                }  
		                // The header follows half the finger. With a 150-pixel header, a 200-pixel
		                // drag gives 100 - 150 = -50, still partly hidden, and a 300-pixel drag
		                // gives 0.
		                headViewParams.topMargin = distance/2 + headViewHeight;  
		                headView.setLayoutParams(headViewParams);  
	                }
                }
                break;  
            case MotionEvent.ACTION_UP:  
                // Releasing in any other status, such as while refreshing, starts no task.
                if (CurrentStatus == RELEASE_TO_REFRESH) {  
                    (new RefreshingTask()).execute();  
                } else if (CurrentStatus == PULL_TO_REFRESH) {  
                    new hideHeadViewTask().execute();  
                }  
                break;  
            default:  
                break;  
            }  
            // While pulling, the event is consumed and the list's pressed and focus states are
            // cleared so the row under the finger is not left highlighted. lastStatus is updated
            // after updateHeadView so the arrow turns only on transitions.
            if (CurrentStatus == PULL_TO_REFRESH || CurrentStatus == RELEASE_TO_REFRESH) {  
                updateHeadView();  
                mListView.setPressed(false);  
                mListView.setFocusable(false);  
                mListView.setFocusableInTouchMode(false);  
                lastStatus = CurrentStatus;   
                return true;  
            }  
        }  
        return flag;
    }  
  
    public void setIsAbleToRefresh() {  
        // An empty list counts as being at the top; otherwise the first row must be position 0
        // with its top at the list's edge. Leaving the top snaps any shown header back to hidden.
        View firstChild = mListView.getChildAt(0);  
        if (firstChild != null) {  
            int firstVisiablePos = mListView.getFirstVisiblePosition();  
            if (firstVisiablePos == 0 && firstChild.getTop() == 0) {  
                isableToRefresh = true; 
            } else {  
                if(headViewParams.topMargin != headViewHeight){  
                    headViewParams.topMargin = headViewHeight;  
                    headView.setLayoutParams(headViewParams);  
                }  
                isableToRefresh = false;  
            }  
        } else {     
            isableToRefresh = true;    
        }  
      
    }  
  
    public void updateHeadView() {  
        // Only the touch handler sets lastStatus, so after a drag the REFRESHING and FINISH states
        // set later always differ from it and get drawn.
        if (lastStatus != CurrentStatus) {  
            if (CurrentStatus == PULL_TO_REFRESH) {  
                mProgressbar.setVisibility(View.GONE);  
                mImageView.setVisibility(View.VISIBLE);  
                mTitle.setText(getResources().getString(R.string.pull_to_refresh));
                rotateImage();  
            } else if (CurrentStatus == RELEASE_TO_REFRESH) {  
                mProgressbar.setVisibility(View.GONE);  
                mImageView.setVisibility(View.VISIBLE);  
                mTitle.setText(getResources().getString(R.string.release_to_refresh));
                rotateImage();  
            } else if (CurrentStatus == REFRESHING) {  
                mProgressbar.setVisibility(View.VISIBLE);  
                mImageView.clearAnimation();  
                mImageView.setVisibility(View.GONE);  
                mTitle.setText(getResources().getString(R.string.refreshing));  
            } else if (CurrentStatus == FINISH) {  
                mProgressbar.setVisibility(View.GONE);  
                mTitle.setText(getResources().getString(R.string.finish));  
            }  
        }  
    }  
  
    public void rotateImage() {  
        // Turns the arrow about its centre: 0 to 180 degrees on entering release, 180 to 360 on
        // going back to pull. Fill-after holds it at the end angle.
        float pivotX = mImageView.getWidth() / 2f;  
        float pivotY = mImageView.getHeight() / 2f;  
        float fromDegrees = 0f;  
        float toDegrees = 0f;  
        if (CurrentStatus == PULL_TO_REFRESH) {  
            fromDegrees = 180f;  
            toDegrees = 360f;  
        } else if (CurrentStatus == RELEASE_TO_REFRESH) {  
            fromDegrees = 0f;  
            toDegrees = 180f;  
        }  
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);  
        animation.setDuration(100);  
        animation.setFillAfter(true);  
        mImageView.startAnimation(animation);  
    }  
  
    private void sleep(int time) {  
        try {  
            // An interrupt is printed and the step loop carries on.
            Thread.sleep(time);  
        } catch (InterruptedException e) {  
            e.printStackTrace(); 
        }  
    } 
  
    class RefreshingTask extends AsyncTask<Void, Integer, Integer> {  
  
        @Override  
        protected Integer doInBackground(Void... params) {  
            // Steps down from the released margin toward 0. From 45 with speed -20, it publishes
            // 25 and 5, then -15 passes 0, so the status becomes REFRESHING and 0 is published.
            int topMargin = headViewParams.topMargin;    
            while (true) {  
                
                topMargin = topMargin + SCROLL_SPEED;                
                if (topMargin <= 0) {
                	 CurrentStatus = REFRESHING; 
                     publishProgress(0);
                     // onRefresh runs here on the task's worker thread, not the UI thread.
                     if(mListener!=null)   
                    	 mListener.onRefresh();     
                     break; 
                     
                }  
                
                publishProgress(topMargin);
                sleep(10); 
               
            }  
            return null;  
        }  
  
        @Override  
        protected void onProgressUpdate(Integer... topMargin) {  
        	// Runs on the UI thread; updateHeadView here shows the progress bar once the worker
        	// has set REFRESHING.
        	updateHeadView();
            headViewParams.topMargin = topMargin[0];  
            headView.setLayoutParams(headViewParams);  
            super.onProgressUpdate(topMargin);  
        }       
    }       
  
    class hideHeadViewTask extends AsyncTask<Void, Integer, Integer> {  
  
        @Override  
        protected Integer doInBackground(Void... params) {  
            // Slides the header from its current margin to the hidden margin. From -100 with a
            // height of -150, it publishes -120 and -140, then stops, and onPostExecute sets -150.
            int topMargin = headViewParams.topMargin;  
  
            while (true) {  
                topMargin = topMargin + SCROLL_SPEED;  
                if (topMargin <= headViewHeight) {  
                    topMargin = headViewHeight;
                    break;  
                }  
                publishProgress(topMargin);  
                sleep(10);  
            }  
      
            return headViewHeight;  
        }  
  
        @Override  
        protected void onProgressUpdate(Integer... topMargin) {  
            headViewParams.topMargin = topMargin[0];  
            headView.setLayoutParams(headViewParams);  
            super.onProgressUpdate(topMargin);  
        }  
  
        @Override  
        protected void onPostExecute(Integer topMargin) {  
            headViewParams.topMargin = topMargin;  
            headView.setLayoutParams(headViewParams);  
            // The status returns to FINISH once the header is hidden, so the next pull starts a
            // fresh cycle.
            CurrentStatus = FINISH;  
            super.onPostExecute(topMargin);  
        }  
    }  
      
    public void setOnRefreshListener(PullToRefreshListener listener){  
        this.mListener = listener;  
    }  
      
    /**
     * Call after a refresh completes, on the UI thread as AsyncTask requires. It shows the finish
     * text and slides the header away.
     */
    public void finishRefreshing() {  
        CurrentStatus = FINISH;  
        updateHeadView();  
        new hideHeadViewTask().execute();
    }  
      
    public interface PullToRefreshListener{  
      
        void onRefresh();  
    }  
  
}
