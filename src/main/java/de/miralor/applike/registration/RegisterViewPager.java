/*
 * A ViewPager that the user cannot swipe. Both touch hooks return false, so it neither takes
 * touches from its children nor handles its own. Pages change only through setCurrentItem calls
 * from code such as nextPage.
 */
package de.miralor.applike.registration;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RegisterViewPager extends ViewPager{
  public RegisterViewPager(@NonNull Context context) {
    super(context);
  }

  public RegisterViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Returning false leaves every touch to the child views.
   */
  @Override public boolean onInterceptTouchEvent(@NonNull MotionEvent event) {
    return false;
  }

  @Override public boolean onTouchEvent(@NonNull MotionEvent event) {
    return false;
  }
}
