package app.ui;

public class CharEntry
{
  public int index;//numero del tile en el chartable
  public char character;//letra, simbolo...
}
