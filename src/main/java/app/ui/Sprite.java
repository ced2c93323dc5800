package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite animado dibujado desde un SpriteData: cada cuadro (frame) se arma con
 * celdas de la imagen, y cada pieza es una secuencia de cuadros con su duración
 * en ticks.
 */
public class Sprite
{
  public SpriteData data;
  public int x;
  public int y;
  public boolean visible = true;
  
  private Image image;
  private int frame;
  private int transform;
  private short[] sequence;
  private int step;
  private int ticks;
  private boolean finished;
  
  public Sprite(Image image, SpriteData data)
  {
    this.image = image;
    this.data = data;
  }
  
  /**
   * Muestra un solo cuadro; no hay secuencia que reproducir, así que termina de
   * inmediato.
   */
  public void setFrame(int frame)
  {
    this.frame = frame;
    this.sequence = null;
    this.finished = true;
  }
  
  public int getFrame()
  {
    return frame;
  }
  
  /**
   * Reproduce una pieza desde su primer paso.
   */
  public void setSequence(int index)
  {
    // Piece layout: [1] is the step count, [2] the format, and the steps start at index 4.
    sequence = data.pieces[index];
    step = 0;
    ticks = 0;
    finished = false;
    // The first step's frame shows at once, before any update.
    frame = stepEntry(0);
  }
  
  /**
   * Avanza un tick; al pasar el último paso vuelve al primero y queda terminada.
   */
  public void update()
  {
    if (sequence == null)
      return;
    
    ticks++;
    // A step lasts its duration in updates. A duration of 2 advances on the second update; 1 or 0
    // advances on every update.
    if (ticks < stepEntry(1))
      return;
    
    ticks = 0;
    step++;
    if (step >= sequence[1])
    {
      step = 0;
      // The piece keeps looping, and finished stays true until setSequence or setFrame.
      finished = true;
    }
    frame = stepEntry(0);
  }
  
  // Formato 1: cuadro y duración por paso; si no, sólo el cuadro (un tick).
  private int stepEntry(int column)
  {
    if (sequence[2] == 1)
      return sequence[4 + step * 2 + column];
    
    return (column == 0) ? sequence[4 + step] : 1;
  }
  
  public boolean isFinished()
  {
    return finished;
  }
  
  public void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }
  
  public void setTransform(int transform)
  {
    this.transform = transform;
  }
  
  public void draw(Graphics g)
  {
    draw(g, x, y);
  }
  
  public void draw(Graphics g, int x, int y)
  {
    if (visible)
      drawFrame(g, frame, transform, x, y);
  }
  
  /**
   * Dibuja las celdas de un cuadro con su ancla en (x, y); con espejo, las
   * celdas se reflejan alrededor del ancla.
   */
  public void drawFrame(Graphics g, int frame, int transform, int x, int y)
  {
    // Frame layout: [1] is the cell count, then records of 4 from index 8 (cell, dx, dy,
    // transform). A cell holds x, y, width and height in the image.
    short[] parts = data.frames[frame];
    for (int i = 0; i < parts[1]; i++)
    {
      int offset = 8 + i * 4;
      short[] cell = data.cells[parts[offset]];
      int dx = parts[offset + 1];
      int cellTransform = parts[offset + 3];
      if (transform == javax.microedition.lcdui.game.Sprite.TRANS_MIRROR)
      {
        // Mirrors the cell's left edge around the anchor, as Rect.applyTransform does: dx 8 with
        // width 20 becomes -28. The XOR flips the cell's own mirror.
        dx = -dx - cell[2];
        cellTransform ^= javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
      }
      GameUtil.drawImageRegion(g, image, cell[0], cell[1], cell[2], cell[3], cellTransform,
          x + dx, y + parts[offset + 2], Graphics.TOP | Graphics.LEFT);
    }
  }
  
  /**
   * @return La caja de un cuadro, en la posición del sprite.
   */
  public Rect getFrameRect(int frame)
  {
    return place(data.getBounds(frame));
  }
  
  public Rect getArea()
  {
    return getFrameRect(frame);
  }
  
  /**
   * @return La subcaja i del cuadro actual en la posición del sprite, o null si
   *         el cuadro no la tiene.
   */
  public Rect getHitBox(int i)
  {
    Rect box = data.getSubFrame(frame, i);
    if (box == null)
      return null;
    
    return place(box);
  }
  
  private Rect place(Rect box)
  {
    // Mirror first, then move, because the mirror works on anchor-relative offsets. In the other
    // order the world position would be mirrored too.
    box.applyTransform(transform);
    box.moveTo(x, y);
    return box;
  }
}
