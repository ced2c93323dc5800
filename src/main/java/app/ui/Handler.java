package app.ui;

/**
 * Callback without arguments; implementers read any state they need themselves.
 */
public interface Handler
{
  /**
   * Método base para atender un evento.
   */
  void onEvent();
}
