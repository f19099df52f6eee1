/*
 * Runs a one-shot linear animation of a single y value and reports each frame, the start and the
 * end to a CallBack. setParam sets the base y, the duration and the travel distance, and startAnim
 * then builds a fresh ValueAnimator from them. The CallBack is kept in a field that every listener
 * reads, so a later startAnim redirects earlier listeners as well.
 */
package com.selvelix.nbd.anim.api;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;

public class AnimApi {
	private ValueAnimator m_valueAnimator;
	private float m_fAnimViewY;
	private int m_nDefDuration;
	private int m_nMoveDistance;
	private CallBack m_callBack;

	public AnimApi() {
		m_fAnimViewY = 0;
		m_nDefDuration = 600;
		m_nMoveDistance = 80;
	}

	public void setParam(float fAnimViewY,int nDefDuration,int nMoveDistance) {
		m_fAnimViewY = fAnimViewY;
		m_nDefDuration = nDefDuration;
		m_nMoveDistance = nMoveDistance;
	}

	public void startAnim(CallBack callBack) {
		m_valueAnimator = new ValueAnimator();
		m_valueAnimator.setDuration(m_nDefDuration);
		m_callBack = callBack;
		m_valueAnimator.setObjectValues(new PointF(0, m_fAnimViewY));
		m_valueAnimator.setInterpolator(new LinearInterpolator());
		// The evaluator ignores its start and end values and reads the fields on every frame, so x
		// stays 0, and calling setParam mid-run changes the path but not the duration; with the
		// defaults, at 300 ms the linear fraction is 0.5 and y = 0 + 80 × 0.5 = 40.
		m_valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
			public PointF evaluate(float fraction, PointF startValue,
					PointF endValue) {
				PointF point = new PointF();
				point.y = m_fAnimViewY + m_nMoveDistance * fraction;
				return point;
			}
		});
		// the listeners come first, so that they hear the start event
		setLinstener(m_fAnimViewY, m_callBack);
		m_valueAnimator.start();
	}

	public void setLinstener(final float animViewY, CallBack callBack) {
		m_valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				PointF point = (PointF) animation.getAnimatedValue();
				m_callBack.onUpdateUI(point.x, point.y);
			}
		});

		m_valueAnimator.addListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {
				m_callBack.onAnimStart();
			}

			public void onAnimationRepeat(Animator animation) {
			}

			public void onAnimationEnd(Animator animation) {
				m_callBack.onAnimEnd();

			}

			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	/**
	 * Works only after startAnim, which creates the animator; the framework still reports end
	 * after a cancel, so onAnimEnd runs for a cancelled animation too.
	 */
	public void cancleAnim() {
		m_valueAnimator.cancel();
	}

	public interface CallBack {
		public void onUpdateUI(float x, float y);

		public void onAnimStart();

		public void onAnimEnd();
	}

}
