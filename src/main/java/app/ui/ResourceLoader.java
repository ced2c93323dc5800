package app.ui;

import java.io.DataInputStream;

/**
 * Loads resources either as separate files under a prefix directory, or from one packed .xdf file
 * per prefix indexed by name hash.
 */
public class ResourceLoader
{
  // Identificadores de tipo
  static final byte XDF = 80;
  static final byte EMPTY = 0;
  static final byte AUDIO_WAV = 1;
  static final byte AUDIO_MID = 2;
  static final byte GFX_PNG = 3;
  
  // Cadenas de formatos
  static private final String XDF_EXT = ".xdf";
  static private final String PNG_EXT = ".png";
  static private final String WAV_EXT = ".wav";
  static private final String MID_EXT = ".mid";
  // Bytes y cadenas de PNG
  static private final byte[] pngSignature = { (byte) 137, 80, 78, 71, 13, 10, 26, 10 };
  static private final byte[] ihdrLength = { 0, 0, 0, 13, 73, 72, 68, 82 };
  static private final byte[] iendChunk = { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
  static private final byte[] ihdrType = "IHDR".getBytes();
  static private final byte[] plteType = "PLTE".getBytes();
  static private final byte[] trnsType = "tRNS".getBytes();
  static private final byte[] idatType = "IDAT".getBytes();
  // Cabeceras de WAV y MIDI
  static private final byte[] riffMagic = { 82, 73, 70, 70 };
  static private final byte[] waveMagic = { 87, 65, 86, 69 };
  static private final byte[] midiMagic = { 102, 109, 116, 32 };
  static private final byte[] mthdMagic = { 77, 84, 104, 100 };
  static private final byte[] midiHeaderLength = { 0, 0, 0, 6 };
  
  
  public ResourceLoader(String prefix)
  {
    this(prefix, false);
  }
  
  /**
   * Crear un nuevo cargador de recursos.
   *
   * @param prefix
   *            El prefijo de los nombres de los recursos. Puede incluir
   *            directorios.
   * @param xdf
   *            true si los archivos de recursos han sido guardados en formato
   *            XDF.
   */
  private ResourceLoader(String prefix, boolean xdf)
  {
    // Si el modo XDF está forzado, se cargan los recursos en XDF.
    
    if (forceXdf)
    {
      // The global flag overrides the argument, so loaders built while it is set always use XDF.
      xdf = true;
    }
    
    StringBuffer sb = new StringBuffer();
    if (prefix != null && prefix.length() != 0)
      sb.append(prefix);
    
    // In XDF mode the prefix names the pack, e.g. "gfx" becomes "gfx.xdf". Otherwise it is the
    // directory that resolvePath joins names to.
    if (xdf)
      sb.append(XDF_EXT);
    
    this.basePath = sb.toString();
    this.useXdf = xdf;
  }
  
  /**
   * Carga un recurso como imagen. El recurso se cargará en el mismo formato en
   * el que fue insertado. Si fue cargado de un conjunto XDF, se cargará el
   * valor sin formato.
   *
   * @param resourceName
   *            El nombre del recurso.
   * @return La imagen.
   */
  public ImageData load(String resourceName)
  {
    ImageData imageData = null;
    try
    {
      if (this.useXdf)
      {
        // XDF: Abrir, cargar y luego cerrar el archivo.
        if (openXdf())
          imageData = loadFromXdf(resourceName);
        
        closeStream();
      }
      else
      {
        imageData = loadSingle(resolvePath(resourceName));
      }
    }
    catch (Exception e)
    {
      // Any failure is printed and null is returned, so callers must check the result.
      e.printStackTrace();
    }
    
    return imageData;
  }
  
  /**
   * Cargar recursos múltiples.
   *
   * @param names
   *            Nombres de los recursos.
   * @return Un arreglo de datos tipo imagen en el mismo orden en el que fueron
   *         solicitados.
   */
  public ImageData[] loadAll(String[] names)
  {
    ImageData[] imagens = null;
    try
    {
      if (this.useXdf)
      {
        if (openXdf())
          imagens = loadAllFromXdf(names);
        
        closeStream();
      }
      else
      {
        int size = names.length;
        String[] nomesAbsolutos = new String[size];
        
        for (int i = 0; i < size; i++)
          nomesAbsolutos[i] = resolvePath(names[i]);
        
        imagens = loadMany(nomesAbsolutos);
      }
    }
    catch (Exception e)
    {
      // A failure yields null for the whole batch, not a partly filled array.
      e.printStackTrace();
    }
    
    return imagens;
  }
  
  // ////////////////////////////////////////////////////////////////////////////
  // Implementación privada
  
  /*
   * Modo XDF: flag para saber si se debe usar el formato de conjuntos o las
   * versiones individuales.
   */
  private boolean useXdf;
  /*
   * Cabecera del XDF.
   */
  private int resourceCount;
  /*
   * Ruta base, combina los nombres de origen y destino.
   */
  private String basePath;
  /*
   * Índice de archivos y flag de verificación si el cargador está listo.
   */
  private int[] hashes;
  private int[] lengths;
  private int[] flags;
  private int[] positions;
  private byte[] types;
  private boolean ready;
  /*
   * Flujo de entrada.
   */
  private DataInputStream stream;
  
  /**
   * Abre el flujo base y lee las cabeceras del XDF si aún no se han leído.
   *
   * @return El valor <b>true</b> si es exitoso el acceso al XDF.
   */
  private boolean openXdf() throws Exception
  {
    // A fresh stream is opened on every call; the index is parsed only the first time per loader.
    stream = new DataInputStream(new Object().getClass().getResourceAsStream(
        this.basePath));
    
    if (!isReady())
    {
      ready = readXdfIndex();
      return ready;
    }
    else
    {
      // Positions are absolute offsets. After the index, or after this skip, the stream sits at
      // entry 0, which is where skipTo measures from.
      stream.skip(positions[0]);
      return true;
    }
  }
  
  private void closeStream() throws Exception
  {
    if (stream != null)
    {
      stream.close();
      stream = null;
    }
  }
  
  private boolean readXdfIndex() throws Exception
  {
    // Header: UTF name "XDF", int version 0x0100, entry count and one ignored int. Any mismatch
    // returns false and leaves ready false.
    String name = stream.readUTF();
    if (!name.equals("XDF"))
      return false;
    
    int version = stream.readInt();
    if (version != 0x0100)
      return false;
    
    resourceCount = stream.readInt();
    
    stream.readInt();
    
    // Leer datos de cada archivo.
    hashes = new int[resourceCount];
    lengths = new int[resourceCount];
    flags = new int[resourceCount];
    positions = new int[resourceCount];
    types = new byte[resourceCount];
    
    // Each entry takes 13 bytes: hash, length and position ints, plus a type byte.
    for (int i = 0; i < resourceCount; i++)
    {
      hashes[i] = stream.readInt();
      lengths[i] = stream.readInt();
      positions[i] = stream.readInt();
      types[i] = stream.readByte();
    }
    
    return true;
  }
  
  private boolean isReady()
  {
    return ready;
  }
  
  private ImageData loadFromXdf(String resourceName) throws Exception
  {
    ImageData imagen = null;
    int indexOf = findIndex(hashOf(resourceName));
    
    if (indexOf != -1)
    {
      // Leer datos
      skipTo(0, indexOf);
      byte[] bytes = readData(indexOf);
      // Tipo
      byte type = types[indexOf];
      imagen = new ImageData(bytes, type);
    }
    
    return imagen;
  }
  
  private ImageData[] loadAllFromXdf(String[] resourceNames) throws Exception
  {
    int len = resourceNames.length;
    ImageData[] result = new ImageData[len];
    
    // Buscar cada uno de los archivos por separado.
    int[][] indexMap = new int[len][2];
    for (int i = 0; i < len; i++)
    {
      int hash = hashOf(resourceNames[i]);
      // Rows hold the request slot and the entry index. Names not found keep -1, and their result
      // stays null.
      indexMap[i][1] = findIndex(hash);
      indexMap[i][0] = i;
    }
    // Ordenar por índice.
    GameUtil.sortRowsByColumn(indexMap, 1, true);
    
    // Cargar archivos de forma secuencial.
    for (int i = 0; i < len; i++)
    {
      // Sorted by entry index, the stream only moves forward. Rows with -1 sort first, so the
      // first hit gets origin -1 + 1 = 0.
      if (indexMap[i][1] != -1)
      {
        // Desplazarse al siguiente desde su ubicación anterior.
        int origin = (i == 0) ? 0 : indexMap[i - 1][1] + 1;
        // Skipping from the entry after the previous one assumes entries are stored back to back
        // in index order.
        int target = indexMap[i][1];
        skipTo(origin, target);
        // Leer datos
        byte[] data = readData(target);
        // Tipo
        byte type = types[target];
        ImageData imagen = new ImageData(data, type);
        result[indexMap[i][0]] = imagen;
      }
    }
    
    return result;
  }
  
  /**
   * Calcula un código hash del nombre del recurso.
   *
   * @param resourceName
   *            Nombre asignado a un recurso.
   * @return El código hash. Se toma por supuesto que no habrá colisiones.
   */
  private static int hashOf(String resourceName)
  {
    // The stored hashes must equal String.hashCode of each name; collisions are not handled.
    return resourceName.hashCode();
  }
  
  /**
   * Busca el hash y si lo encuentra regresa su ubicación en el arreglo
   * de índices.
   *
   * @param hash
   *            valor a buscar.
   * @return La ubicación (en el arreglo hashes) del hash, o -1 si no lo está.
   */
  private int findIndex(int hash)
  {
    int start = 0;
    int end = hashes.length - 1;
    int indice = -1;
    
    while (start <= end)
    {
      // Binary search, so the index must store hashes in ascending order or lookups miss.
      int middle = (start + end) >> 1;
      if (hashes[middle] == hash)
      {
        indice = middle;
        break;
      }
      
      if (hashes[middle] < hash)
        start = middle + 1;
      else
        end = middle - 1;
    }
    
    return indice;
  }
  
  private void skipTo(int origen, int destino) throws Exception
  {
    // Negative indices clamp to 0; equal or backward targets do not move the stream.
    if (origen < 0)
      origen = 0;
    if (destino < 0)
      destino = 0;
    
    // Si se debe avanzar...
    if (destino > origen)
    {
      // Salta la distancia entre ambas posiciones.
      int displacement = (positions[destino] - positions[origen]);
      stream.skip(displacement);
    }
  }
  
  private byte[] readData(int index) throws Exception
  {
    byte[] bytes = null;
    if (index >= 0)
    {
      // For PNG entries the stored length must equal the size of the rebuilt file.
      int length = lengths[index];
      byte type = types[index];
      
      bytes = new byte[length];
      switch (type)
      {
      // Audio entries return a zero-filled array of that length and leave the stream where it is.
      case AUDIO_WAV:
      case AUDIO_MID:
        // Los recursos de audio no se leen del flujo.
        break;
      case GFX_PNG:
        readPng(stream, bytes);
        break;
      default:
        readRaw(stream, bytes);
        break;
      }
    }
    
    return bytes;
  }
  
  /**
   * Rebuilds a standard PNG from a stripped form. The stream holds a chunk count, a flag byte,
   * then each chunk's length, body and CRC without its type. The signature, the IHDR length, the
   * chunk types and IEND are written here.
   */
  private void readPng(DataInputStream in, byte[] data) throws Exception
  {
    int cpos = 0;
    
    // Leer cabecera sin procesar.
    int chunkCount = in.readShort();
    byte flags = in.readByte();
    
    // Bit 0: hay paleta; bit 1: hay transparencia.
    boolean palette = ((flags & (1 << 0)) != 0);
    boolean transparent = ((flags & (1 << 1)) != 0);
    
    // PNG: Cabecera
    int varLength = 0;
    varLength = pngSignature.length;
    copyBytes(data, cpos, pngSignature);
    cpos += varLength;
    // Longitud
    varLength = 13;
    writeInt(data, cpos, varLength);
    cpos += 4;
    // Tipo
    copyBytes(data, cpos, ihdrType);
    cpos += ihdrType.length;
    // Cuerpo
    varLength += 4;
    // This is the body plus its 4-byte CRC; the IHDR section totals 8 + 4 + 4 + 17 = 33 output
    // bytes.
    in.read(data, cpos, varLength);
    cpos += varLength;
    
    // PNG: Paleta
    if (palette)
    {
      // Each further chunk consumes length + 8 stream bytes and writes length + 12.
      varLength = in.readInt();
      writeInt(data, cpos, varLength);
      cpos += 4;
      // Tipo
      copyBytes(data, cpos, plteType);
      cpos += plteType.length;
      // Cuerpo
      varLength += 4;
      in.read(data, cpos, varLength);
      cpos += varLength;
    }
    
    // PNG: Transparencia
    if (transparent)
    {
      varLength = in.readInt(); // siempre y cuando exista un chunk de
      // transparencia
      writeInt(data, cpos, varLength);
      cpos += 4;
      // Tipo
      copyBytes(data, cpos, trnsType);
      cpos += trnsType.length;
      // Cuerpo
      varLength += 4;
      in.read(data, cpos, varLength);
      cpos += varLength;
    }
    
    // PNG: Múltiples fragmentos IDAT
    for (int i = 0; i < chunkCount; i++)
    {
      varLength = in.readInt();
      writeInt(data, cpos, varLength);
      cpos += 4;
      // Tipo
      copyBytes(data, cpos, idatType);
      cpos += idatType.length;
      // Cuerpo
      varLength += 4;
      in.read(data, cpos, varLength);
      cpos += varLength;
    }
    
    // Cola
    copyBytes(data, cpos, iendChunk);
  }
  
  private void readRaw(DataInputStream in, byte[] data) throws Exception
  {
    // Datos sin procesar.
    in.read(data);
  }
  
  /**
   * Big-endian, as PNG chunk lengths are stored.
   */
  private void writeInt(byte[] data, int offset, int val)
  {
    data[offset] = (byte) ((val >>> 24) & 0xFF);
    data[offset + 1] = (byte) ((val >>> 16) & 0xFF);
    data[offset + 2] = (byte) ((val >>> 8) & 0xFF);
    data[offset + 3] = (byte) (val & 0xFF);
  }
  
  private void copyBytes(byte[] dst, int dstPos, byte[] src)
  {
    System.arraycopy(src, 0, dst, dstPos, src.length);
  }
  
  private ImageData loadSingle(String fileName) throws Exception
  {
    // No se verifica la existencia del recurso, sólo se genera la excepción
    // si no se pudo cargar el recurso.
    DataInputStream in = new DataInputStream(new Object().getClass()
        .getResourceAsStream(fileName));
    byte[] data = new byte[in.available()];
    in.read(data);
    in.close();
    in = null;
    // Tipo
    byte type = typeOf(fileName);
    // Generar y retornar la imagen.
    return new ImageData(data, type);
  }
  
  private ImageData[] loadMany(String[] fileNames) throws Exception
  {
    // Cargar cada recurso por separado.
    int len = fileNames.length;
    ImageData[] result = new ImageData[len];
    for (int i = 0; i < len; i++)
      result[i] = loadSingle(fileNames[i]);
    
    return result;
  }
  
  private String resolvePath(String fileName)
  {
    StringBuffer fullPath = new StringBuffer(basePath);
    // fileName must be non-empty. A missing leading slash is added, e.g. "gfx" plus "12.png" gives
    // "gfx/12.png".
    if (fileName.charAt(0) != '/')
      fullPath.append('/');
    
    fullPath.append(fileName);
    return fullPath.toString();
  }
  
  private static byte typeOf(String resourceName)
  {
    byte type = EMPTY;
    if (resourceName.endsWith(WAV_EXT))
      type = AUDIO_WAV;
    else if (resourceName.endsWith(MID_EXT))
      type = AUDIO_MID;
    else if (resourceName.endsWith(PNG_EXT))
      type = GFX_PNG;
    else if (resourceName.endsWith(XDF_EXT))
      type = XDF;
    
    return type;
  }
  
  /*
   * Permite forzar la habilitación del modo de recursos en formato XDF.
   */
  private static boolean forceXdf;
  
  /**
   * Affects only loaders constructed after the call.
   */
  public static void setForceXdf(boolean force)
  {
    forceXdf = force;
  }
}
