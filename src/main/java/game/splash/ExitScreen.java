/*
 * Opens a stored URL through the game MIDlet and then exits the game, on the calling thread or on
 * a new one. The constructor copies the layout rectangle, keeps the URL and loads last.png from
 * /r0. setSize stores the screen size and the thread and button flags. It must come before start,
 * because useThread stays false until set. start goes through launch, which either starts a thread
 * whose run calls openLink or calls openLink directly.
 */
package game.splash;

import app.ui.Rect;
import app.ui.ResourceLoader;

import game.GameScreen;
import game.GameMidlet;

import javax.microedition.lcdui.Image;

public class ExitScreen
    implements Runnable {
    private Rect area;
    private String url;
    private boolean useThread;
    private int width;
    private int height;
    private int centerX;
    private int centerY;
    private boolean swapButtons;
    private static final String[] CONFIRM_TEXT = new String[]{"\u4f60\u786e\u5b9a\u8981\u8bbf\u95ee", "\u6e38\u620f\u9891\u9053", "\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f"};
    private static final String[] TITLE_TEXT = new String[]{"\u786e\u8ba4\u9000\u51fa"};
    private static final String[] MORE_GAMES_TEXT = new String[]{"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053", "wap.games.example"};
    private Image lastImage;
    
    public ExitScreen(Rect rect, String url) {
        super();
        this.copyLayout(rect);
        this.url = url;
        this.loadImage();
    }
    
    public void setSize(int width, int height, boolean useThread, boolean swapButtons) {
        this.width = width;
        this.height = height;
        this.centerX = this.width / 2;
        this.centerY = this.height / 2;
        this.useThread = useThread;
        this.swapButtons = swapButtons;
    }
    
    private void copyLayout(Rect rect) {
        this.area = new Rect(rect);
    }
    
    private void loadImage() {
        // The image is loaded only while lastImage is null, so a second call reuses it.
        if(this.lastImage == null) {
            ResourceLoader resourceLoader = new ResourceLoader("/r0");
            this.lastImage = resourceLoader.load("last.png").getImage();
        }
    }
    
    public void start() {
        this.launch();
    }
    
    private void launch() {
        // With useThread, start returns at once and the request and exit happen on the new thread;
        // otherwise both finish before start returns.
        if(this.useThread) {
            new Thread(this).start();
        } else {
            this.openLink();
        }
        
    }
    
    public void run() {
        this.openLink();
    }
    
    private void openLink() {
        try {
            if(this.url != null) {
                GameMidlet.getInstance().platformRequest(this.url);
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        
        // This runs even when url is null or the request throws, so every call ends by exiting the
        // game.
        GameScreen.getInstance().exit();
    }
}
