// Packer: builds the game's XDF resource packs from the plain-text inputs tools/packer/*.txt.
// Run from the repo root:  java -Djava.awt.headless=true tools/packer/Packer.java
// Input (UTF-8, one directive per line; blank lines and lines starting with "//" are ignored):
//   pack NAME                  following entries go to src/main/resources/NAME.xdf
//   png NAME W H RRGGBB        a flat-colour PNG
//   sprite ID RRGGBB           ID.png (flat colour, just big enough for the cells) + ID.sprite, then:
//     f WxH@DX,DY ... [| X,Y,W,H ...]  a frame: parts (a WxH cell drawn at anchor+DX,DY), then boxes
//     s F:T F:T ...            a sequence of (frame:ticks) steps; a sprite without one gets "s 0:1"
//   area X_Y NAME              areaX_Y.map + areaX_Y.act, then map rows ('#' wall, '.' floor) and
//     actors at tile COL ROW (placed at the tile centre), facing F = L|R:
//     player SPAWN | spawn ID COL ROW F | enemy ID TYPE COL ROW F LEVEL
//     portal ID COL ROW TO_X TO_Y TO_SPAWN | trap ID COL ROW STACKED(0|1)
//   dialog                     dialog.std, then:  text ID TEXT
import java.awt.image.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;

/**
 * Each sorted input file is parsed line by line into static block state, and each finished block
 * becomes named entries in the current pack; after all files, each pack is written as one XDF
 * file.
 */
public class Packer {
  /**
   * Pack name to its entries, both in TreeMaps so iteration is by name; the same pack name in
   * several files gathers into one map.
   */
  static Map<String, Map<String, byte[]>> packs = new TreeMap<>();
  /**
   * Target of put; it is not reset between files, so a file without its own pack line adds to the
   * last pack set.
   */
  static Map<String, byte[]> pack;
  /**
   * An empty kind means no block is open, and flush then writes nothing.
   */
  static String kind = "", id, name; // current block
  static int color, count;
  /**
   * Distinct cell sizes of the open sprite as {W,H}; each part refers to one by its index here.
   */
  static List<int[]> cells = new ArrayList<>();
  static List<String> rows = new ArrayList<>();
  static ByteArrayOutputStream frames, seqs, recs;
  static int nFrames, nSeqs;

  public static void main(String[] args) throws Exception {
    List<Path> files;
    // Sorting fixes the file order, and with it which pack and block each line falls into.
    try (var s = Files.list(Path.of("tools/packer"))) {
      files = s.filter(p -> p.toString().endsWith(".txt")).sorted().toList();
    }
    for (Path f : files) {
      int n = 0;
      for (String line : Files.readAllLines(f)) {
        n++;
        line = line.strip();
        if (line.isEmpty() || line.startsWith("//")) continue;
        // Any parse error, including a bad number or too few tokens, is rethrown prefixed with the
        // file and line number.
        try { directive(line); } catch (Exception e) {
          throw new IllegalArgumentException(f + ":" + n + ": " + e.getMessage(), e);
        }
      }
      // Closes the last block at end of file so it never continues into the next file.
      flush();
    }
    for (var p : packs.entrySet()) {
      Path out = Path.of("src/main/resources", p.getKey() + ".xdf");
      Files.createDirectories(out.getParent());
      Files.write(out, xdf(p.getValue()));
      System.out.println(out + ": " + p.getValue().size() + " entries, " + Files.size(out) + " bytes");
    }
  }

