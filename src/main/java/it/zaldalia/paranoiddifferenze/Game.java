/*
 * Runs a timed spot-the-difference game over one or more scheme collections named in the launching
 * intent. onCreate wires two FindItViews, loads the settings and starts the first scheme. Each
 * scheme gets its own CountdownTimer, whose limit shrinks after every solved scheme. A long press
 * is mapped from view to image coordinates and checked against the scheme: a hit marks both views,
 * and a miss costs five seconds. mState decides what a tap on the overlay does: WIN loads the next
 * scheme, PAUSE resumes the timer, and LOST or RECORD, which follow timer expiry and saving the
 * records, finish the activity.
 */
package it.zaldalia.paranoiddifferenze;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.zaldalia.paranoiddifferenze.scheme.FindItScheme;
import it.zaldalia.paranoiddifferenze.scheme.SchemeCollection;

import java.util.ArrayList;
import java.util.Collections;

import org.jaltanor.lib.utils.CountdownTimer;
import org.jaltanor.lib.widgets.ZoomImageView;
import org.jaltanor.lib.widgets.ZoomImageViewCoupler;

/**
 * The game.
 */
public class Game extends Activity implements View.OnClickListener, ZoomImageView.OnLongPressListener,
		ZoomImageView.OnReachedBoundsListener {
	
	/**
	 * Intent extra holding a String[] of collection paths, each passed to the SchemeCollection
	 * constructor; onCreate throws if it is missing or empty.
	 */
	public static final String COLL_NAME_LIST = "schemeCollectionName";
	
	// zoom
	private static final int ZOOM_LEVELS = 4;
	private static final float MAX_ZOOM = 1.5f;
	/**
	 * Current zoom factor; onLongPress also divides by it to turn touch positions into image
	 * coordinates.
	 */
	private float mZoom;
	
	private FindItView mImg1;
	private FindItView mImg2;
	private LinearLayout mLayoutFIV;
	private ViewTreeObserver mTreeObserver;
	private ImageButton mZoomIn;
	private ImageButton mZoomOut;
	private TextView mTimerLabel;
	private TextView mHintsLabel;
	private TextView mErrorsLabel;
	
	private CountdownTimer mTimer; 
	private ZoomImageViewCoupler mZIVCoupler;
	private FindItScheme mFindItScheme;
	
	private boolean mSounds;
	private boolean mVibrate;
	private Vibrator mVib;
	
	/**
	 * Starts as the settings value times 1000 and is multiplied by TIME_FRACTION after each solved
	 * scheme, so later schemes get less time.
	 */
	private long mTimeLimitMs;
	private long mElapsedTimeMs = 0;
	private long mSchemeElapsedTimeMs = 0;
	/**
	 * Fixed once from the starting time limit and used by every score calculation in the game.
	 */
	private float mFstTimeLimitCoeff;
	private int mScore = 0;
	
	private int mHiScore;
	private long mHiElapsedTimeMs;
	private int mHiSolvedSchemes;
	
	private Bitmap mMarkerBmp;
	
	private int mZoomIndex = 0;
	private float[] mZoomLevels;
	
	private static final long SOFT_VIBRATION_MS = 20;
	private static final long LONG_VIBRATION_MS = 100;
	private static final long RED_CURTAIN_DURATION = 200;
	private static final long TIME_TICK = 1000;  // 1000 ms = 1 sec
	/**
	 * Negative so that passing it to addTime takes time away.
	 */
	private static final long TIME_PENALTY = -5000;	// 5 secs
	
	private static final int PLAYING = 0;
	private static final int PAUSE = 1;
	private static final int LOST = 2;
	private static final int WIN = 3;
	private static final int RECORD = 4;
	/**
	 * One of the five constants above; showOverlay sets it to the shown state, and an overlay tap
	 * sets it back to PLAYING.
	 */
	private int mState;
	
	/**
	 * With a 120000 ms limit the next schemes get 111600 ms, then 103788 ms, and so on.
	 */
	private static final float TIME_FRACTION = .93f;
	private static final int N_TOTAL_HINTS = 5;
	private static final int N_ERRORS_PER_SCHEME = 5;
	private static final float POINTS_COEFF = 1000000f; // 1e6
	private int mSolvedSchemes = 0;
	private int mHintsLeft = N_TOTAL_HINTS;
	
	private SettingsManager settings;
	private ArrayList<SchemeCollection> mCollList; // collections the user has choose to play on
	/**
	 * Only consulted when more than one collection is in play; cleared by newRound.
	 */
	private ArrayList<String> doneSchemesId; // used to avoid repetition of a scheme in the same round
	
	private static final int DIALOG_LONG_PRESS = 0;
	
	/**
	 * Static, so the animations are loaded once and then reused by later instances of the
	 * activity.
	 */
	private static Animation sFadeIn, sFadeOut;
	
	{
		doneSchemesId = new ArrayList<String>();
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// load layout & widgets
		setContentView(R.layout.game);
		mTimerLabel = (TextView) findViewById(R.id.timerLabel);
		mHintsLabel = (TextView) findViewById(R.id.labelHint);
		mErrorsLabel = (TextView) findViewById(R.id.labelErrors);
		mImg1 = (FindItView) findViewById(R.id.img1);
		mImg2 = (FindItView) findViewById(R.id.img2);
		mLayoutFIV = (LinearLayout) findViewById(R.id.layoutFIV);
		findViewById(R.id.overlay).setOnClickListener(this);
		findViewById(R.id.buttonPause).setOnClickListener(this);
		
		// load collections of schemes
		String[] collNameList = getIntent().getStringArrayExtra(COLL_NAME_LIST);
		if(collNameList == null || collNameList.length < 1)
			throw new RuntimeException("Intent passed without scheme collection listor with an empty one!");
		// Also calls newRound, so every collection is reset before the first scheme is picked.
		loadSchemeCollections(collNameList);
		
		// load settings
		loadSettings();
		
		// load pictures
		loadMarkerImage(R.drawable.marker);
		mImg1.setMarkerBitmap(mMarkerBmp);
		mImg2.setMarkerBitmap(mMarkerBmp);
		
		// zoom
		mZoomIn = (ImageButton) findViewById(R.id.buttonZoomIn);
		mZoomOut = (ImageButton) findViewById(R.id.buttonZoomOut);
		mZoomIn.setOnClickListener(this);
		mZoomOut.setOnClickListener(this);
		findViewById(R.id.buttonHint).setOnClickListener(this);
		
		// images coupler
		mZIVCoupler = new ZoomImageViewCoupler();
		mZIVCoupler.setCouple(mImg1, mImg2);
		
		// register listeners
		mImg1.setOnLongPressListener(this);
		mImg2.setOnLongPressListener(this);
		mImg1.setOnReachedBoundsListener(this);
		
		// resize views & set layout orientation
		setupLayoutOrientation(getResources().getConfiguration().orientation);
		
		// sound
		SoundFX.prepare(getApplicationContext());
		
		// vibration
		mVib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		// Must follow loadSettings, because buildTimer reads mTimeLimitMs. It must also follow the
		// zoom button lookups, because updateZoom enables and disables those buttons.
		startNewScheme();
		// Set before showDialog below, so the pauseGame called by onCreateDialog leaves the game
		// in PAUSE.
		mState = PLAYING;
		
		// animations & dialogs
		if(sFadeIn == null)
			sFadeIn = AnimationUtils.loadAnimation(this, R.anim.diag_fade_in);
		if(sFadeOut == null)
			sFadeOut = AnimationUtils.loadAnimation(this, R.anim.diag_fade_out);
		
		if(settings.notPlayedForAWeek())
			showDialog(DIALOG_LONG_PRESS);
		// Written after the check above, so the check always sees the previous play time.
		settings.setLastTimePlayed(System.currentTimeMillis());
    }
    
    /**
     * Landscape puts the images side by side with zero width and weight 1 each. Portrait stacks
     * them with zero height and weight 1, so both halves share the space equally.
     */
    private void setupLayoutOrientation(int orientation) {
		int llOri;
		LinearLayout.LayoutParams lp;
    	if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		llOri = LinearLayout.HORIZONTAL;
    		lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.FILL_PARENT, 1);
    	} else {
    		llOri = LinearLayout.VERTICAL;
    		lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					0, 1);
		}
		mLayoutFIV.setOrientation(llOri);
		mImg1.setLayoutParams(lp);
		mImg2.setLayoutParams(lp);
		
		if(mTreeObserver == null || !mTreeObserver.isAlive())
			mTreeObserver = mLayoutFIV.getViewTreeObserver();
		// The view sizes are only known after layout, so the listener recomputes the fit zoom
		// then.
		mTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener);
		
		// timeout for the listener
		Handler h = new Handler();
		// The listener is removed after one second, so zoom levels are only recomputed for layouts
		// in that window.
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(mTreeObserver == null || !mTreeObserver.isAlive())
					mTreeObserver = mLayoutFIV.getViewTreeObserver();
				mTreeObserver.removeGlobalOnLayoutListener(mGlobalLayoutListener);
			}
		}, 1000);
    }
    
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		
		/* (non-Javadoc)
		 * @see android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()
		 */
		@Override
		public void onGlobalLayout() {
			calculateZoomLevels();
			updateZoom();
		}
	};
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setupLayoutOrientation(newConfig.orientation);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Pauses only while playing, so an overlay already shown for WIN, LOST or RECORD is not
		// replaced by the pause overlay.
		if(mState == PLAYING)
			pauseGame();
		super.onPause();
	}
    
    private void loadSchemeCollections(String[] list) {
    	mCollList = new ArrayList<SchemeCollection>();
    	for (String path : list)
			mCollList.add(new SchemeCollection(this, path));
    	newRound();
	}
    
	private void loadSettings() {
		settings = new SettingsManager(this);
		
		mTimeLimitMs = settings.getTimeLimit() * 1000;
		// The coefficient is exp(-(seconds - 240) * 0.004): 240 s gives 1, 300 s gives about 0.79,
		// and 120 s about 1.62, so shorter limits earn more points.
		mFstTimeLimitCoeff = (float) Math.exp(-(mTimeLimitMs / 1000 - 240) * .004);
		mVibrate = settings.getVibration();
		mSounds = settings.getSounds();
		
		mHiScore = settings.getHiScore();
		mHiElapsedTimeMs = settings.getHiTime();
		mHiSolvedSchemes = settings.getHiSchemes();
	}
	
	private void startNewScheme() {
		// load images
		mFindItScheme = loadRandomScheme();
		// setBitmap also clears the markers left by the previous scheme.
		mImg1.setBitmap(mFindItScheme.getImg1());
		mImg2.setBitmap(mFindItScheme.getImg2());
		mErrorsLabel.setText("x" + String.valueOf(mFindItScheme.errorsLeft()));
		mHintsLabel.setText("x" + String.valueOf(mHintsLeft));
		
		// zoom
		calculateZoomLevels();
		// Each new scheme starts at the fit-to-view level.
		mZoomIndex = 0;
		updateZoom();
		
		// start timer
		mTimerLabel.setTextColor(getResources().getColor(R.color.timerNorm));
		mTimer = buildTimer();
		mTimer.start();
	}
	
	private FindItScheme loadRandomScheme() {
		FindItScheme scheme;
		// Several collections: shuffle them and walk the list from the end. A collection returning
		// null or an ID already played this round is skipped, and running off the start begins a
		// new round and walks the list again.
		if(mCollList.size() != 1) {
			// iterate on a random list of collections
			int collNo = mCollList.size() - 1;
			Collections.shuffle(mCollList);
			
			for(;;) {
			    // get the rand scheme
				if(collNo == -1) {
					// empty collection list, new round needed
					newRound();
					collNo = mCollList.size() - 1;
				}
				// Post-decrement, so the next pass of the loop tries the previous collection in
				// the shuffled list.
				SchemeCollection coll = mCollList.get(collNo--);
				scheme = coll.getRandScheme();
				
				/* If scheme is null means that the collection has no more schemes
				 * in queue so we switch to the next one.
				 * If it's already existing in doneSchemesId we have to check another  
				 * (a scheme can't be reproposed in the same round).
				 */
				if(scheme == null || doneSchemesId.contains(scheme.getIdString()))
					continue;
				
				// ok, we've found a new scheme: exit the cycle
				doneSchemesId.add(scheme.getIdString());
				break;
			}
		} else {
			// there is only one collection: if it's empty we have to begin a new round
			SchemeCollection coll = mCollList.get(0);
			// With a single collection doneSchemesId is not consulted; a null result starts a new
			// round and one more scheme is requested.
			scheme = coll.getRandScheme();
			if(scheme == null) {
				newRound();
				scheme = coll.getRandScheme();
			}
		}
		Log.d("Game", "loading scheme with id: " + scheme.getIdString());
		
		// load mistake areas in memory
		scheme.buildScheme(N_ERRORS_PER_SCHEME);

		return scheme;
	}
	
	/**
	 * Resets every collection's queue and forgets the IDs played, so schemes may repeat from here
	 * on.
	 */
	private void newRound() {
		for( SchemeCollection coll : mCollList )
			coll.newRound();
		doneSchemesId.clear();
	}
	
	private void calculateZoomLevels() {
		// Level 0 fits the picture to the view, level 3 is MAX_ZOOM scaled by screen density, and
		// levels 1 and 2 step up from level 0. With fit 0.5 and density 2 this gives 0.5, 0.75,
		// 1.0 and 3.0, since the step is (1.5 - 0.5) / 4 = 0.25.
		mZoomLevels = new float[ZOOM_LEVELS];
		mZoomLevels[0] = mImg1.calculateFitZoom();
		mZoomLevels[ZOOM_LEVELS - 1] = MAX_ZOOM * getResources().getDisplayMetrics().density;
		float zoomStep = (MAX_ZOOM - mZoomLevels[0]) / ZOOM_LEVELS;
		for (int i = 1; i < ZOOM_LEVELS - 1; i++)
			mZoomLevels[i] = mZoomLevels[i - 1] + zoomStep;
	}
	
	private void loadMarkerImage(int marker) {
        mMarkerBmp = ((BitmapDrawable) getResources().getDrawable(marker)).getBitmap();
	}
	
	private void zoomIn() {
		if(mZoomIndex < ZOOM_LEVELS - 1) {
			mZoomIndex++;
			updateZoom();
		}
	}
	
	private void zoomOut() {
		if(mZoomIndex > 0) {
			mZoomIndex--;
			updateZoom();
		}
	}
	
	/**
	 * Disables zoom out at level 0 and zoom in at the top level, then zooms both views around
	 * their centres.
	 */
	private void updateZoom() {
		mZoom = mZoomLevels[mZoomIndex];
		mZoomIn.setEnabled(true);
		mZoomOut.setEnabled(true);
		if(mZoomIndex == 0)
			mZoomOut.setEnabled(false);
		else if(mZoomIndex == ZOOM_LEVELS - 1)
			mZoomIn.setEnabled(false);
		mImg1.setZoom(mZoom, mImg1.getWidth() / 2, mImg1.getHeight() / 2);
		mImg2.setZoom(mZoom, mImg2.getWidth() / 2, mImg2.getHeight() / 2);
	}

	/* (non-Javadoc)
	 * @see org.jaltanor.lib.widgets.ZoomImageView.OnLongPressListener#onLongPress(org.jaltanor.lib.widgets.ZoomImageView, float, float)
	 */
	@Override
	public void onLongPress(ZoomImageView v, float x, float y) {
		// Adds the scroll offset to the touch and divides by the zoom; scroll 100 plus touch 50 at
		// zoom 1.5 gives image x 100.
		int realX = (int) ((v.getScrollX() + x) / mZoom);
		int realY = (int) ((v.getScrollY() + y) / mZoom);
		int []center = new int[2];
		// On a hit, checkIfError fills center, so the marker goes on the centre it reports rather
		// than on the touched point.
		if( mFindItScheme.checkIfError(realX, realY, 0, center) ) {
			markError(center[0], center[1]);
		} else {
			mTimer.addTime(TIME_PENALTY);
			badTouchAlert();
		}
	}
	
	/**
	 * Marks both views at the same image point, since the two pictures share coordinates. The last
	 * difference ends the scheme; otherwise a sound is played for a plain hit or for one
	 * difference left.
	 */
	private void markError(int x, int y) {
		mImg1.putMarker(x, y);
		mImg2.putMarker(x, y);
		
		mErrorsLabel.setText("x" + String.valueOf(mFindItScheme.errorsLeft()));
		
		if(mFindItScheme.errorsLeft() < 1)
			schemeFinished();
		else if(mSounds) {
			if(mFindItScheme.errorsLeft() == 1)
				SoundFX.playLastOne();
			else
				SoundFX.playRight();
		}
	}
	
	/**
	 * Each hint asks the scheme to give up one difference and marks it like a found one. With no
	 * hints left it only gives the wrong-touch alert.
	 */
	private void solveAnError() {
		if(mHintsLeft > 0) {
			int []center = new int[2];
			mFindItScheme.solveAnError(center);
			markError(center[0], center[1]);
			// Pre-decrement, so the label shows the hints left after this one.
			mHintsLabel.setText("x" + String.valueOf(--mHintsLeft));
		} else
			badTouchAlert();
	}
	
	private void schemeFinished() {
		// call everything must be done when a scheme is found
		
		mSchemeElapsedTimeMs = (int) mTimer.cancel();
		mElapsedTimeMs += mSchemeElapsedTimeMs;
		mSolvedSchemes++;
		
		// score
		calcScore();
		
		// new time limit
		calcNextTimeLimit();
		
		if(mSounds)
			SoundFX.playWin();
			
		showOverlay(WIN);
	}
	
	/**
	 * Equals 1e12 * k / (t * T). With k = 1.62 (a 120 s starting limit), a 120000 ms limit and a
	 * 60000 ms solve, it adds about 224 points, truncated to int by the compound assignment.
	 */
	private void calcScore() {
		//  points = c / (t * T / c) * k
		mScore += POINTS_COEFF * mFstTimeLimitCoeff /
				((mSchemeElapsedTimeMs * mTimeLimitMs) / POINTS_COEFF);
	}
	
	private void calcNextTimeLimit() {
		// The compound assignment truncates the product back to a whole number of milliseconds.
		mTimeLimitMs *= TIME_FRACTION;
	}
	
	private void endGame() {
		
		// Adds the time used on the unfinished scheme to the total before records are checked.
		mElapsedTimeMs += (int) mTimer.cancel();
		int state;
		if(recordScore())
			state = RECORD;
		else
			state = LOST;
		
		showOverlay(state);
		if(mSounds) {
			if(state == RECORD)
				SoundFX.playRecord();
			else
				SoundFX.playLose();
		}
	}
	
	/**
	 * Raises each best (time, schemes, score) independently and persists only those that changed,
	 * passing null for the rest. It returns true only when the score is a new best, so a longer
	 * time alone still shows LOST.
	 */
	private boolean recordScore() {
		Long time = null;
		Integer score = null, schemesValue = null;
		if(mHiElapsedTimeMs < mElapsedTimeMs)
			time = mHiElapsedTimeMs = mElapsedTimeMs;
		if(mHiSolvedSchemes < mSolvedSchemes)
			schemesValue = mHiSolvedSchemes = mSolvedSchemes;
		
		boolean isRecord = false;
		if(mHiScore < mScore) {
			score = mHiScore = mScore;
			isRecord = true;
		}
		
		if(score != null || time != null || schemesValue != null) {
			SettingsManager s = new SettingsManager(this);
			s.setRecord(score, time, schemesValue);
		}
		
		return isRecord;
	}
	
	private void pauseGame() {
		mTimer.pause();
		showOverlay(PAUSE);
	}
	
	/**
	 * Fills the overlay with the running totals and picks the curtain colour, background, images
	 * and message for the given state. It also stores the state, which onClick uses to decide what
	 * a tap does.
	 */
	private void showOverlay(int state) {
		LinearLayout overlay = (LinearLayout) findViewById(R.id.overlay);
		View overlayCurtain = findViewById(R.id.overlayCurtain);
		ImageView image = (ImageView) overlay.findViewById(R.id.overlayImage);
		ImageView imageMsg = (ImageView) overlay.findViewById(R.id.overlayImageMsg);
		TextView
			score = (TextView) overlay.findViewById(R.id.overlayScore),
			time = (TextView) overlay.findViewById(R.id.overlayTime),
			schemes = (TextView) overlay.findViewById(R.id.overlaySchemes),
			msg = (TextView) overlay.findViewById(R.id.overlayMsg);
		
		score.setText(new StringBuilder(String.valueOf(mScore)).append(" pts").toString());
		time.setText(SettingsManager.formatTime(mElapsedTimeMs));
		schemes.setText(mSolvedSchemes + "");
		
		mState = state;
		String msgStr = null;
		int ovrl = 0, bg = 0, img = 0, imgMsg = 0;
		switch (state) {
		case PAUSE:
			ovrl = R.color.pauseCurtain;
			bg = R.drawable.bg_dialog_good;
			img = R.drawable.pause;
			msgStr = getString(R.string.curtainPause);
			break;
		case LOST:
			ovrl = R.color.timeCurtain;
			bg = R.drawable.bg_dialog_bad;
			img = R.drawable.time_is_up;
			imgMsg = R.drawable.try_again;
			msgStr = getString(R.string.gameover);
			break;
		case WIN:
			ovrl = R.color.winCurtain;
			bg = R.drawable.bg_dialog_good;
			img = R.drawable.well_done;
			imgMsg = R.drawable.ready_for_a_new_challenge;
			msgStr = getString(R.string.nextlevel);
			break;
		case RECORD:
			ovrl = R.color.winCurtain;
			bg = R.drawable.bg_dialog_good;
			img = R.drawable.great;
			imgMsg = R.drawable.try_again;
			msgStr = getString(R.string.nextlevel);
			break;
		}
		msg.setText(msgStr);
		overlayCurtain.setBackgroundResource(ovrl);
		overlayCurtain.setVisibility(View.VISIBLE);
		image.setImageResource(img);
		imageMsg.setImageResource(imgMsg);
		overlay.setBackgroundResource(bg);
		overlay.setVisibility(View.VISIBLE);
		overlay.startAnimation(sFadeIn);
		overlayCurtain.startAnimation(sFadeIn);
	}
	
	private void badTouchAlert() {
		// Flashes the red curtain for RED_CURTAIN_DURATION ms, then vibrates and plays a sound if
		// those options are on.
		final View curtain = findViewById(R.id.redcurtain);
		curtain.setVisibility(View.VISIBLE);
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				curtain.setVisibility(View.GONE);
			}
		}, RED_CURTAIN_DURATION);
		if(mVibrate)
			mVib.vibrate(LONG_VIBRATION_MS);
		if(mSounds)
			SoundFX.playWrong();
	}

	/* (non-Javadoc)
	 * @see org.jaltanor.lib.widgets.ZoomImageView.OnReachedBoundsListener#onReachedBounds(org.jaltanor.lib.widgets.ZoomImageView, boolean, boolean, float)
	 */
	@Override
	public void onReachedBounds(ZoomImageView v, boolean reachedXBounds,
			boolean reachedYBounds, float spd) {
		// Reacts to mImg1 only, since only that view registered this listener.
		if(mVibrate)
			mVib.vibrate(SOFT_VIBRATION_MS);
		if(mSounds)
			SoundFX.playBump();
	}
	
	private CountdownTimer buildTimer() {
		return new CountdownTimer(mTimeLimitMs, TIME_TICK) {

			/* (non-Javadoc)
			 * @see org.jaltanor.lib.utils.CountdownTimer#onTick(long)
			 */
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the milliseconds, so 14999 ms left shows 14 and turns the
				// label to the alarm colour.
				int secsLeft = (int) (millisUntilFinished/1000);
				mTimerLabel.setText(secsLeft + "");
				if(secsLeft < 15)
					mTimerLabel.setTextColor(getResources().getColor(R.color.timerAlarm));
			}

			/* (non-Javadoc)
			 * @see org.jaltanor.lib.utils.CountdownTimer#onFinish()
			 */
			@Override
			public void onFinish() {
				mTimerLabel.setText("0");
				// Time ran out: endGame cancels the timer, saves records and shows LOST or RECORD.
				endGame();
			}
		};
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonZoomIn:
			zoomIn();
			break;
		case R.id.buttonZoomOut:
			zoomOut();
			break;
		case R.id.overlay:
			// Hides the overlay and its curtain with a fade-out before acting on the state that
			// opened it.
			v.setVisibility(View.GONE);
			View oc = findViewById(R.id.overlayCurtain);
			oc.setVisibility(View.GONE);
			v.startAnimation(sFadeOut);
			oc.startAnimation(sFadeOut);
			
			switch (mState) {
			case WIN:
				// Releases the finished scheme before startNewScheme loads the next one.
				mFindItScheme.unloadScheme();
				startNewScheme();
				break;
			case LOST:
			case RECORD:
				finish();
				break;
			case PAUSE:
				mTimer.restart();
				break;
			}
			mState = PLAYING;
			break;
		case R.id.buttonHint:
			solveAnError();
			break;
		case R.id.buttonPause:
			pauseGame();
			break;
		}
		
		// Plays for every handled click, including the overlay and the hint button.
		if(mSounds)
			SoundFX.playTap();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gamemenu, menu);
    	return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem s = menu.findItem(R.id.gameMenuSound);
		MenuItem v = menu.findItem(R.id.gameMenuVib);
		
		s.setChecked(mSounds);
		s.setIcon(getOnOffIcon(mSounds));
		
		v.setChecked(mVibrate);
		v.setIcon(getOnOffIcon(mVibrate));
		
		return true;
	}
	
	private int getOnOffIcon(boolean on) {
		return on ? android.R.drawable.button_onoff_indicator_on :
			android.R.drawable.button_onoff_indicator_off;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Flips the check mark first, so the new state is the one read and saved below.
		item.setChecked(!item.isChecked());
		switch (item.getItemId()) {
		case R.id.gameMenuSound:
			mSounds = item.isChecked(); 
			// Only the changed option gets a value; the others are passed as null.
			settings.setOpt(mSounds, null, null);
			break;
		case R.id.gameMenuVib:
			mVibrate = item.isChecked(); 
			settings.setOpt(null, mVibrate, null);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
			case DIALOG_LONG_PRESS:
				// Pauses the game while the dialog is up. The OK button has no listener, so once
				// the dialog is dismissed the pause overlay is still shown and a tap on it resumes
				// the timer.
				pauseGame();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.dialogLongPress)
					.setPositiveButton(R.string.dialogLongPressOk, null);
				d = builder.create();
				break;
		}
		return d;
	}
}
