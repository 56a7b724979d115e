package cn.cydatix.online.smsapi.nc.util;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener for callers that only want onAnimationEnd.
 */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {
}
