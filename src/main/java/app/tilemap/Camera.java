package app.tilemap;

import app.ui.GameScreen;
import app.ui.Rect;
import game.GameController;
import game.Sprite;

/**
 * 游戏地图相机，跟随目标精灵移动显示地图切片。
 * <p>
 * 相机在地图像素坐标系中维护自身位置（x, y）和视口尺寸（viewWidth, viewHeight），
 * 通过 {@link #clampToWorld()} 限制相机不超出地图边界。
 * <p>
 * 将世界坐标转换到屏幕坐标的公式：
 * <pre>
 *   screenX = worldX - cameraX + offsetX
 *   screenY = worldY - cameraY + offsetY
 * </pre>
 */
public class Camera {
	/** 相机在地图中的左上角像素坐标（cameraX, cameraY）。 */
	private int x, y;
	/** 屏幕渲染偏移量。 */
	private int offsetX, offsetY;
	/** 视口宽度（默认为屏幕宽度）。 */
	private int viewWidth = GameScreen.screenWidth;
	/** 视口高度（默认为屏幕高度）。 */
	private int viewHeight = GameScreen.screenHeight;
	/** 相机跟随的精灵。 */
	private Sprite target;

	/** 返回相机视口矩形（地图像素坐标系）。 */
	public Rect toRect() {
		return new Rect(x, y, viewWidth, viewHeight);
	}

	/**
	 * 世界 X 坐标转屏幕 X 坐标。
	 *
	 * @param worldX 世界（地图像素）X 坐标
	 * @return 屏幕像素 X 坐标
	 */
	public int toScreenX(int worldX){
		return worldX - x + offsetX;
	}
	/**
	 * 世界 Y 坐标转屏幕 Y 坐标。
	 *
	 * @param worldY 世界（地图像素）Y 坐标
	 * @return 屏幕像素 Y 坐标
	 */
	public int toScreenY( int worldY ){
		return worldY - y + offsetY;
	}

	/** 获取相机左上角世界 X 坐标。 */
	public int getX() { return this.x; }
	/** 设置相机左上角世界 X 坐标。 */
	public void setX(int x) {
		this.x = x;
	}
	/** 获取相机左上角世界 Y 坐标。 */
	public int getY() {
		return this.y;
	}
	/** 设置相机左上角世界 Y 坐标。 */
	public void setY(int y) {
		this.y = y;
	}

	/** 获取屏幕渲染 X 偏移量。 */
	public int getOffsetX(){
		return this.offsetX;
	}
	/** 获取屏幕渲染 Y 偏移量。 */
	public int getOffsetY(){
		return this.offsetY;
	}

	/** 获取视口宽度。 */
	public int getViewWidth() { return viewWidth; }
	/** 获取视口高度。 */
	public int getViewHeight() { return viewHeight; }

	/** 设置相机跟随的精灵。 */
	public void follow(Sprite sprite) { this.target = sprite; }

	/**
	 * 根据跟随目标精灵的位置调整相机，并将其限制在地图边界内。
	 * <p>
	 * 以目标精灵为中心定位视口，然后夹紧相机位置使之不超出地图像素范围。
	 */
	public void clampToWorld() {
		// Without a target, the existing x and y are only clamped.
		if( target != null ){
			int tx = target.getX();
			int ty = target.getY();
			
			// Centres the view on the target. For example, a target at x=200 with a 240-wide view
			// gives x=80, before clamping.
			setX(tx - getViewWidth() / 2);
			setY(ty - getViewHeight() / 2);
		}

		// Each axis checks the left or top edge first, and the else branch checks the right or
		// bottom edge against the map from GameController.
		if (this.x < 0) {
			this.x = 0;
		}
		else if (this.x + viewWidth > GameController.getInstance().cache.map.pixelWidth) {
			this.x = GameController.getInstance().cache.map.pixelWidth - viewWidth;
		}

		if (this.y < 0) {
			this.y = 0;
		}
		else if (this.y + viewHeight > GameController.getInstance().cache.map.pixelHeight) {
			this.y = GameController.getInstance().cache.map.pixelHeight - viewHeight;
		}
	}
}
