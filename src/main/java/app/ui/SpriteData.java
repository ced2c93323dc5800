/*
 * Decodes a binary sprite description into flat short arrays: an optional cell table, one array
 * per frame holding its counts, main box and variable sections, and one array per piece holding
 * its quad entries. All data is read once in the constructor, in the fixed order head, cells,
 * frames, pieces. getSubFrame and getBounds then index straight into the frame arrays.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteData
{
  /**
   * Each frame holds [0] length, [1] sub-rectangle count, [2] cell group count, [3] box count,
   * [4..7] main box, then 4 shorts per sub-rectangle, 4 per cell group and 2 per box.
   */
  short[][] frames;
  int frameCount;
  /**
   * Each piece holds [0] length, [1] quad count, [2] format, [3] low 16 bits of the transform,
   * then the quad entries.
   */
  short[][] pieces;
  int pieceCount;
  /**
   * Four shorts per cell; left null when the flags select the other cell format.
   */
  short[][] cells;
  int cellCount;
  ///////////////////////////////////////////////////////////////////////////
  //Constructor

  public SpriteData(ImageData imageData)
  {
    parse(imageData);
  }

  void parse(ImageData imageData)
  {
    DataInputStream in = null;
    // A short or malformed stream stops parsing at the failing read; the exception is printed and
    // any fields read so far keep their values.
    try
    {
      byte[] spriteData = imageData.getBytes();
      in = new DataInputStream( new ByteArrayInputStream(spriteData));

      //------------- slice head -------------------
      in.readInt();
      // The leading int and this byte are read only to move past them.
      in.readByte();
      byte flags = in.readByte();
      // Flag bit value 2 selects cell format 1, which stores no cell table here; cellCount is read
      // either way.
      byte cellFormat = (byte) ((flags & 2) != 0 ? 1 : 0);

      //------------- slice cells ------------------
      cellCount = in.readInt();
      if (cellFormat == 0)
      {
        cells = new short[cellCount][4];
        for (short i = 0; i < cellCount; i++)//for each cell
        {
          cells[i][0] = in.readShort();
          cells[i][1] = in.readShort();
          cells[i][2] = in.readShort();
          cells[i][3] = in.readShort();
        }
      }
      //------------- slice frames -----------------
      frameCount = in.readInt();
      frames = new short[frameCount][];
      for (short i = 0; i < frameCount; i++)//for each frame
      {
        //------ definitions -----------------
        short frameLength = 0;//sizeof frame
        short subRectCount = 0;
        short ccgCount = 0;
        short boxCount = 0;
        short staticLength = 8;//length, counts, frame box (8 elements)
        short offset = 8;
        
        //------ allocate frame --------------
        //get counts
        subRectCount = (short) in.readInt();
        ccgCount = (short) in.readInt();
        boxCount = (short) in.readInt();

        // For example, 2 sub-rectangles, 1 cell group and 3 boxes give 8 + 8 + 4 + 6 = 26 shorts;
        // the sum is narrowed to short.
        frameLength = (short) (((subRectCount * 4) + (ccgCount * 4) + (boxCount * 2)) + staticLength);
        frames[i] = new short[frameLength];
        frames[i][0] = frameLength;
        //set counts
        frames[i][1] = subRectCount;
        frames[i][2] = ccgCount;
        frames[i][3] = boxCount;
        //get main box
        frames[i][4] = in.readShort();
        frames[i][5] = in.readShort();
        frames[i][6] = in.readShort();
        frames[i][7] = in.readShort();

        //------ parse frame sections --------
        //cells
        for (short j = 0; j < subRectCount; j++)
        {
          // offset starts at 8, just past the header, and each section continues where the
          // previous one ended.
          frames[i][0 + offset] = in.readShort();
          frames[i][1 + offset] = in.readShort();
          frames[i][2 + offset] = in.readShort();
          frames[i][3 + offset] = in.readShort();
          offset += 4;
        }
        //cell groups
        for (short j = 0; j < ccgCount; j++)
        {
          frames[i][0 + offset] = in.readShort();
          frames[i][1 + offset] = in.readShort();
          frames[i][2 + offset] = in.readShort();
          frames[i][3 + offset] = in.readShort();
          offset += 4;
        }
        //bounding boxes
        for (short j = 0; j < boxCount; j++)
        {
          frames[i][0 + offset] = in.readShort();
          frames[i][1 + offset] = in.readShort();
          offset += 2;
        }
      }

      //------------- slice pieces -----------------
      pieceCount = in.readInt();
      pieces = new short[pieceCount][];
      for (short i = 0; i < pieceCount; i++)//for each piece
      {
        short pieceLength = 0;
        // The int count is narrowed to a byte, so only its low 8 bits are kept.
        byte quadCount = (byte) in.readInt();
        byte pieceFormat = in.readByte();

        // Format 1 stores two shorts per quad and any other value stores one, so 3 quads give 3 *
        // 2 + 4 = 10 entries in format 1 and 7 otherwise.
        if (pieceFormat == 1)
          pieceLength = (short) (quadCount * 2 + 4);//header (4 entries) + two values per quad
        else
          pieceLength = (short) (quadCount + 4);//header (4 entries) + one value per quad

        //------ allocate piece --------------
        pieces[i] = new short[pieceLength];
        pieces[i][0] = pieceLength;
        pieces[i][1] = quadCount;
        pieces[i][2] = pieceFormat;
        int transform = in.readInt();
        pieces[i][3] = (short) transform;
        short index = 4;//length, quadcount, format, transform (4 entries)

        //------ slice entries ---------------
        if (pieceFormat == 1)
        {
          for (short j = 0; j < quadCount; j++)//for each quad
          {
            pieces[i][index] = in.readShort();
            pieces[i][index + 1] = in.readShort();
            index += 2;
          }
        }
        else//minimal
        {
          for (short j = 0; j < quadCount; j++)//for each quad
          {
            pieces[i][index] = in.readShort();
            index++;
          }
        }
      }
      in.close();
      in = null;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  ///////////////////////////////////////////////////////////////////////////
  // Herramientas

  public Rect getSubFrame(int frame, int index)
  {
    // The offset skips the 8 header shorts and the whole sub-rectangle section, so index 0 reads
    // the first 4-short entry after them; with 2 sub-rectangles and index 0 it is 8 + 8 = 16.
    int offset = 8 + (frames[frame][1] * 4) + (index * 4);
    // Returns null when the entry would start at or past the frame's end, which Button uses to
    // fall back to getBounds.
    if (offset >= frames[frame].length)
      return null;
    
    short x = frames[frame][offset];
    short y = frames[frame][offset + 1];
    short w = frames[frame][offset + 2];
    short h = frames[frame][offset + 3];
    return new Rect(x, y, w, h);
  }

  public Rect getBounds(int frame)
  {
    // Main box elements are read as y at 4, bottom at 5, x at 6 and right at 7: for 10, 40, 5, 25
    // the result is x 5, y 10, width 20, height 30.
    short x = frames[frame][6];
    short y = frames[frame][4];
    int w = (frames[frame][7] - frames[frame][6]);
    int h = (frames[frame][5] - frames[frame][4]);
    return new Rect(x, y, w, h);
  }
}
