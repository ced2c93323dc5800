/*
 * Static tables of game text and numbers read by other classes: about-screen lines, help pages,
 * story paragraphs, and parallel numeric rows. Many strings embed backslash-y-digit markers, which
 * are left for the text block code to interpret. The numeric tables and the names and colors
 * arrays all have five rows, so they line up by index.
 */
package game;

public class GameInfo {
	
	/**
	 * Stays 0 by default; selectAlternateMode is the only code shown that changes it.
	 */
	public static byte mode;
	public static String channel = "XX";
	public static boolean enabled = false;
    
	// Informational text lines to be displayed on about screen
	public static String infoLines[] = {
			"\\y2游戏名称", "\\y1封印默示录",
			"\\y2版本号", "\\y1V1.0.0",
			"",
			"\\y2发行商", "\\y1示例出版社",
			"\\y2开发商", "\\y1样例工作室",
			"",
			"\\y2客服电话", "\\y1000-00000000",
			"\\y2客服邮箱", "\\y1support@studio.example",
			"",
			"\\y2版权说明",
			"\\y1样例工作室" +
			"为封印默示录游戏的软件著作权人。" +
			"样例工作室授权示例出版社在中国大陆从事本游戏的商业运营。" +
			"示例出版社同时负责处理本游戏运营的相关客户服务及技术支持。"
	};
	
	/**
	 * Each inner array is one help page. MenuScreen shows one page at a time and counts pages by
	 * this array's length, so adding a row adds a page and moves the page counter.
	 */
	public static String[][] helpTexts = new String[][]{
        	{
        		"\\y5【游戏描述】",
        		"\\y1祥和的村庄遭到了魔兽的袭击！" + 
        		"我们的主人公拿起手中的巨剑对抗邪恶！无谓艰难险阻，最终铲除邪恶！",
        	},
        	{
        		"\\y5【使用规则】",
        		"\\y1使用\\y2数字键盘\\y1或\\y2导航键盘\\y1进行游戏操作。",
        	},
        	{
        		"\\y5【声音说明】",
        		"本游戏无声音",
        	},
        	{
        		"\\y5【菜单操作】",
        		"\\y22：\\y1向上移动选项",
        		"\\y28：\\y1向下移动选项",
        		"\\y24：\\y1向左移动选项",
        		"\\y26：\\y1向右移动选项",
        		"\\y25：\\y1确定当前选项",
        		"\\y2左软键：\\y1确定",
        		"\\y2右软键：\\y1返回",
        	},
        	{
        		"\\y5【游戏操作】",
        		"\\y34键或导航左键\\y1：左移动",
        		"\\y36键或导航右键\\y1：右移动",
        		"\\y32键或导航上键\\y1：向上移动",
        		"\\y38键或导航下键\\y1：向下移动",
        		"\\y35键或导航中键\\y1：攻击",
        	},
        	{
        		"\\y5【其它操作】",
        		"\\y2左软键\\y1：菜单",
        	},
        };
	
	/**
	 * Five rows of eight values, matching attributeGrowth row for row and column for column.
	 */
	public static int[][] baseAttributes = new int[][]{
			{20, 0, 0, 20, 200, 100, 0, 0},
			{8, 0, 0, 10, 200, 200, 0, 0},
			{10, 0, 0, 10, 200, 400, 0, 0},
			{8, 0, 0, 10, 200, 200, 0, 0},
			{10, 0, 0, 10, 200, 400, 0, 0},
	};
	
	public static int[][] attributeGrowth = new int[][]{
			{5, 0, 0, 0, 0, 10, 0, 0},
			{1, 0, 0, 0, 0, 50, 0, 0},
			{2, 0, 0, 0, 0, 100, 0, 0},
			{1, 0, 0, 0, 0, 50, 0, 0},
			{2, 0, 0, 0, 0, 100, 0, 0},
	};
	
	/**
	 * Five rows of six values; in every row the last column equals the row's own index.
	 */
	public static int[][] stats = new int[][]{
			{2, 700001, 4, 30, 20, 0},
			{3, 700001, 5, 30, 20, 1},
			{4, 700002, 2, 30, 40, 2},
			{5, 700002, 3, 30, 40, 3},
			{5, 700001, 7, 30, 15, 4},
	};
	
	/**
	 * These are the literal string "null", not Java null, so code reading them gets a real string.
	 */
	public final static String[] names = new String[]{
			"null",
			"头目",
			"null",
			"头目",
			"妖兽国王",
	};
	
	public final static int[] colors = new int[]{
			0x3fb37,
			0xfe0511,
			0xfe0511,
			0xfe0511,
			0xfe0511
	};
	
	/**
	 * Shown by MenuScreen's story mode, which scrolls the paragraphs and starts the game once the
	 * scroll reaches the top.
	 */
	public static final String[] storyTexts = new String[]{
		"祥和的村庄遭到了魔兽的袭击！" + 
        "我们的主人公拿起手中的巨剑对抗邪恶！",
		
		"森林中的怪物数不胜数，道路崎岖错落。" + 
		"我们的主人公到底能否成为拯救世界的英雄？",
		
		"一切尽在你的掌握之中"
	};
	
	public static void selectAlternateMode() {
		mode = 2;
	}
	
}
