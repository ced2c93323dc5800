/*
 * Plays the start-up splash: a logo held for 1.5 seconds, an optional yes/no prompt, then a timed
 * three-slot logo animation over a background. The state field drives it: 1 shows the logo, 2
 * waits for a left or right tap, 3 steps through the frames table, and 4 is finished. Callers run
 * setSize once, then update and paint each tick. Leaving state 1 happens in paint, while the
 * choice and frame stepping happen in update. The animation runs with GameScreen.frameInterval at
 * 40, restored afterwards.
 */
package game.splash;

import game.GameScreen;
import app.ui.GameUtil;
import app.ui.ImageData;
import app.ui.Rect;
import app.ui.ResourceLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen {
    /**
     * Vertical pixel offsets for a sliding logo: a slot walks 16, 14, 5, 1, -3, -2 and settles at
     * 2, the resting offset used by the first and last frames.
     */
    private short[]  slideOffsets = new short[]{16, 14, 5, 1, -3, -2, 2};
    /**
     * Codes for a flashing slot, not offsets: 18 draws logo51, 15 draws logos[5], -2 draws logo52
     * and 0 draws nothing, so cycling them blinks the logo; empty slots carry 18 only as filler.
     */
    private short[]  flashStates = new short[]{18, 15, -2, 0};
    // Each row holds an image index and a y offset for each of the three logo slots, then the frame duration in
    // milliseconds; -1 leaves a slot empty and 5 marks a flashing logo
    private short[][]  frames = new short[][]{{2, this.slideOffsets[6], 0, this.slideOffsets[6], 1, this.slideOffsets[6], 500}, {2, this.slideOffsets[2], 0, this.slideOffsets[2], 1, this.slideOffsets[2], 40}, {2, this.slideOffsets[1], 0, this.slideOffsets[1], 1, this.slideOffsets[1], 40}, {2, this.slideOffsets[0], 0, this.slideOffsets[0], 1, this.slideOffsets[0], 40, 2}, {-1, this.flashStates[0], -1, this.flashStates[0], -1, this.flashStates[0], 40}, {-1, this.flashStates[0], 5, this.flashStates[0], -1, this.flashStates[0], 40}, {-1, this.flashStates[0], 5, this.flashStates[1], -1, this.flashStates[0], 40}, {-1, this.flashStates[0], 5, this.flashStates[2], -1, this.flashStates[0], 40}, {-1, this.flashStates[0], 5, this.flashStates[3], -1, this.flashStates[0], 40}, {-1, this.flashStates[0], 5, this.flashStates[0], -1, this.flashStates[0], 40}, {-1, this.flashStates[0], 5, this.flashStates[1], 5, this.flashStates[0], 40, 1}, {-1, this.flashStates[0], 5, this.flashStates[2], 5, this.flashStates[1], 40}, {5, this.flashStates[0], 5, this.flashStates[3], 5, this.flashStates[2], 40}, {5, this.flashStates[1], 5, this.flashStates[0], 5, this.flashStates[3], 40}, {5, this.flashStates[2], 5, this.flashStates[1], 5, this.flashStates[0], 40}, {5, this.flashStates[3], 5, this.flashStates[2], 5, this.flashStates[1], 40}, {5, this.flashStates[0], 5, this.flashStates[3], 5, this.flashStates[2], 40}, {5, this.flashStates[1], 5, this.flashStates[0], 5, this.flashStates[3], 40}, {5, this.flashStates[2], 2, this.slideOffsets[0], 5, this.flashStates[0], 40}, {5, this.flashStates[3], 2, this.slideOffsets[1], 5, this.flashStates[1], 40}, {5, this.flashStates[0], 2, this.slideOffsets[2], 5, this.flashStates[2], 40}, {5, this.flashStates[1], 2, this.slideOffsets[3], 5, this.flashStates[3], 40}, {5, this.flashStates[2], 2, this.slideOffsets[4], 5, this.flashStates[0], 40}, {5, this.flashStates[3], 2, this.slideOffsets[5], 5, this.flashStates[1], 40}, {3, this.slideOffsets[0], 2, this.slideOffsets[6], 5, this.flashStates[2], 40}, {3, this.slideOffsets[1], 2, this.slideOffsets[6], 5, this.flashStates[3], 40}, {3, this.slideOffsets[2], 2, this.slideOffsets[6], 5, this.flashStates[0], 40}, {3, this.slideOffsets[3], 2, this.slideOffsets[6], 5, this.flashStates[1], 40}, {3, this.slideOffsets[4], 2, this.slideOffsets[6], 5, this.flashStates[2], 40}, {3, this.slideOffsets[5], 2, this.slideOffsets[6], 5, this.flashStates[3], 40}, {3, this.slideOffsets[6], 2, this.slideOffsets[6], 4, this.slideOffsets[0], 40}, {3, this.slideOffsets[6], 2, this.slideOffsets[6], 4, this.slideOffsets[1], 40}, {3, this.slideOffsets[6], 2, this.slideOffsets[6], 4, this.slideOffsets[2], 40}, {3, this.slideOffsets[6], 2, this.slideOffsets[6], 4, this.slideOffsets[6], 1000}};
    private boolean choiceYes = false;
    private boolean withPrompt;
    private byte state;
    private Image logoImage;
    private Image yesImage;
    private Image noImage;
    private Image promptImage;
    private Image lineImage;
    private Image logo51;
    private Image logo52;
    private Image background;
    private Image[] logos;
    /**
     * GameScreen.frameInterval as it was before the animation set it to frameDelay; written once
     * by saveFrameInterval.
     */
    private int savedFrameInterval;
    private static short frameDelay = 40;
    private boolean timerRunning = false;
    private long timerStart;
    private int timerDuration;
    private int frameIndex = 0;
    private Rect logoArea;
    /**
     * Known width and height pairs; the matching entry's position plus one becomes screenType,
     * e.g. 176x208 is entry 6 and gives type 7.
     */
    private static final short[][] SCREEN_SIZES = new short[][]{{128, 128}, {128, 149}, {128, 160}, {176, 204}, {176, 205}, {176, 206}, {176, 208}, {208, 208}, {176, 220}, {240, 304}, {240, 320}, {320, 240}, {360, 360}};
    public static byte screenType;
    private int width;
    private int height;
    private int centerX;
    private int centerY;
    private boolean swapButtons;
    private boolean imagesLoaded;
    private boolean logosLoaded;
    /**
     * Height kept free under the logo for the prompt block; zero without the prompt, so the logo
     * centres on the full height.
     */
    private int promptHeight;
    private int sideMargin = 2;
    private int bottomMargin = 2;
    private int buttonGap = 4;
    private int lineGap = 4;
    private int promptY;
    private int lineY;
    private int buttonY;
    
    public SplashScreen(boolean withPrompt) {
        super();
        this.withPrompt = withPrompt;
        // Loaded before setSize can run, because computeLayout reads the no, line and prompt image
        // heights when the prompt is on.
        this.loadImages();
        this.setState((byte)1);
    }
    
    public void setSize(int width, int height, boolean swapButtons) {
        this.width = width;
        this.height = height;
        this.centerX = this.width / 2;
        this.centerY = this.height / 2;
        this.swapButtons = swapButtons;
        screenType = 0;
        // screenType is the 1-based index of a known screen size, 0 if unknown
        for(int i = 0; i < SCREEN_SIZES.length; ++i)
        {
            if(width == SCREEN_SIZES[i][0] && height == SCREEN_SIZES[i][1])
            {
                screenType = (byte)(i + 1);
                break;
            }
        }
        this.createLayout();
        this.computeLayout();
    }
    
    private void createLayout() {
        int x208 = 26;
        int y208 = 36;
        int x176 = 9;
        int y176 = 58;
        int x240 = 42;
        int y240 = 95;
        int x320 = 82;
        int y320 = 58;
        int areaWidth = 156;
        int areaHeight = 112;
        // Each case shifts a fixed design position by how far this screen's centre lies from the
        // design screen's; on 240x320 (type 11) the centre is 120,160, so x = 42 + 120 - 120 = 42
        // and y = 95 + 160 - 160 = 95.
        switch(screenType)
        {
            case 8:
            {
                this.logoArea = new Rect(x208 + this.centerX - 104, y208 + this.centerY - 104, areaWidth, areaHeight);
                break;
            }
            case 10:
            case 11:
            case 13:
            {
                this.logoArea = new Rect(x240 + this.centerX - 80 - 40, y240 + this.centerY - 160, areaWidth, areaHeight);
                break;
            }
            // For 176x208 (type 7): x = 9 + 88 - 88 = 9 and y = 58 + 104 - 110 = 52.
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            {
                this.logoArea = new Rect(x176 + this.centerX - 80 - 8, y176 + this.centerY - 110, areaWidth, areaHeight);
                break;
            }
            case 12:
            {
                this.logoArea = new Rect(x320 + this.centerX - 80 - 80, y320 + this.centerY - 60 - 60, areaWidth, areaHeight);
                break;
            }
            default:
            {
                // Shift binds looser than minus, so this halves the spare room: on 128x160, x =
                // (128 - 156) >> 1 = -14 and y = (160 - 112) >> 1 = 24.
                this.logoArea = new Rect(this.width - areaWidth >> 1, this.height - areaHeight >> 1, areaWidth, areaHeight);
                break;
            }
        }
    }
    
    private void loadImages() {
        // The guard prevents reloading; the yes, no, prompt and line images exist only with the
        // prompt, which is also the only case where computeLayout and paintOptions use them.
        if(!this.imagesLoaded) {
            ResourceLoader resourceLoader = new ResourceLoader("/r0");
            if(this.withPrompt)
            {
                ImageData[] images = resourceLoader.loadAll(new String[]{"GLogo.png", "yes.png", "no.png", "yesorno.png", "line.png"});
                this.logoImage = images[0].getImage();
                this.yesImage = images[1].getImage();
                this.noImage = images[2].getImage();
                this.promptImage = images[3].getImage();
                this.lineImage = images[4].getImage();
            } else {
                this.logoImage = resourceLoader.loadAll(new String[]{"GLogo.png"})[0].getImage();
            }
            this.imagesLoaded = true;
        }
    }
    
    private void loadLogos() {
        if(!this.logosLoaded) {
            ResourceLoader resourceLoader = new ResourceLoader("/r0");
            String[] names = new String[6];
            this.logos = new Image[6];
            for(int i = 0; i < names.length; ++i)
            {
                // Builds logo0.png to logo5.png, so logos[i] holds logo i and index 5 is what a
                // flashing slot shows for code 15.
                names[i] = new StringBuffer().append("logo").append(i).append(".png").toString();
            }
            ImageData[] images = resourceLoader.loadAll(names);
            for(int i = 0; i < images.length; ++i)
            {
                this.logos[i] = images[i].getImage();
            }
            images = resourceLoader.loadAll(new String[]{"bg.png", "logo51.png", "logo52.png"});
            this.background = images[0].getImage();
            this.logo51 = images[1].getImage();
            this.logo52 = images[2].getImage();
            // Runs once under the logosLoaded guard, so the saved interval is the one in force
            // before the animation.
            this.saveFrameInterval();
            this.logosLoaded = true;
        }
    }
    
    /**
     * Drops the logo and animation images once the animation ends; the prompt images stay
     * referenced.
     */
    private void releaseImages() {
        this.logoImage = null;
        this.background = null;
        this.logos = null;
        this.logo51 = null;
        this.logo52 = null;
    }
    
    private void saveFrameInterval() {
        this.savedFrameInterval = GameScreen.frameInterval;
        GameScreen.frameInterval = frameDelay;
    }
    
    private void restoreFrameInterval() {
        GameScreen.frameInterval = this.savedFrameInterval;
    }
    
    // Starts a timer on the first call and returns true once the given milliseconds have passed
    private boolean hasWaited(int duration) {
        if(!this.timerRunning) {
            this.timerStart = System.currentTimeMillis();
            // The duration is captured only on the starting call; later arguments are ignored
            // until the timer fires.
            this.timerDuration = duration;
            this.timerRunning = true;
        } else if(System.currentTimeMillis() - this.timerStart >= this.timerDuration) {
            this.timerRunning = false;
            return true;
        }
        return false;
    }
    
    private void drawLogo(Graphics graphics) {
        int logoHeight = this.logoImage.getHeight();
        // Centres the logo in the space above the prompt block: on a 208-high screen with no
        // prompt and a 60-high logo, y = (208 - 0 - 60) / 2 = 74.
        int logoY = (this.height - this.promptHeight - logoHeight) / 2;
        graphics.drawImage(this.logoImage, this.centerX, logoY, Graphics.HCENTER | Graphics.TOP);
    }
    
    private void setState(byte state) {
        this.state = state;
        switch(this.state)
        
        {
        }
    }
    
    public void update() {
        // States 1 and 4 do nothing here; the timed exit from state 1 is polled from paint.
        switch(this.state)
        
        {
            case 2:
            {
                this.checkChoice();
                break;
            }
            case 3:
            {
                this.updateFrames();
                break;
            }
        }
    }
    
    public void paint(Graphics graphics) {
        switch(this.state)
        
        {
            case 1:
            {
                this.paintLogoStage(graphics);
                // Polled on each paint, so the 1500 ms wait only ends while the screen is being
                // painted.
                this.advanceAfterDelay();
                break;
            }
            case 2:
            {
                this.paintPrompt(graphics);
                break;
            }
            case 3:
            {
                this.paintIntro(graphics);
                break;
            }
        }
    }
    
    private void advanceAfterDelay() {
        if(this.hasWaited(1500))
        {
            if(this.withPrompt)
            {
                this.setState((byte)2);
            } else {
                this.loadLogos();
                this.setState((byte)3);
            }
        }
    }
    
    private void paintLogoStage(Graphics graphics) {
        GameUtil.clearScreen(graphics);
        this.drawLogo(graphics);
    }
    
    private void checkChoice() {
        // A left tap always records yes and a right tap no, whether or not swapButtons moved the
        // images; both then load the logos and start the animation.
        if(GameScreen.isLeftTapped()) {
            this.choiceYes = true;
            this.loadLogos();
            this.setState((byte)3);
        } else if(GameScreen.isRightTapped()) {
            this.choiceYes = false;
            this.loadLogos();
            this.setState((byte)3);
        }
    }
    
    private void paintPrompt(Graphics graphics) {
        GameUtil.clearScreen(graphics);
        this.paintOptions(graphics);
        this.drawLogo(graphics);
    }
    
    // Stacks the buttons, the separator line and the prompt from the bottom edge upwards
    private void computeLayout() {
        // With a 208-high screen, a 20-high no image, a 2-high line and a 30-high prompt: buttonY
        // 206, lineY 182, promptY 176, promptHeight 208 - 176 + 30 = 62.
        if(this.withPrompt) {
            this.buttonY = this.height - this.bottomMargin;
            this.lineY = this.buttonY - this.noImage.getHeight() - this.buttonGap;
            this.promptY = this.lineY - this.lineImage.getHeight() - this.lineGap;
            this.promptHeight = this.height - this.promptY + this.promptImage.getHeight();
        } else {
            this.promptHeight = 0;
        }
    }
    
    private void paintOptions(Graphics graphics) {
        int leftX = this.sideMargin;
        int rightX = this.width - this.sideMargin;
        if(this.swapButtons) {
            graphics.drawImage(this.yesImage, rightX, this.buttonY, Graphics.RIGHT | Graphics.BOTTOM);
            graphics.drawImage(this.noImage, leftX, this.buttonY, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            graphics.drawImage(this.yesImage, leftX, this.buttonY, Graphics.LEFT | Graphics.BOTTOM);
            graphics.drawImage(this.noImage, rightX, this.buttonY, Graphics.RIGHT | Graphics.BOTTOM);
        }
        // Tiles the line from x 0 while a tile's left edge is inside the width, so the last tile
        // may overhang the right edge.
        for(int i = 0; i * this.lineImage.getWidth() < this.width; ++i)
        {
            graphics.drawImage(this.lineImage, i * this.lineImage.getWidth(), this.lineY, Graphics.LEFT | Graphics.BOTTOM);
        }
        graphics.drawImage(this.promptImage, this.centerX, this.promptY, Graphics.HCENTER | Graphics.BOTTOM);
    }
    
    private void updateFrames() {
        // Element 6 of a row is its duration, and the index moves on only after that wait, so the
        // 34 rows last at least 500 + 32 × 40 + 1000 = 2780 ms.
        if(this.hasWaited(this.frames[this.frameIndex][6]))
        {
            ++this.frameIndex;
        }
        // Checked right after advancing, so once the last row ends the state becomes 4 before any
        // paint, and paintLogos never indexes past the table.
        if(this.frameIndex >= this.frames.length) {
            this.setState((byte)4);
            this.restoreFrameInterval();
            this.releaseImages();
        }
    }
    
    private void paintIntro(Graphics graphics) {
        GameUtil.clearScreen(graphics);
        graphics.drawImage(this.background, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
        this.paintLogos(graphics);
    }
    
    private void paintLogos(Graphics graphics) {
        int logoY = this.logoArea.getCenterY();
        int anchor = Graphics.HCENTER | Graphics.VCENTER;
        for(int i = 0; i < 3; ++i)
        {
            // Splits the area into three equal columns and centres slot i in column i: for the
            // 156-wide area the centres are 26, 78 and 130 pixels from its left edge.
            int logoX = this.logoArea.x + this.logoArea.width / 6 + i * (this.logoArea.width / 3);
            if(this.frames[this.frameIndex][i * 2] != -1) {
                if(this.frames[this.frameIndex][i * 2] == 5) {
                    int[] shifts = new int[]{0, 0, 0};
                    // A flashing slot's second value chooses the image instead of an offset; code
                    // 0 matches no branch, leaving the slot blank for that frame.
                    if(this.frames[this.frameIndex][i * 2 + 1] == this.flashStates[0]) {
                        graphics.drawImage(this.logo51, logoX + shifts[i], logoY, anchor);
                    } else if(this.frames[this.frameIndex][i * 2 + 1] == this.flashStates[1]) {
                        graphics.drawImage(this.logos[this.frames[this.frameIndex][i * 2]], logoX, logoY, anchor);
                    } else if(this.frames[this.frameIndex][i * 2 + 1] == this.flashStates[2]) {
                        graphics.drawImage(this.logo52, logoX + shifts[i], logoY, anchor);
                    }
                } else {
                    // Other slots draw logos[index] with the row's offset added to the area's y,
                    // so offset 16 sits 14 pixels below the resting offset 2.
                    graphics.drawImage(this.logos[this.frames[this.frameIndex][i * 2]], logoX, this.frames[this.frameIndex][i * 2 + 1] + logoY, anchor);
                }
            }
        }
    }
    
    public boolean isFinished() {
        if(this.state == 4) {
            return true;
        }
        return false;
    }
}
