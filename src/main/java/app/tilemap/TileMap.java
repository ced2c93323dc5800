package app.tilemap;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import app.ui.GameUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 瓷片（tile）地图渲染与管理类。
 * <p>
 * 负责从一张瓷片图集（tile sheet）中按瓷片索引绘制多层瓷片数据，
 * 并提供从字节数据解析多层瓷片数据的静态方法。
 * <p>
 * 坐标系统：
 * <ul>
 *   <li>地图格子坐标（cellX, cellY）：以 tileWidth/tileHeight 为单位</li>
 *   <li>像素坐标（pixelX, pixelY）：格子坐标 * 瓷片尺寸</li>
 * </ul>
 * <p>
 * 典型用法：
 * <pre>
 *   TileMap map = new TileMap(16, 16);
 *   map.load(tileSheetImage, layers);
 *   map.paintRegion(g, camX, camY, w, h, 0, 0);
 * </pre>
 *
 * @see TileBuffer
 * @see Camera
 */
public final class TileMap{
	/** 逻辑列数（以格子单位）。 */
	public int cols;
	/** 逻辑行数（以格子单位）。 */
	public int rows;
	/** 地图像素宽度（cols * tileWidth）。 */
	public int pixelWidth;
	/** 地图像素高度（rows * tileHeight）。 */
	public int pixelHeight;
	/** 单个瓷片宽度（像素）。 */
	public int tileWidth;
	/** 单个瓷片高度（像素）。 */
	public int tileHeight;
	/** 瓷片图集图像。 */
	private Image tileImage;
	/** 每个瓷片在图集中的像素原点 [下标][x, y]。 */
	private int[][] cellOrigins;
	/** 图集行数（格子单位）。 */
	private int cellRows;
	/** 图集列数（格子单位）。 */
	private int cellCols;
	/** 各层瓷片数据 [层][列][行]。 */
	protected short layers[][][];
	/** 可选的瓷片缓冲，设置后由其负责更新与绘制。 */
	private TileBuffer tileBuffer;

	/**
	 * 构造瓷片地图。
	 *
	 * @param tileWidth  单个瓷片宽度（像素）
	 * @param tileHeight 单个瓷片高度（像素）
	 */
	public TileMap(int tileWidth, int tileHeight) {
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}
	/**
	 * 格子坐标转像素坐标（横）。
	 *
	 * @param x 格子横坐标
	 * @return 像素横坐标
	 */
	public final int colX( int x ){ return x * tileWidth; }
	/**
	 * 格子坐标转像素坐标（纵）。
	 *
	 * @param y 格子纵坐标
	 * @return 像素纵坐标
	 */
	public final int rowY( int y ){return (y * tileHeight);}
	/**
	 * 像素坐标转格子坐标（横）。
	 *
	 * @param x 像素横坐标
	 * @return 格子横坐标
	 */
	public final int colAt( int x ){ return (x / tileWidth); }
	/**
	 * 像素坐标转格子坐标（纵）。
	 *
	 * @param y 像素纵坐标
	 * @return 格子纵坐标
	 */
	public final int rowAt( int y ){ return (y / tileHeight); }
	/**
	 * 从瓷片图集中按瓷片索引绘制单个瓷片。
	 *
	 * @param g         图像上下文
	 * @param tileIndex 图集中瓷片的线性索引（按行优先顺序）
	 * @param transform 翻转/旋转变换
	 * @param x         渲染目标 x（像素）
	 * @param y         渲染目标 y（像素）
	 * @param anchor    锚点
	 */
	public void drawTile(Graphics g, int tileIndex, int transform, int x, int y, int anchor) {
		// Rebuilding the index from row and col gives tileIndex back for any non-negative value.
		// It must be below cellRows * cellCols.
		int row = tileIndex / cellCols;
		int col = tileIndex % cellCols;
		int cellIndex = (row * cellCols) + col;
		int[] origin = cellOrigins[cellIndex];
		GameUtil.drawImageRegion(g, tileImage, origin[0], origin[1],
				tileWidth, tileHeight, transform, x, y, anchor);
	}

	/**
	 * 载入图集与各层瓷片数据，并预先计算图集中每个瓷片的位置。
	 *
	 * @param tileImage 瓷片图集图像
	 * @param layers 各层瓷片数据 [层][列][行]
	 */
	public void load(Image tileImage, short layers[][][]) {
		this.layers = layers;
		// Size comes from layer 0 as [col][row]; layers must be non-empty and every layer at least
		// this size.
		this.cols = this.layers[0].length;
		this.rows = this.layers[0][0].length;
		this.pixelWidth = this.cols * this.tileWidth;
		this.pixelHeight = this.rows * this.tileHeight;
		this.tileImage = tileImage;

		// Partial tiles at the sheet's right or bottom edge are dropped. For example, a 100-px
		// sheet with 16-px tiles gives 6 columns.
		int tw = this.tileImage.getWidth() / this.tileWidth;
		int th = this.tileImage.getHeight() / this.tileHeight;

		this.cellRows = th;
		this.cellCols = tw;

		// 预先计算每个瓷片在图集中的位置，减少运行时计算
		this.cellOrigins = new int[th * tw][2];
		// cellOrigins is row-major with cellCols entries per row, matching drawTile.
		int index = 0;
		for (int y = 0; y < cellRows; y++) {
			for (int x = 0; x < cellCols; x++) {
				cellOrigins[index][0] = x * this.tileWidth;
				cellOrigins[index][1] = y * this.tileHeight;
				index++;
			}
		}
	}
	/**
	 * 渲染单个格子的所有层（从底层到顶层）。
	 * <p>
	 * 每个数据的 bit 8-15 = 瓷片索引 + 1（0 表示空），bit 5-7 = 变换。
	 *
	 * @param g  图像上下文
	 * @param x  格子横坐标
	 * @param y  格子纵坐标
	 * @param dx 渲染 x 坐标
	 * @param dy 渲染 y 坐标
	 */
	protected void paintCell( Graphics g, int x, int y, int dx, int dy ){
		
		if( !inBounds(x,y) )
			return;
		
		// Layers are drawn in array order, so later layers paint over earlier ones.
		for( int i=0; i<layers.length; i++ ){
			short id = layers[i][x][y];
			// For example, 0x0320 gives tile index 2 with transform 1. The mask keeps sign
			// extension out.
			id = (short) (id >>> 8 & 0xff);
			if( id == 0 )
				continue;
			id--;
			int transform = layers[i][x][y];
			transform = transform >>> 5 & 7;
			drawTile( g, id, transform,dx,dy, Graphics.TOP |Graphics.LEFT );
		}
	}

