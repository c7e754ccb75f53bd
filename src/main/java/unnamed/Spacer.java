/*
 * An empty component whose minimum and preferred sizes are both zero, used as a filler cell in
 * grid layouts such as the About dialog's button row.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JComponent;

//-----------------------------------------------------------------------------
// Spacer component.
//-----------------------------------------------------------------------------


public final class Spacer extends JComponent
{
  public final Dimension getMinimumSize()
  {
    return new Dimension( 0, 0 );
  }
  public final Dimension getPreferredSize()
  {
    return getMinimumSize();
  }
}
