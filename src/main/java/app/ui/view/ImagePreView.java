/*
 * Shows a bitmap on a SurfaceView and lets the user pan it with one finger and step-zoom it with
 * two. setBackGround must run before the surface is created, since surfaceCreated paints at once
 * through the renderer that setBackGround builds. Touch events set touchMode (0 idle, 1 pan, 2
 * pinch). painting and zoom each lock the surface canvas, hand it to PreviewRenderer and post it,
 * returning silently when no canvas is available. baseScale is static, so every instance shares
 * the last computed value.
 */
package app.ui.view;

import ak.im.utils.Logger;
import ak.im.utils.ScreenUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ImagePreView extends SurfaceView implements SurfaceHolder.Callback{

	private SurfaceHolder holder;
	private Context context;
	private PointF lastPoint = new PointF();
	private PointF midPoint = new PointF();
	private int touchMode = 0;

	/**bouncing 表示图片是否正在弹动效果中*/
	private boolean bouncing = false;
	// two point separation distance
	double oldDistance = 1f;
	/**
	 * The current zoom step, changed in 0.25 steps by pinch gestures; its upper cap depends on
	 * baseScale.
	 */
	public float zoomLevel = 1;
	private PreviewRenderer renderer;
	/**baseScale 表示预览试图加载的时候的缩放倍率*/
	public static float baseScale=0.5f;

	public ImagePreView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		holder = this.getHolder();
		holder.addCallback(this);
		this.context = context;
	}

	public ImagePreView(Context context)
	{
		super(context);
		holder = this.getHolder();// 获取surfaceHolder对象
		holder.addCallback(this);// 添加回调接口surfaceholder
		this.context = context;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder)
	{
		Logger.i("MyView", "surfaceCreated");
		painting(0,0,true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
	{
		Logger.i("MyView", "surfaceChanged");

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
	{
		Logger.i("MyView", "surfaceDestroyed");
	}

	/**
	 * sX sY 表示图片在屏幕上的坐标时以当前绘图为中心的距离
	 * */
	public void painting(int sX, int sY, boolean isBorderLimit)
	{
		Canvas canvas = holder.lockCanvas();
		if (canvas == null)
			return;
		renderer.drawSelf(canvas, sX, sY,isBorderLimit);
		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * 拿到图片，由renderer来设置。计算缩放倍数
	 * */
	public void setBackGround(Bitmap bm)
	{
		float initiaRlate;
		// Images at least twice as tall as they are wide are fitted to 7/8 of the screen height,
		// others to the screen width. For example, a 500x1200 bitmap on a 1080x1920 screen gives
		// 1920*7/8/1200 = 1.4.
		if (bm.getHeight() - bm.getWidth() >= bm.getWidth())
		{
			initiaRlate = 1f * ScreenUtils.screenHeight() * 7 / 8 / bm.getHeight();
		}
		else
		{
			initiaRlate = 1f * ScreenUtils.screenWidth() / bm.getWidth();
		}
		// The ratio is clamped to the range 0.1 to 5 before it becomes baseScale.
		if (initiaRlate > 5) baseScale = 5f;
		else if (initiaRlate < 0.1) baseScale = 0.1f;
		else baseScale = initiaRlate;
		Logger.d("ImagePreView", "initiaRlate :"+baseScale);
		renderer = new PreviewRenderer(context, bm);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			lastPoint.set(event.getX(), event.getY());
			touchMode = 1;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = spacing(event);
			// 如果连续两点距离大于20，则判定为多点模式
			if (oldDistance > 20f)
			{
				midPoint(midPoint, event);
				touchMode = 2;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			bouncing = false;
			break;
		case MotionEvent.ACTION_UP:

			break;

		case MotionEvent.ACTION_MOVE:
			// 单指模式
			if (touchMode == 1)
			{
				// Moves under 10 px are not panned yet. lastPoint stays until a pan, so slow drags
				// add up and pan once they reach 10 px.
				if (Math.abs((event.getX() - lastPoint.x)) >= 10 || Math.abs((event.getY() - lastPoint.y)) >= 10)
				{
					// The finger deltas are negated before painting; drags pass false for
					// isBorderLimit, while the first paint passes true.
					painting(-(int)(event.getX() - lastPoint.x),-(int)(event.getY() - lastPoint.y), false);
					lastPoint.set(event.getX(), event.getY());
				}
				// 多点模式
			}
			else if (touchMode == 2)
			{
				// oldDistance moves to the distance of each step, so the fingers must move another
				// 2 px for the next step.
				double newDistance = spacing(event);
				// 放大
				if (newDistance > oldDistance + 2)
				{
					// The zoom-in cap is 2 when baseScale is at least 1, 3 when it is above 0.4
					// and 5 otherwise; from level 1 in 0.25 steps that takes 4, 8 or 16 steps.
					if (baseScale > 0.4){
						if (baseScale >= 1){
							if (zoomLevel < 2)
							{
								zoomLevel += 0.25;
								zoom(zoomLevel);
							}
						}else{
							if (zoomLevel < 3)
							{
								zoomLevel += 0.25;
								zoom(zoomLevel);
							}
						}
					}else{
						if (zoomLevel < 5)
						{
							zoomLevel += 0.25;
							zoom(zoomLevel);
						}
					}
					oldDistance = newDistance;
				}
				// 缩小
				if (newDistance < oldDistance - 2)
				{
					if (zoomLevel > 1)
					{
						// Above level 1, zooming out steps by 0.25 for large base scales;
						// otherwise it drops a whole level, floored at 1, so 2.75 goes to 1.75 and
						// 1.5 goes to 1.
						if (baseScale >= 1){
							zoomLevel -= 0.25;
							zoom(zoomLevel);
						}else{
							zoomLevel = Math.max(1, zoomLevel - 1);
							zoom(zoomLevel);
						}
					}else if (!bouncing){
						// At level 1 or below, a pinch-in plays one bounce: dip 0.25, block the
						// handler for 100 ms, then restore. bouncing prevents repeats until a
						// finger lifts and ACTION_POINTER_UP clears it.
						bouncing = true;
						zoomLevel -= 0.25;
						zoom(zoomLevel);
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						zoomLevel += 0.25;
						zoom(zoomLevel);

					}	
					oldDistance = newDistance;
				}
			}
			break;
		}
		return true;// 没有return true只触发一次
	}

	public void zoom(float zoomLevel)
	{
		Canvas canvas = holder.lockCanvas();
		if (canvas == null)
			return;
		renderer.zoom(canvas, zoomLevel);
		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Reads pointers 0 and 1, so it is only called while a second finger is down.
	 */
	private double spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}
