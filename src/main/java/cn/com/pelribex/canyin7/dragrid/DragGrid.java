/*
 * Lets the user long-press a grid item and drag a translucent, scaled bitmap of it in a
 * WindowManager overlay that follows the finger. onInterceptTouchEvent records the press point and
 * arms the long-press handler, which snapshots the item, hides it and creates the overlay. While
 * moving, updateDragPosition slides the items between the origin and the item under the finger
 * with translate animations; when the target item's animation ends, the adapter moves the item and
 * the origin becomes the target. On finger up the overlay is removed and the adapter is marked
 * dropped and refreshed. Dragging requires setDragEnabled(true) and a DragGridAdapter.
 */
package cn.com.pelribex.canyin7.dragrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.utils.ScreenMetrics;

public class DragGrid extends GridView {
	/**
	 * pressX/pressY and touchX/touchY are set together on every down; the press values give the
	 * finger's offset inside the dragged item.
	 */
	public int pressY;
	/**
	 * Position the drag is currently measured from; it is reset to fromPosition before steps are
	 * counted.
	 */
	public int dragPosition;
	public int pressX;
	public int touchY;
	/** 按下时手指在视图中的横坐标 */
	public int touchX;
	/** 视图容器 */
	private ViewGroup dragItemView = null;
	/**
	 * Overlay ImageView; non-null means a drag is in progress, which is what lets onTouchEvent
	 * handle moves and ups.
	 */
	private View dragView = null;
	/** 列数 */
	private int columnCount = 3;
	/** 是否正在执行动画 */
	private boolean isAnimating = false;
	/** 是否处于拖动模式 */
	private boolean dragEnabled = false;
	/** 处于拖动模式的视图的缩放情况 */
	private double scale = 1.2;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams windowParams = null;
	/** 位置变量 */
	int rawOffsetX, rawOffsetY;
	/** 项间距 */
	private int spacingX = 15;
	private int spacingY = 15;
	/** 按下点到被拖动项顶边的距离 */
	private int itemOffsetY;
	/** 按下点到被拖动项左边的距离 */
	private int itemOffsetX;
	/** 初始拖动项位置 */
	private int fromPosition;
	/**
	 * toString of the animation started on the target item, so that only that animation's end
	 * commits the move.
	 */
	private String animationTag;
	/** 目标拖动位置 */
	private int targetPosition;
	private int itemHeight;
	private int itemWidth;
	private int itemCount;
	private int rowCount;
	private int remainder;
	private int shiftIndex;
	private Vibrator vibrator;

	public DragGrid(Context context) {
		super(context);
		init(context);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Field initializers run before init, so spacingX goes from 15 dp to pixels once; spacingY
		// keeps its value of 15.
		spacingX = ScreenMetrics.getInstance().dpToPx(spacingX);
	}

	/**
	 * 记录按下位置并注册长按拖动监听
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			this.touchX = (int) ev.getX();
			this.touchY = (int) ev.getY();
			pressX = (int) ev.getX();
			pressY = (int) ev.getY();
			// Re-registered on every down so that the long-press handler captures the event of the
			// press that triggered it.
			setDragOnLongPress(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * DragGrid监听touch事件
	 * <br>隐含Once down, must receive any following move, up or cancel events.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragView != null && dragPosition != AdapterView.INVALID_POSITION) {
			super.onTouchEvent(ev);
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:// 手指按下预拖动项
					this.touchX = (int) ev.getX();
					pressX = (int) ev.getX();
					this.touchY = (int) ev.getY();
					pressY = (int) ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// The overlay follows every move, but rearranging starts only when no slide is
					// running, so new steps never begin mid-animation.
					updateDragViewPosition(x, y, (int) ev.getRawX(), (int) ev.getRawY());
                    if (!isAnimating) {
                        updateDragPosition(x, y);
                    }
                    int newPosition = pointToPosition(x, y);
					if ((newPosition != INVALID_POSITION)) {
					}
					break;
				case MotionEvent.ACTION_UP:// 手指抬起
					// Overlay removed first, then the drop is resolved; interception is handed
					// back to parent views.
					removeDragView();
					finishDrag(x, y);
					requestDisallowInterceptTouchEvent(false);
					break;
			}

		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 设置为可拖动
	 *
	 * @param isDrage
	 */
	public void setDragEnabled(boolean isDrage) {
		this.dragEnabled = isDrage;
	}

