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
 * contentBox 保存原点与整体尺寸；borderBox 和 innerBox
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
	private Rect borderBox;
	private Rect innerBox;
	private int[] columnOffsets, rowOffsets;
	private int leftPadding, rightPadding, topMargin;
	private int bottomMargin;
	private int leftMargin, rightMargin;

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
	private int topPadding;
	private int bottomPadding;
	private Rect contentBox;

	/**
	 * Instances come only from create(), which runs layout(), so the boxes and offset arrays are
	 * set before any paint.
	 */
	private ScrollFrame() { }

	/**
	 * width and height are the whole frame including corner overhang; the paddings inset innerBox
	 * further from borderBox.
	 */
	public static ScrollFrame create(Sprite parts,
			 int width, int height,
			 int topPadding, int bottomPadding,
			 int leftPadding, int rightPadding ){
		
		ScrollFrame frame = new ScrollFrame();
		frame.parts = parts;
		frame.topPadding = topPadding;
		frame.bottomPadding = bottomPadding;
		frame.leftPadding = leftPadding;
		frame.rightPadding = rightPadding;
		frame.contentBox = new Rect(0, 0, width, height);
		// layout() reads the frame rects from parts, so parts must be assigned before this call.
		frame.layout();
		
		return frame;
	}

	/**
	 * 返回内部区域加上原点后的绝对矩形。
	 *
	 * @return 换算后的内部区域矩形
	 */
	public Rect innerRect() {
		return new Rect(contentBox.x + innerBox.x,
				contentBox.y + innerBox.y,
				innerBox.width,
				innerBox.height);
	}

	private void layout() {
		computeMargins(); // calculate margins

		if (borderBox == null) {
			borderBox = new Rect();
		}

		borderBox.x = leftMargin;
		borderBox.y = topMargin;
		// For example, width 200 with margins of 8 and 8 gives a 184-px border box.
		borderBox.width = contentBox.width - leftMargin - rightMargin;
		borderBox.height = contentBox.height - topMargin - bottomMargin;

		if (innerBox == null) {
			innerBox = new Rect();
		}

		innerBox.x = leftMargin + leftPadding;
		innerBox.y = topMargin + topPadding;
		innerBox.width = borderBox.width - leftPadding - rightPadding;
		innerBox.height = borderBox.height - topPadding - bottomPadding;

		// set offsets
		computeOffsets();
	}

	/**
	 * Corner frame rects are relative to their draw point. Negative x or y on the left or top
	 * corners is the overhang outward; x+width or y+height on the right or bottom corners is the
	 * extent past the point. Each margin takes the larger of its two corners.
	 */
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
		leftMargin = -Math.min(topLeftX, bottomLeftX);
		rightMargin = Math.max(topRightWidth, bottomRightWidth);
		topMargin = -Math.min(topLeftY, topRightY);
		bottomMargin = Math.max(bottomLeftHeight, bottomRightHeight);
	}

	private void computeOffsets() {
		// calculate offsets
		int sideHeight = parts.getFrameRect(7).height; // get side bar height
		// One piece beyond the whole count covers the remaining length; the clip in paintFrame
		// trims the overrun. For example, height 100 with 16-px sides gives 7 pieces at 0..96.
		int rows = (borderBox.height / sideHeight) + 1;

		columnOffsets = new int[rows];
		for (int i = 0; i < columnOffsets.length; i++) {
			columnOffsets[i] = sideHeight * i;
		}

		// The bottom edge width (part 6) sets the step for both the top and bottom edges; the left
		// edge height (part 7) sets it for both sides.
		int bottomWidth = parts.getFrameRect(6).width; // get bottom bar width
		int cols = (borderBox.width / bottomWidth) + 1;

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
		// Only moves the frame; layout is not recomputed.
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
		// The fill covers borderBox, not innerBox.
		if (fill) {
			int x = contentBox.x + borderBox.x;
			int y = contentBox.y + borderBox.y;
			int w = borderBox.width;
			int h = borderBox.height;
			g.setColor(color);
			g.fillRect(x, y, w, h);
		}

		int cx = contentBox.x;
		int cy = contentBox.y;
		int x = cx + borderBox.x;
		int y = cy + borderBox.y;
		GameUtil.pushClip(g);
		// Clips to the border height so the repeated side pieces do not run past the corners
		// vertically.
		g.setClip(0, y, GameScreen.screenWidth, borderBox.height);
		for (int i = 0; i < columnOffsets.length; i++) {
			// left
			parts.drawFrame(g, 7, 0, x, y + columnOffsets[i]);
			// right
			parts.drawFrame(g, 5, 0, x + borderBox.width, y + columnOffsets[i]);
		}

		// Clips to the border width for the top and bottom pieces.
		g.setClip(x, 0, borderBox.width, GameScreen.screenHeight);
		for (int i = 0; i < rowOffsets.length; i++) {
			// top
			parts.drawFrame(g, 4, 0, x + rowOffsets[i], y);
			// bottom
			parts.drawFrame(g, 6, 0, x + rowOffsets[i], y + borderBox.height);
		}
		// The clip is restored before the corners are drawn, because corners extend outside
		// borderBox and would otherwise be cut.
		GameUtil.popClip(g);

		parts.drawFrame(g, 0, 0, x, y); // top-left
		parts.drawFrame(g, 1, 0, x + borderBox.width, y); // top-right
		parts.drawFrame(g, 2, 0, x + borderBox.width, y + borderBox.height); // bottom-right
		parts.drawFrame(g, 3, 0, x, y + borderBox.height); // bottom-left
	}
}
