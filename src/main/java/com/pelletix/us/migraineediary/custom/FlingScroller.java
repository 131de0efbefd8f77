/*
 * Animates a scroll position over time, either as a timed scroll by a fixed delta or as a fling
 * that slows along a precomputed deceleration curve. startScroll or fling records the start time,
 * the start and target positions and the duration. The caller then calls computeScrollOffset on
 * each frame and reads getCurrY until isFinished is true. Both motions share these fields, so
 * starting one replaces the current motion, though a fling in the same direction first inherits
 * the remaining speed.
 */
package com.pelletix.us.migraineediary.custom;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

class FlingScroller {

  /**
   * Shapes progress in scroll mode only; when null, viscousFluid is used instead.
   */
  private final Interpolator mInterpolator;
  
  // 0 = scroll, 1 = fling
  private int mode;

  private int mStartX;
  private int mStartY;
  private long mFinalX;
  private long mFinalY;

  private int mMinX;
  private int mMaxX;
  private int mMinY;
  private int mMaxY;

  private long mCurrX;
  private long mCurrY;
  private long mStartTime;
  private int mDuration;
  private float mDurationReciprocal;
  private float mDeltaX;
  private float mDeltaY;
  private boolean mFinished = true;
  
  /**
   * About 2.73; fling builds the exponents for both the duration and the distance from it.
   */
  private static final float DECELERATION_RATE = (float) (Math.log(0.75) / Math.log(0.9));
 
  private double mVelocity;

 
  private final float mDeceleration;

  private final float mPpi;

 
  private final boolean mFlywheel;

  /**
   * Normalized fling distance at each hundredth of the fling time, from 0 to 1; fling frames
   * interpolate linearly between neighbouring entries.
   */
  private static final float[] SPLINE_POSITION = new float[101];
  static
	{
	      float start = 0.0f;
	      for (int i = 0; i <= 100; i++)
	      {
	          float x = i / 100.0f;
	          float end = 1.0f;
	          // Bisects the curve parameter until its time coordinate is within 0.00001 of x.
	          // start isn't reset between entries because x only grows, so the old lower bound
	          // still lies below the new answer.
	          while (true)
	          {
	              float midpoint = start + (end - start) / 2.0f;
	              float coef = 3.0f * midpoint * (1.0f - midpoint);
	              float cube = midpoint * midpoint * midpoint;
	              float estimate = coef * ((1.0f - midpoint) * 0.4f + 0.6f * midpoint) + cube;
	              if (Math.abs(estimate - x) < 0.00001)
	              {
	              	SPLINE_POSITION[i] = coef + cube;
	                  break;
	              }
	              if (estimate > x)
	                  end = midpoint;
	              else
	                  start = midpoint;
	          }
	      }
	      SPLINE_POSITION[100] = 1.0f;
	}
  
   private static final float VISCOUS_FLUID_SCALE = 8.0f;
    
  /**
   * Initialized before the static block below runs, so viscousFluid(1.0f) is first computed
   * unscaled, and the block then makes viscousFluid(1.0f) return 1.
   */
  private static float viscousFluidNormalize = 1.0f;
    
  static {
      // This controls the viscous fluid effect (how much of it)
      viscousFluidNormalize = 1.0f / viscousFluid(1.0f);
      // must be set to 1.0 (used in viscousFluid())
  }
    
