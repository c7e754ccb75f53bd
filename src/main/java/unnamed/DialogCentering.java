package unnamed;

import java.awt.Window;

//-----------------------------------------------------------------------------
// Dialog centering
//-----------------------------------------------------------------------------


public final class DialogCentering
{
  /**
   * Puts the window in the centre of its owner, or of the screen when it has no owner showing.
   */
  public static void center( Window window )
  {
    // The centre is worked out from the window's current size, so call this only after the window
    // has been sized with pack or setSize.
    window.setLocationRelativeTo( window.getOwner() );
  }
}
