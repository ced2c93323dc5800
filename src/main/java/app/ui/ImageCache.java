package app.ui;

import javax.microedition.lcdui.Image;

/**
 * Caché de imágenes, para mejorar el acceso a los datos de las mismas.
 */
public class ImageCache
{
  private static IntMap persistentImages = new IntMap();
  private static IntMap persistentSprites = new IntMap();
  private static IntMap images = new IntMap();
  private static IntMap sprites = new IntMap();
  
  
  /**
   * Drops only the non-persistent entries; persistent ones survive.
   */
  public static void clear()
  {
    images.clear();
    sprites.clear();
  }
  
  /**
   * Regresa una imagen almacenada.
   * 
   * @param resourceId
   *          Identificador del recurso.
   * @return La imagen, o null si no está cargada.
   */
  public static Image getImage(int resourceId)
  {
    Object image = images.get(resourceId);
    // The non-persistent map is checked first, so it shadows a persistent entry with the same id.
    if (image == null)
      image = persistentImages.get(resourceId);
    
    return (Image) image;
  }
  
  /**
   * Regresa información de celdas de imagen almacenada.
   * 
   * @param resourceId
   *          Identificador del recurso.
   * @return Los datos del sprite, o null si no están cargados.
   */
  public static SpriteData getSpriteData(int resourceId)
  {
    Object sprite = sprites.get(resourceId);
    if (sprite == null)
      sprite = persistentSprites.get(resourceId);
    
    return (SpriteData) sprite;
  }
  
  /**
   * Regresa un sprite con imagen y estructura almacenadas en memoria.
   * 
   * @param resourceId
   *          Identificador del recurso.
   * @return Un objeto <b>Sprite</b> o null si no puede generarlo.
   */
  public static Sprite getSprite(int resourceId)
  {
    Sprite sprite = null;
    Image image = getImage(resourceId);
    SpriteData data = getSpriteData(resourceId);
    
    // Needs both the image and the sprite data under the same id, as loadSet stores them.
    if (image != null && data != null)
      sprite = new Sprite(image, data);
    
    return sprite;
  }

  /**
   * Carga a memoria imágenes (tipo 1) o datos de sprites (tipo 2).
   * 
   * @param resourceIds
   *          Un array con identificadores de recurso.
   */
  public static final void loadBatch(String groupId, int[] resourceIds, byte resourceType, boolean persist)
  {
		// An empty id array returns before any loader is created.
		if (resourceIds.length <= 0)
			return;
		
		// Cargar como conjunto.
		ResourceLoader loader = new ResourceLoader(groupId);
		String[] resourceNames = null;
		ImageData[] resourceData = null;
		String suffix = null;

		int length = resourceIds.length;
		resourceNames = new String[length];

		// Any type other than 2 gets .png; for example, id 12 with type 2 becomes "12.sprite".
		suffix = (resourceType == 2) ? ".sprite"
				: ".png";

		StringBuffer sb = null;
		for (int i = 0; i < length; i++)
		{
			sb = new StringBuffer();
			sb.append(resourceIds[i]);
			sb.append(suffix);
			resourceNames[i] = sb.toString();
		}

		// Se cargan todas las imagenes juntas para reducir la cantidad de veces
		// que se debe acceder al archivo.
		resourceData = loader.loadAll(resourceNames);

		// Almacenar imagenes cacheadas
		for (int i = 0; i < length; i++)
		{
			// loadAll keeps request order, so result i belongs to resourceIds[i]. Types other than
			// 1 or 2 store nothing.
			int resIndex = resourceIds[i];
			switch (resourceType)
			{
			case 2:
			{
				Object value = new SpriteData(resourceData[i]);
				if (persist)
					persistentSprites.put(resIndex, value);
				else
					sprites.put(resIndex, value);
			}
				break;
			case 1:
			{
				Object value = resourceData[i].getImage();
				if (persist)
					persistentImages.put(resIndex, value);
				else
					images.put(resIndex, value);
			}
				break;
			}
		}
	}
  
  public static void loadSet(String groupId, int[] resourceIds, boolean persist)
  {
    loadBatch(groupId, resourceIds, (byte) 1, persist);
    // Images and sprite data are read in two separate passes over the same group.
    loadBatch(groupId, resourceIds, (byte) 2, persist);
  }
}
