package app.ui;

import javax.microedition.lcdui.Image;

/**
 * Datos de un recurso tal como los lee ResourceLoader: sus bytes y su tipo.
 */
public class ImageData
{
  private byte[] data;
  private byte type;
  
  public ImageData(byte[] data, byte type)
  {
    this.data = data;
    this.type = type;
  }
  
  public byte[] getBytes()
  {
    return data;
  }
  
  /**
   * @return La imagen de un PNG, o null si el recurso no es una imagen.
   */
  public Image getImage()
  {
    if (type != ResourceLoader.GFX_PNG)
      return null;
    
    return Image.createImage(data, 0, data.length);
  }
}
