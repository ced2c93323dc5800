package app.ui;

/**
 * One character with its own color, so each glyph can be colored separately.
 */
public class CharEntry
{
  public int color;//color de la letra
  public char character;//letra, simbolo...
}