  static void directive(String line) throws IOException {
    String[] t = line.split("\\s+");
    switch (t[0]) {
      // Flushing first makes an open block land in the pack it was started under.
      case "pack" -> { flush(); pack = packs.computeIfAbsent(t[1], k -> new TreeMap<>()); }
      case "png" -> { flush(); put(t[1], png(i(t[2]), i(t[3]), Integer.parseInt(t[4], 16))); }
      case "sprite" -> { flush(); begin("sprite", t[1]); color = Integer.parseInt(t[2], 16); }
      // The area name is everything after X_Y, spaces included.
      case "area" -> { flush(); begin("area", t[1]); name = line.split("\\s+", 3)[2]; }
      case "dialog" -> { flush(); begin("dialog", "dialog"); }
      case "f" -> frame(t);
      case "s" -> {
        DataOutputStream d = new DataOutputStream(seqs);
        // Sequence header: step count, a byte 1 and an int 0; then each F:T is two shorts, so "s
        // 0:2 1:2" writes 2 steps, (0,2) and (1,2).
        d.writeInt(t.length - 1); d.writeByte(1); d.writeInt(0);
        for (int k = 1; k < t.length; k++) for (int v : nums(t[k], ":")) d.writeShort(v);
        nSeqs++;
      }
      case "text" -> {
        DataOutputStream d = new DataOutputStream(recs);
        // Record: short ID, then the text from the third token on as length-prefixed modified
        // UTF-8.
        d.writeShort(i(t[1])); d.writeUTF(line.split("\\s+", 3)[2]); count++;
      }
      default -> {
        // Inside an area, a line of only '#' and '.' is a map row and anything else is parsed as
        // an actor; outside an area it fails as an unknown directive.
        if (kind.equals("area") && line.matches("[#.]+")) rows.add(line); else actor(t);
      }
    }
  }

  static void begin(String k, String i) {
    // cells and rows are shared lists, so they are cleared rather than replaced.
    kind = k; id = i; count = nFrames = nSeqs = 0; cells.clear(); rows.clear();
    frames = new ByteArrayOutputStream(); seqs = new ByteArrayOutputStream(); recs = new ByteArrayOutputStream();
  }

  static void frame(String[] t) throws IOException {
    ByteArrayOutputStream parts = new ByteArrayOutputStream(), boxes = new ByteArrayOutputStream();
    DataOutputStream p = new DataOutputStream(parts), b = new DataOutputStream(boxes);
    // Bounds start at plus or minus 2^20 so the first part sets them.
    int np = 0, nb = 0, top = 1 << 20, bottom = -top, left = top, right = -top;
    boolean inBoxes = false;
    for (int k = 1; k < t.length; k++) {
      if (t[k].equals("|")) { inBoxes = true; continue; }
      if (inBoxes) { for (int v : nums(t[k], ",")) b.writeShort(v); nb++; continue; }
      String[] wh = t[k].split("@");
      int[] s = nums(wh[0], "x"), o = nums(wh[1], ",");
      int c = 0;
      while (c < cells.size() && !Arrays.equals(cells.get(c), s)) c++;
      if (c == cells.size()) cells.add(s);
      // Part: cell index, DX, DY and a zero short.
      p.writeShort(c); p.writeShort(o[0]); p.writeShort(o[1]); p.writeShort(0);
      top = Math.min(top, o[1]); bottom = Math.max(bottom, o[1] + s[1]);
      left = Math.min(left, o[0]); right = Math.max(right, o[0] + s[0]);
      np++;
    }
    DataOutputStream d = new DataOutputStream(frames);
    // Frame header: part count, box count, a zero int, then top, bottom, left, right as shorts,
    // followed by the buffered parts and then the boxes.
    d.writeInt(np); d.writeInt(nb); d.writeInt(0);
    for (int v : new int[] {top, bottom, left, right}) d.writeShort(v);
    parts.writeTo(d); boxes.writeTo(d);
    nFrames++;
  }

  static void actor(String[] t) throws IOException {
    if (!kind.equals("area")) throw new IllegalArgumentException("unknown directive " + t[0]);
    DataOutputStream d = new DataOutputStream(recs);
    switch (t[0]) {
      // Each record starts with its type code byte, then its ID as a short.
      case "player" -> { d.writeByte(1); d.writeShort(i(t[1])); }
      case "spawn" -> { d.writeByte(55); d.writeShort(i(t[1])); at(d, t, 2); d.writeByte(face(t[4])); }
      case "enemy" -> {
        d.writeByte(2); d.writeShort(i(t[1])); d.writeShort(i(t[2])); at(d, t, 3);
        d.writeByte(face(t[5])); d.writeByte(i(t[6]));
      }
      case "portal" -> {
        // The int, short and byte after the ID are fixed values for each of portal and trap.
        d.writeByte(14); d.writeShort(i(t[1])); d.writeInt(800001); d.writeShort(0); d.writeByte(0);
        at(d, t, 2); d.writeByte(i(t[4])); d.writeByte(i(t[5])); d.writeShort(i(t[6]));
      }
      case "trap" -> {
        d.writeByte(17); d.writeShort(i(t[1])); d.writeInt(800002); d.writeShort(0); d.writeByte(0);
        at(d, t, 2); d.writeBoolean(i(t[4]) != 0);
      }
      default -> throw new IllegalArgumentException("unknown actor " + t[0]);
    }
    // count becomes the record count that flush writes before the .act records.
    count++;
  }