	/**
	 * 跟随手指更新视图的位置
	 *
	 * @param x 手指落点在视图中的横坐标
	 * @param y 手指落点在视图中的纵坐标，相对Grid视图
	 */
	private void updateDragViewPosition(int x, int y, int rawX, int rawY) {
		if (dragView != null) {
			windowParams.alpha = 0.6f;
			// Keeps the same point of the item under the finger: a press 40px right of the item's
			// left edge at raw x 500 puts the overlay's left edge at 460.
			windowParams.x = rawX - itemOffsetX;
			windowParams.y = rawY - itemOffsetY;
			windowManager.updateViewLayout(dragView, windowParams);
		}
	}

	/**
	 * 拖动结束后更新界面
	 *
	 * @param x 手指落点在Grid中的横坐标
	 * @param y 手指落点在Grid中的纵坐标
	 */
	private void finishDrag(int x, int y) {
		// The target is recomputed from the finger; setDropped(true) plus notifyDataSetChanged
		// makes the adapter redraw the grid after the drop.
		targetPosition = pointToPosition(x, y);
		DragGridAdapter adapter = (DragGridAdapter) getAdapter();
		adapter.setDropped(true);
		adapter.notifyDataSetChanged();
	}

	public void setDragOnLongPress(final MotionEvent ev) {
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
				// Coordinates come from the captured down event, not from the long-press moment.
				final int x = (int) ev.getX();
				final int y = (int) ev.getY();
				fromPosition = position;
				dragPosition = position;
				// Origin and current position are recorded even when dragging is off; returning
				// false leaves the long click unhandled.
				if (!dragEnabled) {
					return false;
				}
				// getChildAt indexes visible children, so the adapter position is offset by the
				// first visible position.
				ViewGroup mDragItemView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
				TextView txt = (TextView) mDragItemView.findViewById(R.id.text_item);
				txt.setSelected(true);//设置背景选中
				txt.setEnabled(false);
				itemHeight = mDragItemView.getHeight();
				itemWidth = mDragItemView.getWidth();
				itemCount = getCount();
				columnCount = getNumColumns();
				// Ceiling division: 7 items in 3 columns gives 2 rows with remainder 1, so 3 rows.
				rowCount = itemCount / columnCount;
				remainder = itemCount % columnCount;
				if (remainder != 0) {
					rowCount = rowCount + 1;
				}
				if (dragPosition != AdapterView.INVALID_POSITION) {
					itemOffsetX = pressX - mDragItemView.getLeft();
					itemOffsetY = pressY - mDragItemView.getTop();
					rawOffsetX = (int) (ev.getRawX() - x);
					rawOffsetY = (int) (ev.getRawY() - y);
					dragItemView = mDragItemView;
					// The cache is rebuilt so the snapshot shows the selected, disabled state just
					// applied.
					mDragItemView.destroyDrawingCache();
					mDragItemView.setDrawingCacheEnabled(true);
					Bitmap bm = Bitmap.createBitmap(mDragItemView
							.getDrawingCache());
					vibrator.vibrate(50);// 设置震动时间
					createDragView(bm, (int) ev.getRawX(), (int) ev.getRawY());
					markDragStarted();
					mDragItemView.setVisibility(View.INVISIBLE);//转换成拖住项
					isAnimating = false;
					// Stops parent views from intercepting the moves that follow, so the grid
					// keeps receiving them.
					requestDisallowInterceptTouchEvent(true);
					return true;
				}
				return false;
			}
		});
	}

	public void createDragView(Bitmap bitmap, int x, int y) {
		// Any earlier overlay is removed so only one exists. The size is scaled by 1.2, so a 200px
		// item becomes 240px, and FLAG_NOT_TOUCHABLE lets touches pass through to the grid.
		removeDragView();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - itemOffsetX;
		windowParams.y = y - itemOffsetY;

		windowParams.width = (int) (scale * bitmap.getWidth());
		windowParams.height = (int) (scale * bitmap.getHeight());
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bitmap);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(imageView, windowParams);
		dragView = imageView;
	}

	/** 移除拖拽对象视图 */
	private void removeDragView() {

		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}
	}

	/** 展开高度以显示全部项 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps the size in 30 bits, so MAX_VALUE >> 2 is the largest size that
		// fits; with AT_MOST the grid measures every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	private void markDragStarted() {
		DragGridAdapter adapter = (DragGridAdapter) getAdapter();
		adapter.setDropped(false);
	}

	/** 创建平移动画 */
	public Animation createMoveAnimation(float toXValue, float toYValue) {
		TranslateAnimation moveAnimation;
		// RELATIVE_TO_SELF values are multiples of the child's own size, so 1.0 moves one item
		// width; fill-after holds the child at its end point until the adapter rearranges.
		moveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, toXValue, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, toYValue);


		moveAnimation.setFillAfter(true);
		moveAnimation.setDuration(300);// 动画持续时间 单位 毫秒
		return moveAnimation;
	}

	/** 更新被拖动项的位置 */
	public void updateDragPosition(int x, int y) {
		// Returns early when dragging is off, the finger is between items, or it is still over the
		// current item.
		final int position = pointToPosition(x, y);
		if (!dragEnabled) {
			return;
		}
		if (position == INVALID_POSITION) {
			return;
		}
		if (position == dragPosition) {
			return;
		}
		targetPosition = position;
		// neccessary is true when dragPosition has drifted from fromPosition; steps are then
		// counted from the origin.
		final boolean neccessary = dragPosition != fromPosition;
		if (neccessary) {
			dragPosition = fromPosition;
		}
		// Signed distance: from 1 to 4 gives 3, so items 2, 3 and 4 each slide one cell back.
		int dragSteps = targetPosition - dragPosition;
		if (dragSteps == 0) {
			return;
		}
		int absDeltaSteps = Math.abs(dragSteps);
		if (position != dragPosition) {
			final ViewGroup view = (ViewGroup) getChildAt(dragPosition);
			view.setVisibility(View.INVISIBLE);
            // One cell step as a fraction of item size: spacing 30px over width 200px gives 0.15 +
            // 1 = 1.15 widths.
            float x_vlaue = spacingX / (float) itemWidth+1;
            float y_vlaue = spacingY / (float) itemHeight+1;
            Log.d("x_vlaue", "x_vlaue = " + x_vlaue);
            for (int i = 0; i < absDeltaSteps; ++i) {
                float toX;
                float toY;
                // Moving forward, each item between drag and target slides one step toward the
                // start. Items outside the dragged row may instead move to the end of the row
                // above.
                if (dragSteps > 0) {
				    // Forward with 3 columns, from 1 to 4: item 2 shares row 0 and slides left;
				    // item 3 starts row 1, so it moves two cells right and one row up to the end
				    // of row 0; item 4 slides left.
				    shiftIndex = dragPosition + i + 1;
				    if(dragPosition / columnCount == shiftIndex / columnCount) {
					toX = -x_vlaue;
					toY = 0.0f;
				    } else {

					if (shiftIndex % columnCount == 0) {
						toX = (columnCount - 1) * x_vlaue;
						toY = -y_vlaue;
					}else{
						toX = -x_vlaue;
						toY = 0.0f;
					}
				}

				} else {
				    // Backward with 3 columns, from 4 to 1: item 3 shares row 1 and slides right;
				    // item 2 ends row 0, so it moves two cells left and one row down; item 1
				    // slides right.
				    shiftIndex = dragPosition - i - 1;
					if(dragPosition / columnCount == shiftIndex / columnCount) {
					toX = x_vlaue;
					toY = 0.0f;
				    } else {
						if ((shiftIndex+1)%columnCount==0) {
							toX = -(columnCount - 1) * x_vlaue;
							toY = y_vlaue;
						}else{
							toX = x_vlaue;
							toY = 0.0f;
						}
				}
				}
				ViewGroup child=(ViewGroup) getChildAt(shiftIndex);
				Animation am = createMoveAnimation(toX, toY);
				child.startAnimation(am);
				if (shiftIndex == targetPosition) {
					animationTag = am.toString();
				}
				am.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// Every started slide sets the flag, which pauses further rearranging
						// until the tagged slide ends.
						isAnimating = true;
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Only the target's animation commits: the adapter moves the item, both
						// positions become the target, and rearranging is allowed again.
						if(animation.toString().equalsIgnoreCase(animationTag)){
							DragGridAdapter adapter=(DragGridAdapter) getAdapter();
							adapter.moveItem(fromPosition, targetPosition);
							fromPosition=targetPosition;
							dragPosition = targetPosition;
							isAnimating=false;
						}
					}
				});
			}
		}
	}

}
