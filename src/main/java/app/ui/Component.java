package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Dialog is one implementation: it becomes finished once a button reports, is always interactive
 * and is never persistent.
 */
public interface Component
{
  /**
   * Establece el estado inicial del componente.
   */
  void reset();
  
  /**
   * Actualiza el estado del componente.
   */
  void update();
  
  /**
   * Pinta el componente.
   */
  void draw(Graphics g);
  
  /**
   * Indica si el componente finalizó su actividad y ya no necesitará sobrevivir.
   * @return true si ya no se necesita representar.
   */
  boolean isFinished();
  
  /**
   * Indica si el componente acepta rutinas en eventos de entrada.
   * @return true si debe capturar y procesar entrada.
   */
  boolean isInteractive();
  
  /**
   * Indica si el componente tiene prioridad sobre otros componentes enlazados, o deja de tener control después de finalizar.
   * @return true si el componente debe ignorar peticiones de final.
   */
  boolean isPersistent();
}