  // Writes the pixel centre of tile (COL, ROW); the tile and its 8 neighbours must be floor.
  static void at(DataOutputStream d, String[] t, int k) throws IOException {
    // Reads the rows already collected, so an actor line must come after the map rows around its
    // tile; with 16-pixel tiles, tile (3, 2) gives (56, 40).
    int c = i(t[k]), r = i(t[k + 1]);
    for (int y = r - 1; y <= r + 1; y++) for (int x = c - 1; x <= c + 1; x++)
      if (rows.get(y).charAt(x) != '.') throw new IllegalArgumentException(t[0] + " " + t[1] + " too close to a wall");
    d.writeShort(c * 16 + 8); d.writeShort(r * 16 + 8);
  }

  /**
   * Any value other than "L" gives 4.
   */
  static int face(String f) { return f.equals("L") ? 3 : 4; }

  static void flush() throws IOException {
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(o);
    switch (kind) {
      case "sprite" -> {
        // Every cell is written at (0,0), so the image needs only the largest width and largest
        // height; starting at 1 gives a sprite with no parts a 1x1 PNG.
        int w = 1, h = 1;
        d.writeInt(0); d.writeByte(0); d.writeByte(0); d.writeInt(cells.size());
        for (int[] c : cells) {
          d.writeShort(0); d.writeShort(0); d.writeShort(c[0]); d.writeShort(c[1]);
          w = Math.max(w, c[0]); h = Math.max(h, c[1]);
        }
        d.writeInt(nFrames); frames.writeTo(d);
        // Must come before nSeqs is written, since it appends the default sequence to seqs and
        // increments nSeqs.
        if (nSeqs == 0) directive("s 0:1");
        d.writeInt(nSeqs); seqs.writeTo(d);
        put(id + ".png", png(w, h, color));
        put(id + ".sprite", o.toByteArray());
      }
      case "area" -> {
        int cols = rows.get(0).length();
        for (int y = 0; y < rows.size(); y++) {
          String r = rows.get(y);
          // Every row must match the first row's length with walls at both ends, and the first and
          // last rows must be all wall.
          if (r.length() != cols || r.charAt(0) != '#' || r.charAt(cols - 1) != '#'
              || ((y == 0 || y == rows.size() - 1) && !r.matches("#+")))
            throw new IllegalArgumentException("area" + id + ": ragged map or open border at row " + y);
        }
        d.writeUTF(name); d.writeInt(rows.size()); d.writeInt(cols); d.writeInt(1);
        // After a header of name, row count, column count and 1, tiles go row by row as shorts: 1
        // for wall, 256 for floor.
        for (String r : rows) for (char ch : r.toCharArray()) d.writeShort(ch == '#' ? 1 : 1 << 8);
        put("area" + id + ".map", o.toByteArray());
        // Reuses o for the actor file: record count, then records in input order.
        o.reset(); d.writeInt(count); recs.writeTo(d);
        put("area" + id + ".act", o.toByteArray());
      }
      case "dialog" -> { d.writeShort(count); recs.writeTo(d); put("dialog.std", o.toByteArray()); }
    }
    // The next flush does nothing until another block begins.
    kind = "";
  }

  static void put(String n, byte[] data) {
    if (pack == null) throw new IllegalArgumentException("no pack for " + n);
    // Names must be unique within a pack; a second put of the same name fails.
    if (pack.put(n, data) != null) throw new IllegalArgumentException("duplicate " + n);
  }