  /**
   * Eases progress 0..1 after stretching it by 8: below 1 the scaled value grows as x minus (1 -
   * e^-x), above 1 it approaches 1 exponentially, and both pieces meet at 1/e.
   */
  private static float viscousFluid(float x)
    {
      x *= VISCOUS_FLUID_SCALE;
      if (x < 1.0f) {
        x -= (1.0f - (float)Math.exp(-x));
      } else {
          float start = 0.36787944117f;   // 1/e == exp(-1)
          x = 1.0f - (float)Math.exp(1.0f - x);
          x = start + x * (1.0f - start);
      }
      x *= viscousFluidNormalize;
      return x;
    }
  
  
 private FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
    mInterpolator = interpolator;
    mPpi = context.getResources().getDisplayMetrics().density * 160.0f;
    mDeceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
    mFlywheel = flywheel;
  }

   public FlingScroller(Context context, Interpolator interpolator) {
    this(context, interpolator, true);
  }
  
  

  
  private float computeDeceleration(float friction) {
    // Standard gravity in m/s² times 39.37 inches per metre times pixels per inch gives pixels per
    // second squared, scaled by the friction.
    return 9.80665f * 39.37f * mPpi * friction;
  }

  
  private double computeCurrentVelocity() {
	  return mVelocity - ((mDeceleration * getElapsedTime()) / (2000.0f));
  }
  
  private int getElapsedTime () {
	  return (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
  }

 
  public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    mode = 0;
    mFinished = false;
    mDuration = duration;
    mStartTime = AnimationUtils.currentAnimationTimeMillis();
    mStartX = startX;
    mStartY = startY;
    mFinalX = startX + dx;
    mFinalY = startY + dy;
    mDeltaX = dx;
    mDeltaY = dy;
    // A zero duration makes this infinite, but computeScrollOffset then skips straight to the
    // target on its first call.
    mDurationReciprocal = 1.0f / mDuration;
  }

  
  public void fling(int startX, int startY, int  velocityX, int velocityY,
          int minX, int maxX, int minY, int maxY) {
    // Continue a scroll or fling in progress
    if (mFlywheel && !mFinished) {
      double velocity = computeCurrentVelocity();
      float distX = mFinalX - mStartX;
      float distY = mFinalY - mStartY;
      
      // If start and target coincide, distance is 0 and the ratios are NaN; signum of NaN equals
      // nothing, so no speed is added.
      double distance = Math.sqrt((double) ((distX * distX) + (distY * distY)));
      double distRatioX = distX / distance;
      
      double distRatioY = distY / distance;
        
      double velX = (distRatioX * velocity);
      double velY = (distRatioY * velocity);
      
      
      if (Math.signum(velocityX) == Math.signum(velX) && Math.signum(velocityY) == Math.signum(velY)) {
    	  velocityX += (int) velX;
          velocityY += (int) velY;
      }
    }
    
    mode = 1;
    mFinished = false;
    
    mVelocity = Math.sqrt(velocityX * velocityX + velocityY * velocityY);

    // Duration and travel distance follow the spline deceleration curve
    double splineDeceleration = Math.log(0.4f * mVelocity / 800.0f);
    // Example: speed 2000 gives ln(0.4 × 2000 / 800) = 0, so the duration is 1000 ms and the
    // distance below is 800 pixels. Speed 0 gives ln 0 = negative infinity, and both become 0.
    mDuration = (int) (Math.exp(splineDeceleration / (DECELERATION_RATE - 1.0)) * 1000.0);
    
    mStartTime = AnimationUtils.currentAnimationTimeMillis();
    mStartX = startX;
    mStartY = startY;

    double directionX = mVelocity == 0.0 ? 1.0 : velocityX / mVelocity;
    double directionY = mVelocity == 0.0 ? 1.0 : velocityY / mVelocity;

    double splineDistance = (int) (800.0f * Math.exp(DECELERATION_RATE / (DECELERATION_RATE - 1.0) * splineDeceleration));
    
    mMinX = minX;
    mMaxX = maxX;
    mMinY = minY;
    mMaxY = maxY;

    mFinalX = startX + Math.round(directionX * splineDistance);
    // Pin to mMinX <= mFinalX <= mMaxX
    mFinalX = Math.min(mFinalX, mMaxX);
    // Clamping shortens the path but not the duration, so a clamped fling covers its shorter path
    // over the full time.
    mFinalX = Math.max(mFinalX, mMinX);

    mFinalY = startY + Math.round(splineDistance * directionY);
    // Pin to mMinY <= mFinalY <= mMaxY
    mFinalY = Math.min(mFinalY, mMaxY);
    mFinalY = Math.max(mFinalY, mMinY);
  }

  
  public final void setFinished(boolean finished) {
    mFinished = finished;
  }

  
  public final boolean isFinished() {
    return mFinished;
  }

  
  public final long getCurrY() {
    return mCurrY;
  }

  
  public final  int getStartY() {
    return mStartY;
  }

  public void computeScrollOffset() {
    if (mFinished) {
      return;
    }

    int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);

    if (timePassed < mDuration) {
      switch (mode) {
      case 0:
        final float sc = timePassed * mDurationReciprocal;
        final float x;
        if(mInterpolator == null) {
        	x =  viscousFluid(sc);
        } else {
        	x = mInterpolator.getInterpolation(sc);
        }
        
        mCurrX = mStartX + (int) Math.round(mDeltaX * x);
        mCurrY = mStartY + (int) Math.round(mDeltaY * x);
        return;
      case 1:
        float t = (float) timePassed / mDuration;
        // timePassed < mDuration keeps t below 1, so index is at most 99 and index + 1 stays
        // inside the table; t = 0.255 lands halfway between entries 25 and 26.
        int index = (int) (100 * t);
        float currentPosition = 0.0f;
        float t_inf = index / 100.0f;
        float t_sup = (index + 1) / 100.0f;
        float d_inf = SPLINE_POSITION[index];
        float d_sup = SPLINE_POSITION[index + 1];
        currentPosition = d_inf + (t - t_inf) / (t_sup - t_inf) * (d_sup - d_inf);

        mCurrX = mStartX + Math.round( currentPosition * (mFinalX - mStartX));
        mCurrX = Math.min(mCurrX, mMaxX);
        mCurrX = Math.max(mCurrX, mMinX);

        mCurrY = mStartY + Math.round( currentPosition * (mFinalY - mStartY));
        mCurrY = Math.min(mCurrY, mMaxY);
        mCurrY = Math.max(mCurrY, mMinY);

        // Rounding can reach the target on both axes before time runs out; break then falls
        // through to setting mFinished.
        if (mCurrX == mFinalX && mCurrY == mFinalY) {
        	
          break;
        }        
        
      // A fling not yet at its target falls through to here and returns still running.
      default:
        return;
      }
    } else {
      // Time is up: snap exactly to the target so rounding never leaves the last frame short.
      mCurrX = mFinalX;
      mCurrY = mFinalY;
    }
    mFinished = true;
  }

 
  /**
   * Unlike setFinished(true), this also moves the current position to the target.
   */
  public void abortAnimation() {
    mCurrX = mFinalX;
    mCurrY = mFinalY;
    mFinished = true;
  }
}