	/**
	 * 获取指定格子第 0 层数据的低 5 位。
	 *
	 * @param x 格子横坐标
	 * @param y 格子纵坐标
	 * @return 低 5 位的值，越界时返回 0
	 */
	public int tileAt(int x, int y) {
		if(inBounds(x, y)) {
			short code = layers[0][x][y];
			// Only layer 0 is read, and only its low 5 bits, which paintCell does not use.
			code = (short) (code & 31);
			return code;
		}
		return 0;
	}
	/**
	 * 判断指定格子是否在地图边界内。
	 *
	 * @param x 格子横坐标
	 * @param y 格子纵坐标
	 * @return 是否在边界内
	 */
	private boolean inBounds(int x, int y) {
		return x >= 0 && y >= 0 && x < cols && y < rows;
	}

	/**
	 * 从字节数据中解析多层瓷片数据。
	 * <p>
	 * 数据格式：<br>
	 *   UTF 字符串 + int rows + int cols + int layerCount<br>
	 *   + 每层按行依次排列的 short 数据
	 *
	 * @param data 地图数据字节流
	 * @return 瓷片数据数组 [层][列][行]，解析失败时可能为 null
	 */
	public static short[][][] parseLayers( byte[] data ){
		short[][][] layers = null ;
		
		try{
			DataInputStream is = new DataInputStream( new ByteArrayInputStream(data) );
			// 数据格式：UTF 字符串 + int 行数 + int 列数 + int 层数 + 各层 short 数据
			is.readUTF();
			// Rows are stored before cols but the array is [layer][col][row]. Data is row-major
			// per layer, so x varies fastest.
			int rows = is.readInt();
			int cols = is.readInt();
			int maxLayers = is.readInt();
			layers = new short[maxLayers][cols][rows];
			
			for( int i=0; i<maxLayers; i++ ){
				for( int y=0; y<rows; y++ ){
					for( int x=0; x<cols; x++ ){
						layers[i][x][y] = is.readShort();
					}
				}
			}

			is.close(); is = null;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return layers;
	}
	/**
	 * 设置瓷片缓冲。
	 *
	 * @param tileBuffer 瓷片缓冲实例
	 */
	public void setTileBuffer(TileBuffer tileBuffer) {
		this.tileBuffer = tileBuffer;
	}

	/**
	 * 每帧调用，若已设置瓷片缓冲则使其失效以便更新。
	 */
	public void update() {
		if(tileBuffer != null) {
			tileBuffer.invalidate();
		}
	}

	/**
	 * 将瓷片地图绘制到相机视口内。
	 *
	 * @param g      图像上下文
	 * @param camera 相机实例
	 */
	public void paintCamera(Graphics g, Camera camera) {
		// With a buffer set, drawing is delegated and paintRegion is not called here.
		if( this.tileBuffer != null ) {
			this.tileBuffer.paint( g, this, camera );
		}
		else {
			paintRegion( g, camera.getX(), camera.getY(),
						 camera.getViewWidth(), camera.getViewHeight(),
						 camera.getOffsetX(), camera.getOffsetY() );
		}
	}

	/**
	 * 将指定区域的瓷片绘制到屏幕上（不经过瓷片缓冲）。
	 *
	 * @param g       图像上下文
	 * @param x       地图像素 x 坐标
	 * @param y       地图像素 y 坐标
	 * @param width   区域宽度
	 * @param height  区域高度
	 * @param offsetX 渲染 x 偏移量
	 * @param offsetY 渲染 y 偏移量
	 */
	public void paintRegion(Graphics g,
							int x, int y,
							int width, int height,
							int offsetX, int offsetY) {
		int cellX = x / tileWidth;
		int cellY = y / tileHeight;
		// Uses the last covered pixel so a region ending on a tile boundary adds no extra column.
		// For example, x=0 and width 32 with 16-px tiles gives cells 0..1.
		int rightCellX = (x + width  - 1) / tileWidth;
		int rightCellY = (y + height - 1) / tileHeight;

		// Clamped so regions partly off the map never index outside the layers.
		if( cellX < 0 ){ cellX = 0; }
		if( cellY < 0 ){ cellY = 0;}
		if(rightCellX > cols - 1) {rightCellX = this.cols - 1;}
		if(rightCellY > rows - 1) {rightCellY = this.rows - 1;}

		// Screen position equals cell pixel minus region origin plus offset, the same formula as
		// Camera.toScreenX.
		int ystart = -y + offsetY;
		int xstart = -x + offsetX;
		for( int cy=cellY; cy<= rightCellY; cy++ ){
			int dy = (cy * tileHeight) + ystart;
			for (int cx = cellX; cx <= rightCellX; cx++) {
				int dx = (cx * tileWidth) + xstart;
				paintCell(g, cx, cy, dx, dy);
			}
		}
	}

}
