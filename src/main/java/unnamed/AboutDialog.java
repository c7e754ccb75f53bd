/*
 * Shows a modal, fixed-size About box with an icon, a word-wrapped text area and a centered Close
 * button. The constructor first builds the component tree with the uiDesigner grid layouts. It
 * then routes the Close button, the window close box and the Escape key to dispose the dialog,
 * fills in the text, packs, centers and shows it. Because the dialog is modal, the final
 * setVisible call blocks the constructor until one of those actions disposes the dialog.
 */
package unnamed;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

//-----------------------------------------------------------------------------
// About dialog
//-----------------------------------------------------------------------------


public final class AboutDialog extends JDialog
{
  public AboutDialog( Frame parent )
  {
    super( parent );
    // initComponents must run before anything else, because it creates contentPanel, closeButton
    // and aboutText; without it the next lines would dereference null fields.
    initComponents();
    setContentPane( contentPanel );
    setModal( true );
    // Pressing Enter anywhere in the dialog fires the Close button.
    getRootPane().setDefaultButton( closeButton );

    // Call onOK() when the close button is clicked
    closeButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        onOK();
      }
    } );

    // Call onCancel() when cross is clicked
    setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
    // Since the default close operation does nothing, this listener is the only thing that closes
    // the window from its title-bar close box.
    addWindowListener( new WindowAdapter()
    {
      public void windowClosing( WindowEvent e )
      {
        onCancel();
      }
    } );

    // Call onCancel() on ESCAPE
    contentPanel.registerKeyboardAction( new ActionListener()
    {
      // With WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, Escape fires whenever keyboard focus is anywhere
      // inside contentPanel, not only on the panel itself.
      public void actionPerformed( ActionEvent e )
      {
        onCancel();
      }
    }, KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );

    // The text area wraps at word boundaries, so the long last paragraph flows onto several lines
    // within the 32-column width set in initComponents.
    aboutText.setText(
          "TV Viewer\n" +
          "Version: 1.0.2\n" +
          "Copyright \u00a9 2006 Example Soft Ltd. All rights reserved.\n" +
          "http://www.tvviewer.example\n" +
          "Author: John Smith\n" +
          "\n" +
          "The utility enables you to emulate NTSC TV screen and check graphical problems. " +
          "So you can optimize your image for NTSC and save it to a disk."
    );

    setTitle( "About" );
    // pack sizes the dialog from its components' preferred sizes, so it has its final size before
    // resizing is locked and before it is centered.
    pack();
    setResizable( false );
    DialogCentering.center( this );
    // For a modal dialog this call does not return until the dialog is disposed.
    setVisible( true );
  }

  /**
   * onOK and onCancel both only dispose, so Close, the close box and Escape all end the dialog the
   * same way.
   */
  private void onOK()
  {
    dispose();
  }

  private void onCancel()
  {
    dispose();
  }

  //-----------------------------------------------------------------------------

  private void initComponents()
  {
    contentPanel = new JPanel();
    // Two rows in one column with a 10-pixel margin: row 0 holds the icon and text, row 1 holds
    // the button row.
    contentPanel.setLayout( new GridLayoutManager( 2, 1, new Insets( 10, 10, 10, 10 ), -1, -1, false, false ) );
    final JPanel panel1 = new JPanel();
    // Three cells: spacer, button panel, spacer, so the Close button sits between two fillers.
    panel1.setLayout( new GridLayoutManager( 1, 3, new Insets( 0, 0, 0, 0 ), -1, -1, false, false ) );
    contentPanel.add( panel1, new GridConstraints( 1, 0, 1, 1, 0, 3, 3, 1, null, null, null ) );
    final Spacer spacer1 = new Spacer();
    panel1.add( spacer1, new GridConstraints( 0, 0, 1, 1, 0, 1, 6, 1, null, null, null ) );
    final JPanel panel2 = new JPanel();
    panel2.setLayout( new GridLayoutManager( 1, 1, new Insets( 0, 0, 0, 0 ), -1, -1, false, false ) );
    panel1.add( panel2, new GridConstraints( 0, 1, 1, 1, 0, 3, 3, 3, null, null, null ) );
    closeButton = new JButton();
    closeButton.setText( "Close" );
    panel2.add( closeButton, new GridConstraints( 0, 0, 1, 1, 0, 1, 3, 0, null, null, null ) );
    final Spacer spacer2 = new Spacer();
    panel1.add( spacer2, new GridConstraints( 0, 2, 1, 1, 0, 1, 6, 1, null, null, null ) );
    final JPanel panel3 = new JPanel();
    panel3.setLayout( new GridLayoutManager( 1, 2, new Insets( 0, 0, 0, 0 ), -1, -1, false, false ) );
    contentPanel.add( panel3, new GridConstraints( 0, 0, 1, 1, 0, 3, 3, 3, null, null, null ) );
    final JLabel label1 = new JLabel();
    label1.setText( "" );
    // If the image resource cannot be found, getResource returns null and the ImageIcon
    // constructor fails, which aborts building the dialog.
    label1.setIcon( new ImageIcon( getClass().getResource( "/ru/coldcore/images/about.gif" ) ) );
    panel3.add( label1, new GridConstraints( 0, 0, 1, 1, 8, 0, 0, 0, null, null, null ) );
    final JScrollPane scrollPane1 = new JScrollPane();
    panel3.add( scrollPane1, new GridConstraints( 0, 1, 1, 1, 0, 3, 7, 7, null, null, null ) );
    aboutText = new JTextArea();
    // The column count sets the text area's preferred width, which pack then uses to size the
    // whole dialog.
    aboutText.setColumns( 32 );
    aboutText.setWrapStyleWord( true );
    aboutText.setLineWrap( true );
    scrollPane1.setViewportView( aboutText );
  }

  //-----------------------------------------------------------------------------
  // Components
  //-----------------------------------------------------------------------------

  /**
   * @noinspection ALL
   */
  private JPanel contentPanel;
  /**
   * @noinspection ALL
   */
  private JButton closeButton;
  /**
   * @noinspection ALL
   */
  private JTextArea aboutText;
}
