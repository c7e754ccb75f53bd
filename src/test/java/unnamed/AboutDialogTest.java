/*
 * Tests that building an AboutDialog shows a modal dialog with text and an icon, and that its
 * button closes it. The constructor blocks while the dialog is modal. A Swing timer on the event
 * thread therefore polls for the showing dialog and clicks its first button, which lets the
 * constructor return to the assertions.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.Timer;

import org.junit.Test;

//-----------------------------------------------------------------------------
// About dialog test, under a display
//-----------------------------------------------------------------------------


public final class AboutDialogTest
{
  @Test
  public void showsTextAndIconAndClosesOnClose()
  {
    // A one-element array lets the anonymous listener report back through a final local.
    final boolean[] shown = new boolean[1];
    // The dialog is modal: a timer on the event thread clicks Close once it is showing.
    final Timer timer = new Timer( 100, null );
    timer.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        // The timer checks each window the application has created, every 100 ms, until the dialog
        // appears.
        final Window[] windows = Window.getWindows();
        for( int i = 0; i < windows.length; i++ )
        {
          // Waiting for isShowing makes sure the modal dialog is up before it is clicked.
          if( windows[i] instanceof AboutDialog && windows[i].isShowing() )
          {
            // The timer is stopped first so a later tick can't click again.
            timer.stop();
            shown[0] = true;
            ( (JButton) find( windows[i], JButton.class ) ).doClick();
          }
        }
      }
    } );
    // The timer must start before the constructor blocks, or nothing would close the dialog.
    timer.start();

    // This returns only after the dialog has been closed.
    final AboutDialog dialog = new AboutDialog( new MainFrame() );

    // True only if the timer saw the dialog showing while the constructor ran.
    assertTrue( shown[0] );
    // Not displayable means the Close click disposed the dialog.
    assertFalse( dialog.isDisplayable() );
    // The component tree can still be searched after dispose.
    final String text = ( (JTextArea) find( dialog, JTextArea.class ) ).getText();
    assertTrue( text.startsWith( "TV Viewer\n" ) && text.contains( "emulate NTSC TV screen" ) );
    assertNotNull( ( (JLabel) find( dialog, JLabel.class ) ).getIcon() );
  }

  /**
   * Depth-first search in component order; returns the first component of the type, or null.
   */
  private static Component find( Container container, Class type )
  {
    for( int i = 0; i < container.getComponentCount(); i++ )
    {
      final Component component = container.getComponent( i );
      if( type.isInstance( component ) )
      {
        return component;
      }
      // Leaf components are not searched further.
      final Component inner = component instanceof Container ? find( (Container) component, type ) : null;
      if( inner != null )
      {
        return inner;
      }
    }
    return null;
  }
}
