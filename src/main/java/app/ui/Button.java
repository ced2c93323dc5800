/*
 * A pressable sprite button. Each update checks its key mask and a tap on its placed bounds, then
 * switches the sprite to the pressed frame. Once that sprite reports finished, the button notifies
 * every listener with its group value and returns to the normal frame. setSprite must be called
 * before update or draw, since both use the sprite.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Button
{
  private Vector listeners = new Vector();
  
  protected Sprite sprite;
  protected long keyMask;
  
  private Rect bounds = new Rect();
  private int x;
  private int y;
  private int group;
  /**
   * 0 until setSprite; 1 shows the normal frame and accepts presses; 2 shows the pressed frame
   * until the animation finishes; 3 only marks a redraw.
   */
  private byte state;
  private short normalFrame;
  private short pressedFrame;
  /**
   * Set when the frame changes, so the next update skips one sprite.update and the sprite is not
   * updated in the same tick its frame was set.
   */
  private boolean dirty;
  
  public void setPosition(int x, int y)
  {
    setX(x);
    setY(y);
  }
  
  public void setX(int x)
  {
    this.x = x;
  }
  
  public void setY(int y)
  {
    this.y = y;
  }
  
  public void setGroup(int group)
  {
    this.group = group;
  }
  
  public void setKeyMask(long keyMask)
  {
    this.keyMask = keyMask;
  }
  
  public void addListener(ValueListener listener)
  {
    if (!listeners.contains(listener))
      listeners.addElement(listener);
  }
  
  protected void notifyListeners()
  {
    for (int i = 0; i < listeners.size(); i++)
      ((ValueListener) listeners.elementAt(i)).onValue(this.group);
  }
  
  public void setSprite(Sprite sprite, int normalFrame, int pressedFrame)
  {
    this.sprite = sprite;
    this.normalFrame = (short) normalFrame;
    this.pressedFrame = (short) pressedFrame;
    // Bounds come from the sprite's frame at this moment, before setState applies the normal
    // frame.
    resolveSprite();
    // On a new button state is still 0, so this passes the inequality check in setState and
    // applies the normal frame.
    setState((byte) 1);
  }
  
  protected void setState(byte state)
  {
    // Setting the current state again does nothing, so the frame is not reassigned and dirty is
    // not raised.
    if (this.state != state)
    {
      this.state = state;
      // GO
      switch (this.state)
      {
        case 1:
          sprite.setFrame(this.normalFrame);
          dirty = true;
        break;
        
        case 2:
          sprite.setFrame(this.pressedFrame);
          dirty = true;
        break;
        
        case 3:
          dirty = true;
        break;
      }
    }
  }
  
  private void checkInput()
  {
    if (GameScreen.isKeyPressed(keyMask) || game.GameScreen.isRectTapped(getBounds(), 0))
      press();
  }
  
  public Rect getBounds()
  {
    // Stored bounds are relative to the sprite; the returned rectangle is moved to the button
    // position, so tap tests use its placement on screen.
    Rect rect = new Rect(bounds);
    rect.moveTo(x, y);
    return rect;
  }
  
  private void resolveSprite()
  {
    if (sprite != null)
    {
      // Usa la primera subcaja del cuadro actual, o la caja completa del cuadro.
      bounds = sprite.data.getSubFrame(sprite.getFrame(), 0);
      if (bounds == null)
        bounds = sprite.data.getBounds(sprite.getFrame());
    }
  }
  
  protected void press()
  {
    if (state == 1)
    {
      // Only a button at rest reacts; input while state 2 is running is ignored.
      setState((byte) 2);
    }
  }
  
  public void update()
  {
    checkInput();
    
    //Llama a accionar si el sprite se está ejecutando y ya terminó.
    switch (state)
    {
      case 2:
      {
       // Listeners fire only after the pressed animation ends: a press in one update and a
       // finished sprite three updates later notifies on that later update.
       if (sprite.isFinished())
       {
          notifyListeners(); 
          setState((byte) 1);
       }
      }
      break;
    }
    
    if (dirty)
      dirty = false;
    else
      sprite.update();
  }
  
  public void draw(Graphics g)
  {
    sprite.draw(g, x, y);
  }
}