  static byte[] png(int w, int h, int rgb) throws IOException {
    // Both palette entries get the same colour, so the 1-bit image shows that colour whatever its
    // pixels hold.
    byte[] r = {(byte) (rgb >> 16), (byte) (rgb >> 16)}, g = {(byte) (rgb >> 8), (byte) (rgb >> 8)},
        b = {(byte) rgb, (byte) rgb};
    BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 2, r, g, b));
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    ImageIO.write(im, "png", o);
    return o.toByteArray();
  }

  // Stored PNG form: short IDAT count, byte flags (1 PLTE, 2 tRNS), IHDR body+CRC,
  // then [PLTE], [tRNS], IDATs each as int length + body + CRC. Returns {stored, full length}.
  static Object[] storePng(byte[] png) throws IOException {
    // Skips the 8-byte PNG signature; chunks are read until IEND.
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(png, 8, png.length - 8));
    ByteArrayOutputStream ihdr = new ByteArrayOutputStream(), rest = new ByteArrayOutputStream();
    ByteArrayOutputStream plte = null, trns = null;
    // full starts as signature, whole IHDR chunk (4+4+13+4) and IEND (12); each kept PLTE, tRNS or
    // IDAT chunk then adds 12 framing bytes plus its body length, while other chunks are dropped
    // uncounted.
    int idats = 0, full = 8 + 25 + 12;
    while (true) {
      int len = in.readInt();
      String type = new String(in.readNBytes(4), "ISO-8859-1");
      byte[] body = in.readNBytes(len + 4); // body + CRC
      if (type.equals("IEND")) break;
      ByteArrayOutputStream to = switch (type) {
        case "IHDR" -> ihdr;
        case "PLTE" -> plte = new ByteArrayOutputStream();
        case "tRNS" -> trns = new ByteArrayOutputStream();
        case "IDAT" -> { idats++; yield rest; }
        default -> null;
      };
      if (to == null) continue;
      // IHDR is stored without length; other kept chunks put their length before body and CRC.
      if (to != ihdr) { full += 12 + len; new DataOutputStream(to).writeInt(len); }
      to.write(body);
    }
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(o);
    d.writeShort(idats); d.writeByte((plte != null ? 1 : 0) | (trns != null ? 2 : 0));
    ihdr.writeTo(d);
    if (plte != null) plte.writeTo(d);
    if (trns != null) trns.writeTo(d);
    rest.writeTo(d);
    return new Object[] {o.toByteArray(), full};
  }

  static byte[] xdf(Map<String, byte[]> files) throws IOException {
    List<String> names = new ArrayList<>(files.keySet());
    // Entries are ordered by name hash, which is the only key stored, so adjacent equal hashes are
    // rejected below.
    names.sort(Comparator.comparingInt(String::hashCode));
    ByteArrayOutputStream o = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(o);
    // Header: "XDF" as modified UTF-8 (2+3 bytes) plus three ints, 17 bytes.
    d.writeUTF("XDF"); d.writeInt(0x0100); d.writeInt(names.size()); d.writeInt(0);
    // Each index entry takes 13 bytes (hash, length, offset, flag), so data starts at 17 + 13n;
    // with 2 entries it starts at 43.
    int pos = o.size() + 13 * names.size(), prev = 0; // absolute offsets of the stored data
    for (int k = 0; k < names.size(); k++) {
      String n = names.get(k);
      if (k > 0 && n.hashCode() == prev) throw new IllegalArgumentException("hash collision " + n);
      prev = n.hashCode();
      boolean isPng = n.endsWith(".png");
      byte[] stored = files.get(n);
      int length = stored.length;
      // For a PNG the index records the full PNG length, while the offset advances by the smaller
      // stored size.
      if (isPng) { Object[] s = storePng(stored); stored = (byte[]) s[0]; length = (Integer) s[1]; }
      // Flag 3 marks a stored PNG, 0 plain bytes.
      d.writeInt(n.hashCode()); d.writeInt(length); d.writeInt(pos); d.writeByte(isPng ? 3 : 0);
      data.write(stored);
      pos += stored.length;
    }
    data.writeTo(o);
    return o.toByteArray();
  }

  static int i(String s) { return Integer.parseInt(s); }

  /**
   * Splits on a regex separator and parses each piece, so "8x8" with "x" gives {8, 8}.
   */
  static int[] nums(String s, String sep) { return Arrays.stream(s.split(sep)).mapToInt(Integer::parseInt).toArray(); }
}
