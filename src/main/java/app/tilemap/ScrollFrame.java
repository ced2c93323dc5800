package app.tilemap;

import app.ui.GameScreen;
import app.ui.GameUtil;
import app.ui.Rect;
import app.ui.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * 边框窗口布局类。
 * <p>
 * 使用 8 个边框部件（四角 + 四边）构建窗口边框，
 * 中间区域可选填充指定颜色。
 * <p>
 * contentBox 保存原点与整体尺寸；headerBox 和 footerBox
 * 为相对于原点的边框区域与内部区域。
 * <p>
 * 使用流程：
 * <ol>
 *   <li>{@link #create(Sprite,int,int,int,int,int,int)} 创建实例</li>
 *   <li>{@link #setOrigin(int,int)} 设置原点坐标</li>
 *   <li>{@link #paintFrame(Graphics,boolean,int)} 每帧渲染</li>
 * </ol>
 */
public class ScrollFrame {
	private Rect headerBox;
	private Rect footerBox;
	private int[] columnOffsets, rowOffsets;
	private int cellWidth, cellHeight, gap;
	private int barWidth; // bottom margin
	private int leftInset, topInset; // left and right margins

	// frame parts
	// 0- top-left corner
	// 1- top-right corner
	// 2- bottom-right corner
	// 3- bottom-left corner
	// 4- top edge
	// 5- right edge
	// 6- bottom edge
	// 7- left edge
	public Sprite parts;
	private int gridHeight;
	private int gridWidth;
	private Rect contentBox;

	private ScrollFrame() { }

	public static ScrollFrame create(Sprite portraits,
			 int width, int height,
			 int gridHeight, int gridWidth,
			 int cellWidth, int cellHeight ){
		
		ScrollFrame frame = new ScrollFrame();
		frame.parts = portraits;
		frame.gridHeight = gridHeight;
		frame.gridWidth = gridWidth;
		frame.cellWidth = cellWidth;
		frame.cellHeight = cellHeight;
		frame.contentBox = new Rect(0, 0, width, height);
		frame.layout();
		
		return frame;
	}

	/**
	 * 返回内部区域（footer 区域）加上原点后的绝对矩形。
	 *
	 * @return 换算后的内部区域矩形
	 */
	public Rect footerRect() {
		return new Rect(contentBox.x + footerBox.x,
				contentBox.y + footerBox.y,
				footerBox.width,
				footerBox.height);
	}

	private void layout() {
		computeMargins(); // calculate margins

		if (headerBox == null) {
			headerBox = new Rect();
		}

		headerBox.x = leftInset;
		headerBox.y = gap;
		headerBox.width = contentBox.width - leftInset - topInset;
		headerBox.height = contentBox.height - gap - barWidth;

		if (footerBox == null) {
			footerBox = new Rect();
		}

		footerBox.x = leftInset + cellWidth;
		footerBox.y = gap + gridHeight;
		footerBox.width = headerBox.width - cellWidth - cellHeight;
		footerBox.height = headerBox.height - gridHeight - gridWidth;

		// set offsets
		computeOffsets();
	}

	private void computeMargins() {
		// get top-left corner frame
		Rect topLeft = parts.getFrameRect(0);
		int topLeftX = topLeft.x;
		int topLeftY = topLeft.y;

		Rect topRight = parts.getFrameRect(1);
		int topRightWidth = topRight.x + topRight.width;
		int topRightY = topRight.y;

		Rect bottomRight = parts.getFrameRect(2);
		int bottomRightWidth = bottomRight.x + bottomRight.width;
		int bottomRightHeight = bottomRight.y + bottomRight.height;

		Rect bottomLeft = parts.getFrameRect(3);
		int bottomLeftX = bottomLeft.x;
		int bottomLeftHeight = bottomLeft.y + bottomLeft.height;

		// set margins
		leftInset = -Math.min(topLeftX, bottomLeftX);
		topInset = Math.max(topRightWidth, bottomRightWidth);
		gap = -Math.min(topLeftY, topRightY);
		barWidth = Math.max(bottomLeftHeight, bottomRightHeight);
	}

	private void computeOffsets() {
		// calculate offsets
		int sideHeight = parts.getFrameRect(7).height; // get side bar height
		int rows = (headerBox.height / sideHeight) + 1;

		columnOffsets = new int[rows];
		for (int i = 0; i < columnOffsets.length; i++) {
			columnOffsets[i] = sideHeight * i;
		}

		int bottomWidth = parts.getFrameRect(6).width; // get bottom bar width
		int cols = (headerBox.width / bottomWidth) + 1;

		rowOffsets = new int[cols];
		for (int i = 0; i < rowOffsets.length; i++) {
			rowOffsets[i] = bottomWidth * i;
		}
	}

	/**
	 * 设置边框的逻辑原点坐标。所有区域坐标相对于此原点计算。
	 *
	 * @param x 原点 x 坐标
	 * @param y 原点 y 坐标
	 */
	public void setOrigin(int x, int y) {
		contentBox.x = x;
		contentBox.y = y;
	}

	/**
	 * 渲染边框到指定图像上下文。
	 * <p>
	 * 渲染顺序：先填充内部（如果 fill=true），再绘制四边与四角。
	 *
	 * @param g     图像上下文
	 * @param fill  是否填充框架内部
	 * @param color 填充颜色（RGB）
	 */
	public void paintFrame(Graphics g, boolean fill, int color) {
		if (fill) {
			int x = contentBox.x + headerBox.x;
			int y = contentBox.y + headerBox.y;
			int w = headerBox.width;
			int h = headerBox.height;
			g.setColor(color);
			g.fillRect(x, y, w, h);
		}

		int cx = contentBox.x;
		int cy = contentBox.y;
		int x = cx + headerBox.x;
		int y = cy + headerBox.y;
		GameUtil.pushClip(g);
		g.setClip(0, y, GameScreen.screenWidth, headerBox.height);
		for (int i = 0; i < columnOffsets.length; i++) {
			// left
			parts.drawFrame(g, 7, 0, x, y + columnOffsets[i]);
			// right
			parts.drawFrame(g, 5, 0, x + headerBox.width, y + columnOffsets[i]);
		}

		g.setClip(x, 0, headerBox.width, GameScreen.screenHeight);
		for (int i = 0; i < rowOffsets.length; i++) {
			// top
			parts.drawFrame(g, 4, 0, x + rowOffsets[i], y);
			// bottom
			parts.drawFrame(g, 6, 0, x + rowOffsets[i], y + headerBox.height);
		}
		GameUtil.popClip(g);

		parts.drawFrame(g, 0, 0, x, y); // top-left
		parts.drawFrame(g, 1, 0, x + headerBox.width, y); // top-right
		parts.drawFrame(g, 2, 0, x + headerBox.width, y + headerBox.height); // bottom-right
		parts.drawFrame(g, 3, 0, x, y + headerBox.height); // bottom-left
	}
}
