package app.ui;

import java.util.Vector;

import app.tilemap.ScrollFrame;
import game.GameUi;
import javax.microedition.lcdui.Graphics;

/**
 * Panel with up to two buttons. A button press finishes it and forwards the action id set for that
 * button.
 */
public class Dialog implements Component, ValueListener
{
  public static short panelWidth = 176;
  public static short panelHeight = 160;
  
  private Vector listeners = new Vector();
  
  private ScrollFrame background;
  private Button leftButton;
  private Button rightButton;
  private TextBlock titleBar;
  
  private int firstAction;
  private int secondAction;
  
  private int backgroundColor = 0;
  
  private boolean finished;
  
  public Dialog(int width, int height, Sprite frameSprite, int backgroundColor, byte actionMode)
  {
    this.backgroundColor = backgroundColor;
    
    // The panel is centered in the view; for example, 176 wide in a 240-wide view gives x = 32.
    int x = (GameScreen.viewWidth - width) / 2;
    int y = (GameScreen.viewHeight - height) / 2;
    
    // Crear caja de diálogo.
    background = ScrollFrame.create(frameSprite, width, height, 2, 20, 2, 2);
    background.setOrigin(x, y);
    
    // Crear botones.
    // Limites de la caja de menu:
    // Potencial arreglo de botones (uno o dos), alineados a izquierda y derecha.        
    int minX = x + 10;
    int maxX = (x + width) - 10;
    // Botones:
    Button left = GameUi.createMenuItemAt((byte) 1, minX, maxX, (y + height));
    Button right = GameUi.createMenuItemAt((byte) 2, minX, maxX, (y + height));
    
    // En caso de cualquier acción, es necesario capturar su valor.
    left.addListener(this);
    // Group values 1 and 2 let onValue tell the buttons apart.
    left.setGroup(1);
    right.addListener(this);
    right.setGroup(2);
    
    // Mode 1 shows both buttons, 2 only the left one, 3 only the right one; any other value shows
    // none.
    switch (actionMode)
    {
      case 1:
        leftButton = left;
        rightButton = right;
      break;
      
      case 2:
        leftButton = left;
      break;
      
      case 3:
        rightButton = right;
      break;
    }
  }
  
  public void setTitle(String title)
  {
    this.titleBar = GameUi.createText(title, background.innerRect(), true);
  }
  
  /**
   * onValue forwards these ids, so they must be set before a button can fire.
   */
  public void setActions(int actionId1, int actionId2)
  {
    this.firstAction = actionId1;
    this.secondAction = actionId2;
  }
  
  public void addListener(ValueListener listener)
  {
    if (!listeners.contains(listener))
      listeners.addElement(listener);
  }
  
  private void notifyListeners(int result)
  {
    for (int i = 0; i < listeners.size(); i++)
      ((ValueListener) listeners.elementAt(i)).onValue(result);
  }
  
  public void update()
  {
    // Actualizar botones (si existen) para activar detectores de eventos.
    if (leftButton != null)
      leftButton.update();
    if (rightButton != null)
      rightButton.update();
  }
  
  /**
   * setTitle must run before the first draw, since titleBar starts null.
   */
  public void draw(Graphics g)
  {
    // Panel
    background.paintFrame(g, true, backgroundColor);
    
    // Título
    titleBar.paint(g, Graphics.VCENTER | Graphics.HCENTER);
    
    // Las opciones disponibles serán mínimo una, máximo dos, sino no hay.
    if (leftButton != null)
      leftButton.draw(g);
    if (rightButton != null)
      rightButton.draw(g);
  }
  
  public void reset()
  {
    // Quitar estado de terminado.
    finished = false;
  }
  
  public boolean isPersistent()
  {
    // El diálogo no necesita permanecer dibujado para seguir en control, ya
    // sea por eventos u operaciones secuenciales.
    return false;
  }
  
  public boolean isInteractive()
  {
    // El diálogo recibe y procesa entrada.
    return true;
  }
  
  public boolean isFinished()
  {
    // Mientras esté activo el diálogo, no terminar.
    return finished;
  }
  
  public void onValue(int value)
  {
    // Any button press finishes the dialog; values other than 1 or 2 notify nobody.
    finished = true;
    
    // Notificar el resultado.
    switch (value)
    {
      case 1:
        notifyListeners(firstAction);
      break;
      
      case 2:
        notifyListeners(secondAction);
      break;
    }
  }
}
